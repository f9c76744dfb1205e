import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound of the game, played through the host's media player. It starts muted (the menu's
 * "Sound Off"); toggle switches it. A sound the host cannot play stays silent and throws nothing.
 */
public final class SoundPlayer {
    public boolean muted = true;
    private Player player;

    public SoundPlayer(String path, String type) {
        try {
            // Realizing here leaves play only the start; any failure, including a missing
            // resource, leaves player null, which play and stop check.
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(path), type);
            player.realize();
        } catch (Throwable e) {
            player = null;
        }
    }

    public void setVolume(int level) {
        // A null player or a missing VolumeControl ends in the catch and leaves the volume
        // unchanged.
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Throwable e) {}
    }

    public void play() {
        if (muted || player == null) return;
        try {
            // Stopping and rewinding first makes a repeat play restart the sound from its
            // beginning while it is still running.
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (Throwable e) {}
    }

    public void stop() {
        try {
            if (player != null) player.stop();
        } catch (Throwable e) {}
    }

    public void toggle() {
        muted = !muted;
        // Muting also cuts off a sound already playing.
        if (muted) stop();
    }
}
