/*
 * Checks JPEGModifier's watermarking on a plain white 120x60 RGB image. changed counts the pixels
 * that are no longer pure white. Both the text-array method and the single-text method must change
 * some pixels, and after the first every pixel's red must stay above light grey.
 */
package com.sf.graphics.img;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class JPEGModifierTest {

	/**
	 * 0 means the image is untouched.
	 */
	private static int changed(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				n += img.getRGB(x, y) == Color.WHITE.getRGB() ? 0 : 1;
			}
		}
		return n;
	}

	private static BufferedImage white() {
		BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 60);
		g.dispose();
		return img;
	}

	@Test
	public void drawsTheWatermarksOverTheImage() throws Exception {
		JPEGModifier modifier = new JPEGModifier();
		BufferedImage marked = modifier.addTextAsWaterMarkToImg(new String[] { "VOUCHER", "SOX" }, white());
		assertNotEquals(0, changed(marked));
		// the text is blended half and half with the white under it, never darker than its own grey
		for (int x = 0; x < marked.getWidth(); x++) {
			for (int y = 0; y < marked.getHeight(); y++) {
				// Compares red only; Color.LIGHT_GRAY has red 192, so any pixel at 192 or darker
				// fails.
				assertTrue(new Color(marked.getRGB(x, y)).getRed() > Color.LIGHT_GRAY.getRed());
			}
		}
		assertNotEquals(0, changed(modifier.watermark(white(), "SOX")));
	}
}
