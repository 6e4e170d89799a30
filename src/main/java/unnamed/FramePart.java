/*
 * Holds one drawable part as parallel per-piece arrays (image, frame, flip, x and y offset) plus
 * box lists and a bounds rectangle. Only bounds is created here, and the box arrays are left for
 * the loader to assign.
 */
package unnamed;

public class FramePart {
    public short count;
    public byte[] imageIndices;
    public short[] frameIndices;
    public byte[] flips;
    public short[] offsetX;
    public short[] offsetY;
    public SourceRect[] hitBoxes;
    public SourceRect[] attackBoxes;
    public SourceRect bounds;

    public FramePart(short size) {
        count = size;
        imageIndices = new byte[size];
        frameIndices = new short[size];
        flips = new byte[size];
        offsetX = new short[size];
        offsetY = new short[size];
        bounds = new SourceRect();
    }
}
