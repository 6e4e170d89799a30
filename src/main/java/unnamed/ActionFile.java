/*
 * Parses a binary animation description into three tables: frame rectangles cut from a set of
 * images, parts that place several frames with offsets and flip values and carry hit, attack and
 * bounding boxes, and sequences that name a part for each step. Both load methods get the bytes
 * and hand them to readFrom, which fills every array in stream order and keeps the image array.
 * drawSequence turns a frame counter into a step and calls drawPart, which finds each piece's
 * rectangle in frameRects and draws it from the matching image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionFile {

    public byte actionImageCount;
    public short[] frameCounts;
    public SourceRect[][] frameRects;
    public short partCount;
    public FramePart[] parts;
    public int spacing;
    public int flags;
    public short sequenceCount;
    public ActionSequence[] sequences;
    public Image[] images;

    public static ActionFile load(byte[] data, Image[] imgs) {
        try {
            // Raw bytes go through DataDecoder.decode before parsing, while the resource overload
            // parses the bytes exactly as read. Any failure in either overload is printed and
            // returns null.
            data = DataDecoder.decode(data);
            return ActionFile.readFrom(new ByteArrayInputStream(data), imgs);
        } catch (Exception exception) {
            RenderUtil.printException(exception);
            return null;
        }
    }

    public static ActionFile load(String binName, Image[] imgs) {
        try {
            System.out.println("loading actionFile = " + binName);
            return ActionFile.readFrom(new ByteArrayInputStream(RenderUtil.readStream(ActionFile.class.getResourceAsStream(binName))), imgs);
        } catch (Exception exception) {
            RenderUtil.printException(exception);
            return null;
        }
    }

    /**
     * The stream is read strictly in order: image frame tables, then parts, then two unsigned
     * bytes, then sequences. Each count read here sizes the array filled next, so moving or adding
     * a field breaks every read after it.
     */
    private static ActionFile readFrom(InputStream is, Image[] imgs) throws Exception {
        ActionFile actionFile = new ActionFile();
        DataInputStream dis = new DataInputStream(is);

        actionFile.actionImageCount = dis.readByte();

        // The stored image count must equal imgs.length, because drawPart indexes images with the
        // same imageIndices that index frameRects.
        if (actionFile.actionImageCount != imgs.length) {
            throw new Exception("Action Image Num Error");
        }

        actionFile.frameCounts = new short[actionFile.actionImageCount];
        actionFile.frameRects = new SourceRect[actionFile.actionImageCount][];

        for (int i = 0; i < actionFile.actionImageCount; i++) {
            actionFile.frameCounts[i] = dis.readShort();
            actionFile.frameRects[i] = new SourceRect[actionFile.frameCounts[i]];

            for (int j = 0; j < actionFile.frameCounts[i]; j++) {
                actionFile.frameRects[i][j] = new SourceRect();
                actionFile.frameRects[i][j].srcX = dis.readShort();
                actionFile.frameRects[i][j].srcY = dis.readShort();
                // Frame width and height are single unsigned bytes, so they range from 0 to 255.
                // For example, a stored byte of -56 becomes 200 after & 0xFF.
                actionFile.frameRects[i][j].srcWidth = dis.readByte() & 0xFF;
                actionFile.frameRects[i][j].srcHeight = dis.readByte() & 0xFF;
            }
        }

        actionFile.partCount = dis.readShort();
        actionFile.parts = new FramePart[actionFile.partCount];

        for (int i = 0; i < actionFile.partCount; i++) {
            // The piece count is an unsigned byte, so a part holds at most 255 pieces.
            short sizeShort = (short) (dis.readByte() & 0xFF);
            actionFile.parts[i] = new FramePart(sizeShort);

            FramePart part = actionFile.parts[i];

            for (int j = 0; j < part.count; j++) {
                // Each piece record is 8 bytes: an image index byte, a frame index short, a flip
                // byte, and x and y offset shorts.
                part.imageIndices[j] = dis.readByte();
                part.frameIndices[j] = dis.readShort();
                part.flips[j] = dis.readByte();
                part.offsetX[j] = dis.readShort();
                part.offsetY[j] = dis.readShort();
            }

            // A false flag leaves a one-slot array whose only entry is null, both here and for
            // attack boxes below. A part without boxes therefore reports length 1 rather than 0.
            if (dis.readBoolean()) {
                int hitCount = dis.readInt();
                part.hitBoxes = new SourceRect[hitCount];
                int k = 0;

                while (k < hitCount) {
                    part.hitBoxes[k] = new SourceRect();
                    part.hitBoxes[k].srcX = dis.readShort();
                    part.hitBoxes[k].srcY = dis.readShort();
                    // Unlike frame rectangles, box sizes are signed shorts.
                    part.hitBoxes[k].srcWidth = dis.readShort();
                    part.hitBoxes[k].srcHeight = dis.readShort();
                    k++;
                }
            } else {
                part.hitBoxes = new SourceRect[1];
            }

            if (dis.readBoolean()) {
                int attackCount = dis.readInt();
                part.attackBoxes = new SourceRect[attackCount];
                int k = 0;

                while (k < attackCount) {
                    part.attackBoxes[k] = new SourceRect();
                    part.attackBoxes[k].srcX = dis.readShort();
                    part.attackBoxes[k].srcY = dis.readShort();
                    part.attackBoxes[k].srcWidth = dis.readShort();
                    part.attackBoxes[k].srcHeight = dis.readShort();
                    k++;
                }
            } else {
                part.attackBoxes = new SourceRect[1];
            }

            part.bounds.srcX = dis.readShort();
            part.bounds.srcY = dis.readShort();
            part.bounds.srcWidth = dis.readShort();
            part.bounds.srcHeight = dis.readShort();
        }

        actionFile.spacing = dis.readByte() & 0xFF;
        actionFile.flags = dis.readByte() & 0xFF;
        actionFile.sequenceCount = dis.readShort();

        actionFile.sequences = new ActionSequence[actionFile.sequenceCount];

        for (int i = 0; i < actionFile.sequenceCount; i++) {
            // Sequence length is an unsigned byte, and each step reads a part index, dx and dy as
            // shorts.
            short size = (short) (dis.readByte() & 0xFF);
            actionFile.sequences[i] = new ActionSequence(size);
            ActionSequence sequence = actionFile.sequences[i];
            for (int j = 0; j < sequence.count; j++) {
                sequence.partIndices[j] = dis.readShort();
                sequence.dxs[j] = dis.readShort();
                sequence.dys[j] = dis.readShort();
            }
        }

        dis.close();
        is.close();
        // The caller's array reference is kept, not copied, so a slot set to null later is skipped
        // by drawPart.
        actionFile.images = imgs;

        return actionFile;
    }

    /**
     * Draws every piece of the part at x, y plus that piece's offsets. A piece is skipped when its
     * frame index is not below that image's frame count or its image is null, and a null part
     * draws nothing.
     */
    public void drawPart(Graphics g, FramePart part, int x, int y) {
        if (part != null) {
            int i = 0;
            while (i < part.count) {
                byte imageIndex = part.imageIndices[i];
                short frameIndex = part.frameIndices[i];
                if (frameIndex < frameCounts[imageIndex]) {
                    SourceRect frame = frameRects[imageIndex][frameIndex];
                    if (images[imageIndex] != null) {
                        RenderUtil.drawRotatedRegion(g, images[imageIndex], frame.srcX, frame.srcY,
                                frame.srcWidth, frame.srcHeight, part.flips[i],
                                x + part.offsetX[i], y + part.offsetY[i]);
                    }
                }
                i++;
            }
        }
    }

    public void drawSequence(Graphics g, int sequenceIndex, int frame, int x, int y) {
        // An out-of-range sequence index is clamped to the first or last sequence instead of being
        // rejected.
        if (sequenceIndex < 0) {
            sequenceIndex = 0;
        } else if (sequenceIndex >= sequences.length) {
            sequenceIndex = sequences.length - 1;
        }
        // The frame counter may grow without bound, and its absolute value modulo the step count
        // picks the step. For example, frame 7 on a 3-step sequence draws step 1, and so does
        // frame -7.
        int step = Math.abs(frame) % sequences[sequenceIndex].partIndices.length;
        drawPart(g, parts[sequences[sequenceIndex].partIndices[step]], x, y);
    }
}
