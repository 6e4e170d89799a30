/*
 * Loads one action resource with five images and checks the values read back: frame counts and
 * source rectangles, the part table with its offsets, and the sequences of part indices. Passing
 * an image array of another length must give null.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ActionFileTest {
    @Test
    public void readsFramesPartsAndSequences() {
        ActionFile intro = ActionFile.load("/UI/3.act", new Image[5]);
        assertEquals(1, intro.frameCounts[3]);
        // 240 only comes back if the width byte is read unsigned, since a signed byte of 240 is
        // -16.
        assertEquals("widths are unsigned bytes", 240, intro.frameRects[3][0].srcWidth);
        assertEquals(100, intro.frameRects[3][0].srcHeight);
        assertEquals(6, intro.partCount);
        assertEquals(2, intro.parts[0].count);
        assertEquals(-120, intro.parts[0].offsetX[0]);
        assertEquals(1, intro.sequences.length);
        assertEquals(6, intro.sequences[0].count);
        assertEquals(5, intro.sequences[0].partIndices[5]);
    }

    @Test
    public void anImageCountUnlikeTheFilesGivesNull() {
        assertNull(ActionFile.load("/UI/3.act", new Image[4]));
    }
}
