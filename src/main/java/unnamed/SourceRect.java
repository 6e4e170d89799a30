/*
 * A plain x, y, width and height rectangle, used for image frames and boxes.
 */
package unnamed;

public class SourceRect {
    public int srcX;
    public int srcY;
    public int srcWidth;
    public int srcHeight;
}
