package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// PlayerListener that automatically stops and closes the player and
// frees the shared sound effect lock when a media item finishes playing.
final class PlayerEndListener implements PlayerListener {

    // Player being monitored for the end-of-media event.
    private final Player player;

    // Creates a listener attached to the given player instance.
    PlayerEndListener(Player player) {
        this.player = player;
    }

    // Invoked by the player framework on state changes; on end-of-media,
    // releases the SFX lock and cleans up the player resources.
    public final void playerUpdate(Player player, String event, Object eventData) {
        // Only end-of-media is handled; other player events are ignored.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            try {
                this.player.stop();
                // The SFX flag is only cleared when the first stop succeeds; if it fails, the flag
                // stays set and playSound keeps refusing new effects.
                Assets.clearSfxPlaying(false);
            } catch (MediaException e) {
                // stop() failed -- retry once.
                try {
                    this.player.stop();
                } catch (MediaException e2) {
                    e2.printStackTrace();
                }
            }
            // Close runs whether or not stop succeeded, so the player is always released.
            this.player.close();
        }
    }

}
