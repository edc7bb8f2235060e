/*
 * Stamps repeated translucent text onto an image in place and returns that same image.
 * addTextAsWaterMarkToImg joins the words through getMarquee and tiles the joined line and its
 * word-reversed form in alternating rows at half opacity. watermark repeats one string as a
 * 45-degree rotated outline, stroked and filled, down successive columns by moving the graphics
 * origin. Each method opens its own Graphics2D on the image and disposes it before returning.
 */
package com.sf.graphics.img;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class JPEGModifier {

	/**
	 * Returns null when img is null, and returns img untouched when text is null or empty.
	 */
	public BufferedImage addTextAsWaterMarkToImg(String[] text,BufferedImage img) throws IOException {
		if (img != null) {
			if (text!=null && text.length!=0) {
				Graphics2D g2 = img.createGraphics();
				// SRC_OVER blends each glyph half and half with the pixels under it.
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f); // .5 alpha
				g2.setComposite(ac);
				g2.setFont(new Font("monospaced", Font.PLAIN, 10));
				g2.setColor(Color.LIGHT_GRAY);
				String texts[] = getMarquee(text);

				// How many text wideness and height?
				final int textWidth;
				final int textHeight;
				final String normalText;
				final String reverseText;
				
				FontMetrics fm = g2.getFontMetrics(g2.getFont());
				// If the joined line measures zero pixels wide, the division below throws
				// ArithmeticException.
				textWidth = fm.stringWidth(texts[0]);
				textHeight = fm.getHeight();
				int xTimes = img.getWidth() / textWidth;
				int yTimes = img.getHeight() / textHeight;
				int x = 0; 
				int y;
				 
				normalText = texts[0];
				reverseText = texts[1];
				
				// The outer loop runs xTimes + 1 times; e.g. width 300 and textWidth 60 give
				// columns at x = 0, 72, 144, 216, 288 and 360, and the last one is clipped.
				for (int i = 0; i <= xTimes; i++) {
					y = 10; // Restart Y index;
					for (int j = 0; j < yTimes; j++) {
						g2.drawString((j % 2 == 0 ? normalText : reverseText), x, y);
						// Rows advance 1.5 text heights but are counted by one height, so later
						// rows fall below the image and are clipped; the compound assignment
						// truncates, e.g. 13 * 1.5 adds 19.
						y += textHeight*1.5;	
					}
					x += textWidth*1.2;
				}
				g2.dispose();
			} // End text != null or empty
		} else {
			img = null;
		}

		return img;
	}
	public BufferedImage watermark(BufferedImage original, String watermarkText) {
		Graphics2D g2d = original.createGraphics();
		double scaleFactor = 1 * 1;
		g2d.scale(scaleFactor, scaleFactor);
		g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		Font font = new Font("SansSerif", Font.PLAIN, 10);
		GlyphVector fontGV = font.createGlyphVector(g2d.getFontRenderContext(), watermarkText);
		Rectangle size = fontGV.getPixelBounds(g2d.getFontRenderContext(), 0, 0);
		Shape textShape = fontGV.getOutline();

		double textWidth = size.getWidth();
		double textHeight = size.getHeight();

		AffineTransform rotate45 = AffineTransform.getRotateInstance(Math.PI / 4);
		Shape rotatedText = rotate45.createTransformedShape(textShape);

		g2d.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 0.1f),
				original.getWidth() / 2, original.getHeight() / 2, new Color(1, 1, 1, 0.1f)));
		g2d.setStroke(new BasicStroke(0.5f));
		double centerFactorX = 3;
		double centerFactorY = 3;
		double x = 0, y;
		x = -centerFactorX * textHeight;
		// yStep is the text width divided by √2, its vertical extent at 45 degrees, plus 5; e.g. a
		// width of 100 gives about 75.7.
		double yStep = Math.sqrt((textWidth * textWidth) / 2d) + 5;
		while (x < original.getWidth()) {
			y = -yStep;
			while (y < original.getHeight()) {
				g2d.draw(rotatedText);
				g2d.fill(rotatedText);
				g2d.translate(0, yStep);
				y += yStep;
			}
			x += centerFactorX * textHeight;
			// The inner loop moved down y + yStep in total, so this returns to the column top
			// while stepping right; the x counter starts at -3 heights, but the first column is
			// drawn at the origin.
			g2d.translate(centerFactorY * textHeight, -y - yStep);
		}
		g2d.dispose();
		return original;
	}

	private String[] getMarquee(String[] arr) {
		StringBuilder normalText = new StringBuilder();
		String[] texts = new String[2];
		for (String string : arr) {
			normalText.append(string).append(" ");
		}
		texts[0] = normalText.toString().trim();
		StringBuilder reverseText = new StringBuilder();
		for (int i = arr.length-1; i >= 0; i--) {
			reverseText.append(arr[i]).append(" ");
		}
		texts[1] = reverseText.toString().trim();
		
		return texts;
	}
}
