/*
 * Wraps a text to fit a fixed box and draws it with a shadow. When the wrapped lines are taller
 * than the box, each update moves it up by scrollSpeed, and once the last line leaves the top it
 * restarts from the bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollText {
    String[] lines;
    int width, height, lineHeight, scrollOffset, scrollSpeed;
    Font font;

    boolean scrolling;

    /**
     * A null text returns at once, leaving every field at its default.
     */
    public ScrollText(String text, int w, int h, int lineH, int speed, Font font) {
        if (text == null) {
            return;
        }
        this.width = w;
        this.height = h;
        this.lineHeight = lineH;
        this.scrollSpeed = speed;
        this.font = font;
        this.lines = RenderUtil.wrapText(text, width - 5, this.font);
        this.scrollOffset = 0;

        if (lineHeight * lines.length > height) {
            scrolling = true;
            // Scrolling starts one line below the top. For example, lineHeight 12 and 30 lines in
            // a box 100 high give 360 > 100, so scrolling begins at offset 12.
            scrollOffset = lineHeight;
        }
    }

    public void update() {
        if (scrolling) {
            scrollOffset -= scrollSpeed;
            if (scrollOffset <= -lineHeight * lines.length) {
                scrollOffset = height;
            }
        }
    }

    public void setText(String text) {
        this.lines = RenderUtil.wrapText(text, width - 5, font);
        this.scrollOffset = height / 2;
    }

    public void startScroll() {
        scrolling = true;
    }

    public void resetScroll() {
        scrollOffset = 0;
        scrolling = false;
    }

    public void draw(Graphics g, int x, int y, int colour, int shadowColour) {
        g.setClip(x, y, width, height);
        g.setFont(font);
        
        // Only lines that can fall inside the clip are drawn, capped at the last line. With
        // lineHeight 12, offset -30 and height 100, startLine is 30 / 12 = 2 and endLine is 130 /
        // 12 + 1 = 11.
        int startLine = (-scrollOffset) / lineHeight;
        if (startLine < 0) {
            startLine = 0;
        }
        int endLine = (height - scrollOffset) / lineHeight + 1;
        if (endLine > lines.length - 1) {
            endLine = lines.length - 1;
        }
        for (int i = startLine; i <= endLine; i++) {
            RenderUtil.drawShadowString(g, lines[i], x, y + lineHeight * i + scrollOffset, colour, shadowColour);
        }
    }
}
