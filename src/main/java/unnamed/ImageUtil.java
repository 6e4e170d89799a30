/*
 * Static drawing helpers for a fixed 240x320 screen. They load images from resources, draw image
 * regions, reset the clip, draw centred text in fixed-length lines and draw numbers using a strip
 * image of digits. Several helpers change the Graphics clip, colour or font and leave them
 * changed. Callers restore the clip themselves, for example with resetClip.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
	public ImageUtil() {
	}

	/**
	 * Returns null when Image.createImage throws IOException, after printing the exception.
	 * Callers that pass the result to drawImage must handle null.
	 */
	public static Image loadImage(String resource) {
		try {
			return Image.createImage(resource);
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Plain pass-through to Graphics.drawRegion that leaves the clip unchanged.
	 */
	public static void drawImageRegion (Graphics g, Image img, int x_src,
	        int y_src,
	        int width,
	        int height,
	        int transform,
	        int x_dest,
	        int y_dest,
	        int anchor) {
		g.drawRegion (img, x_src, y_src, width, height, transform,x_dest,y_dest, 
		              anchor);
	 }
	/**
	 * Restores the clip to the whole 240x320 screen, which is assumed rather than read from the
	 * canvas.
	 */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	public static final void drawWrappedText(
	    Graphics g,
	    String s,
	    int maxLineByteCount,
	    int y,
	    int colour,
	    Font font,
	    int screenWidth,
	    int screenHeight) {
		g.setFont(font);
		int length = s.length();
		// Counts full lines only; a shorter last line is handled by the final branch.
		int numLines = length / maxLineByteCount;
		int charWidth = font.stringWidth("你");
		int charHeight = font.getHeight();
		// Left edge that centres a full-length line, for example screenWidth 240, charWidth 12 and
		// max 10 give (240-120)/2 = 60.
		int xOffset = (screenWidth - (charWidth * maxLineByteCount)) >> 1;
		g.setColor(colour);
		if (length == 0) {
			return;
		}
		// A string shorter than one line is centred on its own length and drawn without the y
		// range test used below.
		if (length < maxLineByteCount) {
			g.drawSubstring(s, 0, length,  (screenWidth - (charWidth* length)) >> 1, 
			                           y, 0);
		} else if (length % maxLineByteCount == 0) {
			for (int i = 0; i < numLines; i++) {
				// Each line is tested against the starting y, not its own row, so either every
				// line is drawn or none.
				if ((y > 0) && (y < screenHeight)) {
					g.drawSubstring(s, i*maxLineByteCount, maxLineByteCount,
					              xOffset, y+(i*charHeight), 0);
				}
			}
		} else if (length % maxLineByteCount != 0) {
			// Example: length 10, max 4 gives numLines 2. The loop draws characters 0-3 and 4-7,
			// then i is 2 and characters 8-9 go at y+2*charHeight.
			int i;
			for (i = 0; i < numLines; ++i) {
				if ((y > 0) && (y < screenHeight)) {
					g.drawSubstring(s, i*maxLineByteCount, maxLineByteCount,
					         xOffset, y+(i*charHeight), 0);
				}
			}
			if ((y > 0) && (y < screenHeight)) {
				g.drawSubstring(s, i*maxLineByteCount, length - (i*maxLineByteCount),
				          xOffset, y+(i* charHeight),
				          0);
			}
		}
	}

	/**
	 * The image is a strip of maxTensValues equal cells, with digit d in cell d. Each digit is
	 * shown by clipping to one cell-sized window and shifting the image back by d cells. Only
	 * significant digits are drawn, so there are no leading zeros, and the clip is left on the
	 * last digit's window.
	 */
	public static final void drawNumber(
	    Graphics g,
	    Image image,
	    int maxTensValues,
	    int number,
	    int startX,
	    int startY,
	    int direction) {
		// Values above five digits are clamped, and negative values draw nothing.
		if (number > 99999) {
			number = 99999;
		}
		if (number < 0) {
			return;
		}

		switch(direction) {
			case 1: // Horizontal
				// Example: number 42, w 10, startX 50. The clip is (50,startY,10,h) and the image
				// is drawn at 50-40=10, showing cell 4. The clip then moves to 60 and the image to
				// 60-20=40, showing cell 2.
				int w = image.getWidth() /  maxTensValues;
				int h = image.getHeight();
				if (number < 10) {
					g.setClip(startX, startY, w, h);
					g.drawImage(image, startX - (number * w), startY, 0);
				} else if (number < 100) {
					g.setClip(startX, startY, w, h);
					g.drawImage(image, startX - ((number / 10) * w), startY, 0);
					g.setClip(startX + w, startY, w, h);
					g.drawImage(image, (startX + w) - ((number % 10) * w), startY, 0);
				} else if (number < 1000) {
					g.setClip(startX, startY, w, h);
					g.drawImage(image, startX - ((number / 100) * w), startY, 0);
					g.setClip(startX + w, startY, w, h);
					g.drawImage(image, (startX + w) - (((number / 10) % 10) * w), startY, 0);
					g.setClip(startX + (w * 2), startY, w, h);
					g.drawImage(image, (startX + (w * 2)) - ((number % 10) * w), startY, 0);
				} else if (number < 10000) {
					g.setClip(startX, startY, w, h);
					g.drawImage(image, startX - ((number / 1000) * w), startY, 0);
					g.setClip(startX + w, startY, w, h);
					g.drawImage(image, (startX + w) - (((number / 100) % 10) * w), startY, 0);
					g.setClip(startX + (w * 2), startY, w, h);
					g.drawImage(image, (startX + (w * 2)) - (((number / 10) % 10) * w), startY, 0);
					g.setClip(startX + (w * 3), startY, w, h);
					g.drawImage(image, (startX + (w * 3)) - ((number % 10) * w), startY, 0);
				} else {
					g.setClip(startX, startY, w, h);
					g.drawImage(image, startX - ((number / 10000) * w), startY, 0);
					g.setClip(startX + w, startY, w, h);
					g.drawImage(image, (startX + w) - (((number / 1000) % 10) * w), startY, 0);
					g.setClip(startX + (w * 2), startY, w, h);
					g.drawImage(image, (startX + (w * 2)) - (((number / 100) % 10) * w), startY, 0);
					g.setClip(startX + (w * 3), startY, w, h);
					g.drawImage(image, (startX + (w * 3)) - (((number / 10) % 10) * w), startY, 0);
					g.setClip(startX + (w * 4), startY, w, h);
					g.drawImage(image, (startX + (w * 4)) - ((number % 10) * w), startY, 0);
				}
				break;
			// Same scheme with cells stacked vertically: the clip windows move down by h2 per
			// digit and the image shifts up by digit*h2. Any direction other than 0 or 1 draws
			// nothing.
			case 0: // Vertical
				int w2 = image.getWidth();
				int h2 = image.getHeight() / maxTensValues;
				if (number < 10) {
					g.setClip(startX, startY, w2, h2);
					g.drawImage(image, startX, startY - (number * h2), 0);
				} else if (number < 100) {
					g.setClip(startX, startY, w2, h2);
					g.drawImage(image, startX, startY - ((number / 10) * h2), 0);
					g.setClip(startX, startY + h2, w2, h2);
					g.drawImage(image, startX, (startY + h2) - ((number % 10) * h2), 0);
				} else if (number < 1000) {
					g.setClip(startX, startY, w2, h2);
					g.drawImage(image, startX, startY - ((number / 100) * h2), 0);
					g.setClip(startX, startY + h2, w2, h2);
					g.drawImage(image, startX, (startY + h2) - (((number / 10) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 2), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 2)) - ((number % 10)* h2), 0);
				} else if (number < 10000) {
					g.setClip(startX, startY, w2, h2);
					g.drawImage(image, startX, startY - ((number / 1000) * h2), 0);
					g.setClip(startX, startY + h2, w2, h2);
					g.drawImage(image, startX, (startY + h2) - (((number / 100) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 2), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 2)) - (((number / 10) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 3), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 3)) - ((number % 10) * h2), 0);
				} else {
					g.setClip(startX, startY, w2, h2);
					g.drawImage(image, startX, startY - ((number / 10000) * h2), 0);
					g.setClip(startX, startY + h2, w2, h2);
					g.drawImage(image, startX, (startY + h2) - (((number / 1000) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 2), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 2)) - (((number / 100) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 3), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 3)) - (((number / 10) % 10) * h2), 0);
					g.setClip(startX, startY + (h2 * 4), w2, h2);
					g.drawImage(image, startX, (startY + (h2 * 4)) - ((number % 10) * h2), 0);
				}
				break;
			default:
				break;
		}
	}
}
