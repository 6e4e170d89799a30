/*
 * Wraps one MMAPI Player built from a resource. The constructor picks the MIME type from "wav" or
 * "midi", realizes the player, sets its loop count and prefetches it, and play starts it. Every
 * exception is swallowed, so a missing resource or another type leaves an object whose calls do
 * nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    private Player player;

    public SoundPlayer(String resourceName, String type, int loopCount) {
        InputStream stream = getClass().getResourceAsStream(resourceName);
        try {
            if (type.compareTo("wav") == 0) {
                player = Manager.createPlayer(stream, "audio/x-wav");
            } else if (type.compareTo("midi") == 0) {
                player = Manager.createPlayer(stream, "audio/midi");
            }
            player.realize();
            // The loop count follows Player.setLoopCount, where -1 loops forever and 1 plays once.
            player.setLoopCount(loopCount);
            player.prefetch();
        } catch (Exception e) {
        }
    }

    public void play() {
        try {
            player.start();
        } catch (Exception e) {
        }

    }

    /**
     * Like play, this does nothing if player is null or has no VolumeControl.
     */
    public void setVolume(int level) {
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(level);
        } catch (Exception e) {
        }
    }
}
