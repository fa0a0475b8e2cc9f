/*
 * Runs MainActivity against a local AdServer and checks the ad path from start to end. The ad is
 * drawn in the view's top-right corner, a tap there opens the ad link and sends one ping, and an
 * answer without a link shows nothing. startWithAd starts the server and points br.ad_host at its
 * port before building the activity, whose onCreate starts the ad thread. stop shuts the server
 * and restores the property after each test.
 */
package com.evnetix.br;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import adserver.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  static final String LINK = "http://127.0.0.1/ad-link";
  HttpServer server;
  /**
   * This is read when the test object is made, before any test changes the property.
   */
  String host = System.getProperty("br.ad_host");

  MainActivity startWithAd(String link) throws Exception {
    server = AdServer.start(0, link, "an ad", Files.readAllBytes(Paths.get("stubs/ad.png")));
    System.setProperty("br.ad_host", "127.0.0.1:" + server.getAddress().getPort());
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void stop() {
    server.stop(0);
    System.setProperty("br.ad_host", host);
  }

  @Test
  public void adShowsTopRightAndTapPingsAndOpensTheLink() throws Exception {
    ColorBookView v = startWithAd(LINK).mView;
    // The ad thread runs on its own, so this polls for ad_start up to 50 times at 100 ms
    // intervals.
    for (int i = 0; i < 50 && !v.ad_start; i++) {
      Thread.sleep(100);
    }
    Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    for (int i = 0; i < 60; i++) {
      v.draw(new Canvas(screen));
    }
    assertEquals(0xffff6600, screen.getPixel(v.getWidth() - 5, 5));
    assertEquals(Color.WHITE, screen.getPixel(v.getWidth() / 2, v.getHeight() / 2));

    int pings = AdServer.pings;
    // Down and up at the same point, 5 px in from the top-right corner, make the tap.
    MainActivityTest.touchView(v, android.view.MotionEvent.ACTION_DOWN, v.getWidth() - 5, 5);
    MainActivityTest.touchView(v, android.view.MotionEvent.ACTION_UP, v.getWidth() - 5, 5);
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(LINK, intent.getDataString());
    // The ping arrives on another thread; this waits up to 5 seconds for the counter to move by
    // one.
    for (int i = 0; i < 50 && AdServer.pings == pings; i++) {
      Thread.sleep(100);
    }
    assertEquals(pings + 1, AdServer.pings);
    assertFalse(v.ad_start);
  }

  @Test
  public void answerWithoutLinkShowsNoAd() throws Exception {
    MainActivity a = startWithAd(null);
    // A second AdsRunnable runs on the test thread, so its query has finished when run returns.
    AdsRunnable ads = new AdsRunnable(a);
    ads.setOnShowAdsListener(a.mView);
    int queries = AdServer.queries;
    ads.run();
    assertTrue(AdServer.queries > queries);
    assertFalse(a.mView.ad_start);
  }
}
