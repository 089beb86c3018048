/*
 * Stand-in for the device's media player (a device), under Robolectric: any source the app sets
 * prepares at once and plays as a clip of LENGTH ms, where Robolectric's own player knows no
 * media and never prepares. Registered for every run in src/test/resources/robolectric.properties.
 */
package landabex.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    /** How long every source plays, in ms. */
    public static final int LENGTH = 125000;

    @Override
    public void doSetDataSource(DataSource dataSource) {
        // Every source gets LENGTH ms, whatever its real length.
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(LENGTH, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
