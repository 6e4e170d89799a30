package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RenderUtil {
	public static int textSpacing = 3;
	/**
	 * Shared anchor for every string and region these helpers draw.
	 */
	public static int textAnchor = Graphics.TOP | Graphics.LEFT; 
	/** PNG signature followed by the IHDR chunk length and type */
	public static final byte[] pngHeader = 
	{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
	//PNG images end with..
	public static final byte[] pngFooter = {0, 0, 0, 0, 0x49, 0x45,0x4E, 0x44, -0x52, 0x42,0x60, -0x7E};
	
	public static int frameTick = 0;
	public static int sceneTick = 0 ;
	public static int sceneCount = 0;
	/**
	 * Seeded from the clock, so sequences differ between runs.
	 */
	public static Random random = new Random(System.currentTimeMillis());	
	private static final int deg10tanTable[] = 
	{0, 174, 349, 524, 699, 874, 1051, 1227,
     1405, 1583, 1763, 1943, 2125, 2308, 2493, 2679,
     2867, 3057, 3249, 3443, 3639, 3838, 4040, 4244,
     4452, 4663, 4877, 5095, 5317, 5543, 5773, 6008,
     6248, 6494, 6745, 7002, 7265, 7535, 7812, 8097,
     8390, 8692, 9004, 9325, 9656, 10000, 10355, 10723,
     11106, 11503, 11917, 12348, 12799, 13270, 13763, 14281,
     14825, 15398, 16003, 16642, 17320, 18040, 18807, 19626,
     20503, 21445, 22460, 23558, 24750, 26050, 27474, 29042,
     30776, 32708, 34874, 37320, 40107, 43314, 47046, 51445,
     56712, 63137, 71153, 81443, 95143, 114300, 143006, 190811,
     286362, 572899};
	private static final short deg10sineTable[] = 
	{0, 174, 349, 524, 698, 872, 1045, 1219,
     1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
     2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907,
     4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150,
     5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293,
     6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
     7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192,
     8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910,
     8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455,
     9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816,
     9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986,
     9994, 9998, 10000};
	
	/**
	 * Draws a region of a specified image, applying the
	 * specified transform. The clip is set to the destination
	 * region before drawing and reset with ImageUtil.resetClip()
	 * afterwards.
	 * @param g the Graphics object for drawing
	 * @param img the Image to use in rendering
	 * @param x_src the X coordinate of the region in the source image
	 * @param y_src the Y coordinate of the region in the source image
	 * @param width the width of the region
	 * @param height the height of the region
	 * @param transform the transform to apply to the region before drawing;
	 * values of 4 and above swap the clip's width and height
	 * @param x_dest the X coordinate where the region should be drawn
	 * @param y_dest the Y coordinate where the region should be drawn
	 */
	public static void drawRotatedRegion(Graphics g, Image img, 
	                                     int x_src, int y_src,
	       int width, int height, int transform, int x_dest, int y_dest) {
	    	// The clip must match the drawn footprint, or the transformed region would be cut off.
	    	if (transform < 4) {
				g.setClip(x_dest, y_dest, width, height);
	    	} else {
	    		g.setClip(x_dest, y_dest, height, width);
	    	}
		g.drawRegion (img, x_src, y_src, width, height, transform,x_dest,y_dest, 
		              textAnchor);
		// Resets to the whole screen, which wipes out any clip the caller set before this call.
		ImageUtil.resetClip(g);
	 }
	/**
	 * Breaks text into lines at each newline or once a line reaches len pixels. Empty text yields
	 * one empty line.
	 */
	public static String [] wrapText(String text, int len, Font f) {
		int anchor = 0;
		Vector vstrs = new Vector();
		// The trailing newline makes the final line flush inside the loop, with no extra step
		// after it.
		String s = text+'\n';
        //-- break the text into lines
        int cc = 0;
        for(cc=0;cc<s.length();cc++) {
            boolean bl = false;
            //-- new line, break
            if(s.charAt(cc)=='\n')   bl = true;
            //-- width of substring is too big
            else if(f.substringWidth(s,anchor, cc-anchor+1) >= len)
                bl = true;

            if(bl) {
                // The character that overflowed is not included here. It begins the next line,
                // while a newline is skipped instead.
                vstrs.addElement(s.substring(anchor, cc));
                anchor = cc;
                //-- increment anchor if a new line is detected
                if(s.charAt(cc)=='\n')
                    anchor++;
            }
        }

        String[] strs = new String[vstrs.size()];
        vstrs.copyInto(strs);
        return strs;
	}
	public static void drawOutlinedString(Graphics g, String string, int x,
	                                    int y, int textColour, 
	                                    int outlineColour, byte style) {
		// A negative outlineColour draws the plain text only. Style 1 draws a four-way outline and
		// style 2 a single up-left shadow, and any other style draws no outline.
		if (outlineColour >= 0) {
			g.setColor(outlineColour);
			if (style == 1) {
                g.drawString(string,x,y-1, textAnchor);
                g.drawString(string,x,y+1, textAnchor);
				g.drawString(string,x-1,y,textAnchor);
				g.drawString(string, x+1, y, textAnchor);
			} else if (style == 2) {
				g.drawString(string, x -1, y - 1, textAnchor);
			}
		}
		// The main text is drawn last so it sits on top of the outline.
		g.setColor(textColour);
		g.drawString(string, x, y, textAnchor);
	}
	
	public static void drawShadowString(Graphics g, String string,int x ,int y,
	                                    int colour, int shadowColour) {
		drawOutlinedString(g, string, x, y, colour, shadowColour, (byte) 1);
	}

	/**
	* Returns the byte array of data read from the given input stream,
	* or null if reading fails. The input stream is closed afterwards.
	*/
	public static byte[] readStream(InputStream is) {
		byte[] v = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int transferred = 0;
			byte[] buffer = new byte[64];
			while ((transferred = is.read(buffer)) != -1) {
				bo.write(buffer, 0, transferred);
			}
			// Any exception leaves v null, so null means failure rather than an empty stream.
			v = bo.toByteArray();
			bo.close();
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return v;
	}

	public static void printException(Exception e) {
		e.printStackTrace();
	}

}
