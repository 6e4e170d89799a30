/*
 * Holds two shared system fonts, small and large, and two static indices that both start at -1.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class GameFonts {
    public static int selectedIndex = -1;
    public static int lastIndex = -1;

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
}
