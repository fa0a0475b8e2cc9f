/*
 * Starts an ad server on a free port and hands its address to the app through a system property,
 * which must be set before the activity is built; it then advances the main looper's clock by
 * hand, redrawing the decor view into one reused bitmap each step.
 */
package com.evnetix.br;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (it asserts nothing and Surefire leaves it out of the test run): starts
 * the ad stand-in, launches the app under Robolectric, idles nine seconds so that the picture
 * draws and the ad arrives, and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    int port = adserver.AdServer.start(0, "http://127.0.0.1/", "Stand-in ad", 
        Files.readAllBytes(Paths.get("stubs/ad.png"))).getAddress().getPort();
    System.setProperty("br.ad_host", "127.0.0.1:" + port);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Waits at most 30 × 100 ms = 3 s of real time for ad_start, and carries on either way.
    for (int i = 0; i < 30 && !a.mView.ad_start; i++) {
      Thread.sleep(100);
    }
    View root = a.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // 60 frames of the view's own 150 ms redraw loop: the ad fades in over them.
    for (int i = 0; i < 60; i++) {
      // idleFor moves the main looper's clock forward and runs the redraws posted within that
      // time; 60 × 150 ms makes the nine seconds.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
      root.draw(new Canvas(screen));
    }
    // This throws if the target folder does not exist.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen written to target/start.png");
  }
}
