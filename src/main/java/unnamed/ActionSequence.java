/*
 * Holds one animation sequence as parallel arrays indexed by step, giving the part to draw and a
 * dx, dy for each step, all sized by the constructor.
 */
package unnamed;

public class ActionSequence {
    public short count;
    public short[] partIndices;
    public boolean[] mirrored;
    public short[] dxs;
    public boolean[] flipped;
    public short[] dys;

    public ActionSequence(short size) {
        count = size;
        partIndices = new short[size];
        dxs = new short[size];
        dys = new short[size];
        mirrored = new boolean[size];
        flipped = new boolean[size];
    }
}
