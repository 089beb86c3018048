/*
 * Plays one micro-lesson as a logged-in user and checks its counts, a like, the player's controls,
 * the volume slider and full screen, then finds the new counts on the list row. Plays go from 56
 * to 57 and likes from 18 to 19, both on screen and on the server, which is polled with waitFor.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.custom.SoundView;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeikeDetailTest extends ContentSteps {

    @Test
    public void playCountLikeControlsVolumeAndFullScreen() {
        // The lesson's video address on the local server's port, compared later with the path the
        // full-screen VideoView is given.
        String video = "http://127.0.0.1:" + server.port() + "/file/weike1.mp4";
        startToIndex();
        login("13800000001", "123456");
        click(R.id.index_tab_found_layout);
        click(R.id.found_weike);
        ListView lv = list(R.id.weike_list_list, 3);
        Host.run(300);
        row(lv, "有理数的加减法").performClick();
        Host.run(300);
        WeikeDetailPlayerFragment f = (WeikeDetailPlayerFragment) ((BaseActivity) top()).getFragmentByTag("weike_detail_player");
        waitFor(f::isPlaying);
        assertEquals("有理数的加减法", text(R.id.weike_detail_player_weike_title));
        assertEquals("56次播放", text(R.id.weike_detail_player_view_count));
        assertEquals("18", text(R.id.weike_detail_player_love_count));
        assertTrue(shadowOf((WebView) view(R.id.weike_detail_player_content)).getLastLoadData().data.contains("数轴"));
        // The visit counts one play on the server: 56 becomes 57.
        waitFor(() -> num("getWeikeDetail", "coseId", 1, "playNum") == 57);

        click(R.id.weike_detail_player_love_icon);
        assertEquals("19", text(R.id.weike_detail_player_love_count));
        waitFor(() -> num("getWeikeDetail", "coseId", 1, "praiseNum") == 19);

        // The control bar is kept here, since later popups, such as the volume slider, become the
        // latest one.
        View controls = popup();
        // the device's player plays it as a 125 s clip
        assertEquals("00:02:05", texts(controls.findViewById(R.id.duration)).trim());
        // The start button toggles: the first tap pauses, the second plays again.
        controls.findViewById(R.id.start).performClick();
        assertFalse(f.isPlaying());
        controls.findViewById(R.id.start).performClick();
        assertTrue(f.isPlaying());

        controls.findViewById(R.id.sound).performClick();
        Host.run(200);
        SoundView volume = (SoundView) popup();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        long now = SystemClock.uptimeMillis();
        // A touch at the bottom edge (y equal to the height) sets the music volume to 0, and a
        // move to y = 0 sets it to the stream's maximum.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, volume.getHeight(), 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 0, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        controls.findViewById(R.id.fullscreen).performClick();
        Host.run(300);
        // After 300 ms the host has started the full-screen activity the app asked for.
        assertTrue(top() instanceof MediaPlayerFullScreen);
        assertEquals(video, shadowOf((VideoView) view(R.id.video_view)).getVideoPath());
        pressBack();
        // Leaving full screen keeps the fragment's playback going.
        assertTrue(f.isPlaying());

        click(R.id.weike_detail_player_back);
        // Back on the list, the lesson's row shows both new counts.
        View lesson = row(list(R.id.weike_list_list, 3), "有理数的加减法");
        assertEquals("57次播放", ((TextView) lesson.findViewById(R.id.weike_list_item_view_count)).getText().toString());
        assertEquals("19", ((TextView) lesson.findViewById(R.id.weike_list_item_love_count)).getText().toString());
    }
}
