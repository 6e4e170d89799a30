/*
 * Stand-in for the phone's audio device. MicroEmulator's own players answer
 * getControl("VolumeControl") and getControls() with null, and these machines have no sound card,
 * so this Manager, found before the emulator's on the class path, hands out a SilentPlayer.
 */
package javax.microedition.media;

import java.io.InputStream;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        return new SilentPlayer(type);
    }
}
