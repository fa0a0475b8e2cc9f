/*
 * Turns an SVG asset into Android Paths. The constructor walks every start tag with an
 * XmlPullParser, builds one Path for each supported shape and appends a drawElement with fill and
 * stroke colours to the caller's list. Tags it doesn't know, such as svg and g, are passed over
 * while their children are still visited. Path data and polygon points share one tokenizer: Split
 * fills tk and resets pos, and Next consumes tokens from pos, so each parse must start with Split.
 * Any exception, such as a bad number, a bad colour or too few coordinates, empties the whole
 * list.
 */
package com.evnetix.br;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the path, rect, circle, ellipse and polygon elements of an SVG asset, in document order,
 * into one drawElement each. A file that can't be read leaves the list empty.
 */
public class SVGParser 
{
	/**
	 * Matches one letter, or one number with an optional sign, fraction and exponent; commas and
	 * spaces never match and are skipped. A sign starts a new number, so "20-10" gives 20 and -10,
	 * and "0.5.5" gives 0.5 and .5.
	 */
	static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	
	ArrayList<String> tk = new ArrayList<String>();
	int pos;
	
	public SVGParser(AssetManager am, String fname, ArrayList<drawElement> shape)
	{
		try {
			InputStream is = am.open(fname);
			XmlPullParser xp = Xml.newPullParser();
			xp.setInput(is, null);
			
			for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				Path pth = new Path();
				String tag = xp.getName();
				if (tag.equals("path"))
					ParsePath(xp.getAttributeValue(null, "d"), pth);
				else if (tag.equals("rect"))
					pth.addRect(Num(xp, "x"), Num(xp, "y"), Num(xp, "x") + Num(xp, "width"), 
							Num(xp, "y") + Num(xp, "height"), Path.Direction.CW);
				else if (tag.equals("circle"))
					pth.addCircle(Num(xp, "cx"), Num(xp, "cy"), Num(xp, "r"), Path.Direction.CW);
				else if (tag.equals("ellipse"))
					pth.addOval(new RectF(Num(xp, "cx") - Num(xp, "rx"), Num(xp, "cy") - Num(xp, "ry"), 
							Num(xp, "cx") + Num(xp, "rx"), Num(xp, "cy") + Num(xp, "ry")), Path.Direction.CW);
				else if (tag.equals("polygon")) {
					// Points come in x,y pairs: the path moves to the first pair and draws lines
					// through the rest. An odd count makes Next run past tk and throw, which
					// clears the list.
					Split(xp.getAttributeValue(null, "points"));
					pth.moveTo(Next(0), Next(0));
					while (pos < tk.size())
						pth.lineTo(Next(0), Next(0));
					pth.close();
				} else 
					continue;
				
				drawElement el = new drawElement(pth);
				el.color = Paint(xp, "fill");
				el.stroke_color = Paint(xp, "stroke");
				shape.add(el);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			shape.clear();
		}
	}
	
	float Num(XmlPullParser xp, String name)
	{
		String v = xp.getAttributeValue(null, name);
		// A missing attribute counts as 0; a value with units such as px fails parseFloat and so
		// clears the list.
		return v == null ? 0 : Float.parseFloat(v);
	}
	
	// The colour of fill or stroke, from the attribute or from style; 0 for none or not given.
	int Paint(XmlPullParser xp, String name)
	{
		String v = xp.getAttributeValue(null, name);
		String style = xp.getAttributeValue(null, "style");
		// A matching style entry wins over the attribute, and among style entries the last one
		// wins; "fill:red" splits into "fill" and "red".
		if (style != null)
			for (String item : style.split(";")) {
				String[] kv = item.split(":");
				if (kv.length == 2 && kv[0].trim().equals(name))
					v = kv[1].trim();
			}
		if (v == null || v.equals("none"))
			return 0;
		// Short hex is doubled digit by digit, so "#f60" becomes "#ff6600"; any other value goes
		// to parseColor as given.
		if (v.length() == 4) // #rgb
			v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
		return Color.parseColor(v);
	}
	
	void Split(String s)
	{
		tk.clear();
		pos = 0;
		Matcher m = TOKEN.matcher(s);
		while (m.find())
			tk.add(m.group());
	}
	
	float Next(float origin)
	{
		// Adds the next token to origin, which is 0 for absolute values and the current point for
		// relative ones, and moves pos past it.
		return origin + Float.parseFloat(tk.get(pos++));
	}
	
	/**
	 * Commands M L H V C S Q T Z, upper case absolute and lower case relative. Coordinates may
	 * repeat after one letter; after M they are taken as L.
	 */
	void ParsePath(String d, Path pth)
	{
		Split(d);
		char cmd = 'M', last = ' ';
		float x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
		
		while (pos < tk.size()) {
			// A letter switches the command; without one, the previous command repeats on the next
			// coordinates.
			if (Character.isLetter(tk.get(pos).charAt(0)))
				cmd = tk.get(pos++).charAt(0);
			char up = Character.toUpperCase(cmd);
			// Relative commands are offset from the point the previous command reached: after
			// reaching (40,30), "c0 10" gives the control point (40,40).
			float ox = (cmd == up) ? 0 : x;
			float oy = (cmd == up) ? 0 : y;
			// First control point of S and T: the last one reflected, if the previous command was
			// of the same kind.
			boolean refl = (up == 'S' && (last == 'C' || last == 'S')) || (up == 'T' && (last == 'Q' || last == 'T'));
			// Example: after a C that ends at (20,50) with second control point (30,50), S gets
			// (10,50) as its first control point. Without a C or S before it, that control point
			// is the current point.
			float rx = refl ? 2 * x - cx : x;
			float ry = refl ? 2 * y - cy : y;
			
			switch (up) {
			case 'M':
				x = sx = Next(ox);
				y = sy = Next(oy);
				pth.moveTo(x, y);
				// Coordinates after M are lines of the same case, so "M10 10 30 10" draws a line
				// to (30,10).
				cmd = (cmd == up) ? 'L' : 'l';
				break;
			case 'L':
				x = Next(ox);
				y = Next(oy);
				pth.lineTo(x, y);
				break;
			case 'H':
				x = Next(ox);
				pth.lineTo(x, y);
				break;
			case 'V':
				y = Next(oy);
				pth.lineTo(x, y);
				break;
			// C reads its first control point and falls through to S, which already has one from
			// the reflection; cx and cy keep the second control point for a following S.
			case 'C':
				rx = Next(ox);
				ry = Next(oy);
			case 'S':
				cx = Next(ox);
				cy = Next(oy);
				x = Next(ox);
				y = Next(oy);
				pth.cubicTo(rx, ry, cx, cy, x, y);
				break;
			// Q reads its control point and falls through to T, whose control point is the
			// reflection; cx and cy keep it for a following T.
			case 'Q':
				rx = Next(ox);
				ry = Next(oy);
			case 'T':
				cx = rx;
				cy = ry;
				x = Next(ox);
				y = Next(oy);
				pth.quadTo(cx, cy, x, y);
				break;
			case 'Z':
				pth.close();
				// Z returns to the subpath start, so later relative coordinates count from there.
				x = sx;
				y = sy;
				cmd = ' '; // numbers after Z are an error
				break;
			default:
				throw new IllegalArgumentException("path command " + cmd);
			}
			last = up;
		}
	}
}
