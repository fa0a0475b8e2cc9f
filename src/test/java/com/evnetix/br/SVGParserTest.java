/*
 * Checks SVGParser on the bundled shape assets. It covers the shape counts, bounds and colours of
 * im01, colours given in style and shapes nested in g in b01, and an empty list for a file that
 * doesn't exist. ParsePath is also called directly on a reused parser to show that absolute and
 * relative path data give the same points.
 */
package com.evnetix.br;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {
  ArrayList<drawElement> shape = new ArrayList<drawElement>();

  SVGParser open(String name) {
    return new SVGParser(RuntimeEnvironment.getApplication().getAssets(), "shapes/" + name + ".svg", shape);
  }

  @Test
  public void pictureOpensIntoItsShapesWithTheirColours() {
    open("im01");
    assertEquals(4, shape.size());
    RectF r = new RectF();
    shape.get(2).path.computeBounds(r, true);
    // These are the bounds of the inner shape; MainActivityTest taps inside it and relies on it
    // lying within shape 1.
    assertEquals(new RectF(41, 45, 56, 60), r);
    shape.get(1).path.computeBounds(r, true);
    assertEquals(new RectF(8, 17, 92, 83), r);
    for (drawElement el : shape) {
      assertEquals(Color.WHITE, el.color);
      assertEquals(Color.BLACK, el.stroke_color);
    }
    shape.clear();
    open("b01"); // colours in style, shapes inside g
    assertEquals(3, shape.size());
    assertEquals(Color.WHITE, shape.get(2).color);
    assertEquals(Color.BLACK, shape.get(2).stroke_color);
  }

  @Test
  public void relativeAndAbsoluteCommandsLandOnTheSamePoints() {
    SVGParser p = open("im01");
    Path abs = new Path(), rel = new Path(), expected = new Path();
    // Both strings visit the same points: S reflects C's control point (30,50) about (20,50) to
    // (10,50), and T reflects Q's (0,20) about (10,15) to (20,10).
    p.ParsePath("M10 10 30 10H40V30C40 40 30 50 20 50S0 40 0 30Q0 20 10 15T30 5Z", abs);
    p.ParsePath("m10 10 20 0h10v20c0 10-10 20-20 20s-20-10-20-20q0-10 10-15t20-10z", rel);
    expected.moveTo(10, 10);
    expected.lineTo(30, 10);
    expected.lineTo(40, 10);
    expected.lineTo(40, 30);
    expected.cubicTo(40, 40, 30, 50, 20, 50);
    expected.cubicTo(10, 50, 0, 40, 0, 30);
    expected.quadTo(0, 20, 10, 15);
    expected.quadTo(20, 10, 30, 5);
    expected.close();
    // The paths are compared as point arrays from approximate with a tolerance of 0.1, since Path
    // has no equality of its own.
    assertArrayEquals(expected.approximate(0.1f), abs.approximate(0.1f), 0.001f);
    assertArrayEquals(expected.approximate(0.1f), rel.approximate(0.1f), 0.001f);
  }

  @Test
  public void unreadableFileGivesNoShapes() {
    // Opening a missing asset throws inside the constructor, which leaves the list empty.
    open("missing");
    assertEquals(0, shape.size());
  }
}
