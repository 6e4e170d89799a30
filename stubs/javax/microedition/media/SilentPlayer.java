/*
 * Stand-in for a player of the phone's audio device (see Manager beside it): it keeps its state,
 * loop count, volume level and mute as a device player would, and plays nothing.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

public class SilentPlayer implements Player, VolumeControl {
    private final String contentType;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;

    SilentPlayer(String contentType) {
        this.contentType = contentType;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    public void realize() {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        checkOpen();
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
    }

    /**
     * Returns 0 whatever time is asked, and getMediaTime always gives 0, unlike JSR-135 players,
     * which track their position.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Listeners are dropped, so no player events arrive, unlike on a device.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control getControl(String name) {
        // Only CLOSED is refused here; JSR-135 also throws IllegalStateException while UNREALIZED.
        checkOpen();
        return name.equals("VolumeControl") || name.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        checkOpen();
        return new Control[] { this };
    }

    public int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
