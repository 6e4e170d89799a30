package unnamed;

import javax.microedition.lcdui.Font;

public class GameFonts {
    /**
     * -1 means no entry is selected.
     */
    public static int selectedIndex = -1;
    public static int lastIndex = -1;

    /**
     * Face 0, style 0 and sizes 8 and 16 are the SYSTEM, PLAIN, SMALL and LARGE constants of Font.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font largeFont = Font.getFont(0, 0, 16);
}
