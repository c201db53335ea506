/*
 * Wraps one media Player for a bundled sound resource, prepared once in the constructor and
 * restarted from the beginning by replay. Playback is gated by two flags: enabled, which toggle
 * flips, and deviceAvailable, which playerUpdate sets from the player's device events. Every media
 * call swallows its exceptions, so a sound that failed to load stays silent.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

    private Player player;
    private VolumeControl volumeControl;
    private String resourcePath;
    private String mimeType;
    public boolean enabled;
    private boolean deviceAvailable;

    public SoundPlayer(String resourcePath, String mimeType) {
        this.resourcePath = resourcePath;
        this.mimeType = mimeType;
        InputStream resourceAsStream = getClass().getResourceAsStream(this.resourcePath);
        try {
            // If the stream or player cannot be created, player stays null and later calls do
            // nothing or return 0.
            player = Manager.createPlayer(resourceAsStream, this.mimeType);
            if (player != null) {
                player.realize();
                player.prefetch();
                player.setLoopCount(1);
            }

        } catch (Exception e) {
        }
        if (player != null) {
            player.addPlayerListener(this);
        }
        try {
            // Getting the control fails quietly when player is null, and setVolume then returns 0.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        } catch (Exception e) {
        }
        enabled = true;
        deviceAvailable = true;
    }

    public final int setVolume(int level) {
        try {
            // Returns the level the control actually set, or 0 when there is no control.
            return volumeControl.setLevel(level);
        } catch (Exception e) {
        }
        return 0;
    }

    public final void stop() {
        // Only a started player is stopped: it is rewound and deallocated, and on failure stop and
        // deallocate are tried again without the rewind.
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.setMediaTime(0L);
                player.stop();
                player.deallocate();
            } catch (Exception e) {
                try {
                    player.stop();
                    player.deallocate();
                } catch (Exception e2) {
                }
            }
        }
    }

    public final void replay() {
        try {
            stop();
            play();
        } catch (Exception e) {
        }
    }

    public final void toggle() {
        stop();
        // Stopping first means turning sound off silences anything already playing; turning it on
        // does not start playback.
        enabled = !enabled;
    }

    private void play() {
        if (player != null && enabled && deviceAvailable) {
            try {
                // After stop deallocates the player it has to be prefetched again before start.
                if (player.getState() != Player.REALIZED) {
                    player.realize();
                }
                if (player.getState() != Player.PREFETCHED) {
                    player.prefetch();
                }
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Events are compared by reference with the PlayerListener constants; all other events are
        // ignored.
        if (event == DEVICE_UNAVAILABLE) {
            deviceAvailable = false;
        } else if (event == DEVICE_AVAILABLE) {
            deviceAvailable = true;
        }
    }
}
