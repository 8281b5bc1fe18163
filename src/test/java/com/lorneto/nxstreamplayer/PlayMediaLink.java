/*
 * Runs VideoPlayerActivity under Robolectric as the command line asks and prints one line per part
 * of its screen. play reads the link and optional duration from system properties, starts the
 * activity with the link as its mediaLink extra, and, when both are given, has prepare report the
 * media as ready before describe reads the views. VideoPlayerActivityTest also calls prepare to
 * move the activity past loading.
 */
package com.lorneto.nxstreamplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorneto.nxstreamplayer.ui.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start here: does the host's part for VideoPlayerActivity and prints what it shows.
 * mvn -q test -Dtest=PlayMediaLink -DmediaLink=URI [-Dduration=MS]
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMediaLink {
    @Test
    public void play() throws Exception {
        // Without -DmediaLink no extra is added, so the activity starts with no link, which the
        // tests expect to show an error toast and finish.
        String link = System.getProperty("mediaLink");
        String duration = System.getProperty("duration");
        Intent intent = new Intent();
        if (link != null) {
            intent.putExtra("mediaLink", link);
        }
        VideoPlayerActivity activity =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        // A duration alone does nothing, because preparing needs a link; a non-numeric duration
        // makes parseInt throw and fails the run.
        if (link != null && duration != null) {
            prepare(video, link, Integer.parseInt(duration));
        }
        System.out.println(describe(activity));
    }

    /** Reports the link as prepared with that duration to the video view, as a device does. */
    public static void prepare(VideoView video, String link, int durationMs) throws Exception {
        // The media info has to be registered before setDataSource so the shadow player knows this
        // source; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(link);
        player.prepare();
        // The video view's own prepared listener is invoked by hand with this prepared player,
        // which is what the activity reacts to.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** What the screen shows, a line each. */
    static String describe(VideoPlayerActivity activity) {
        VideoView video = activity.findViewById(R.id.videoView);
        ImageView button = activity.findViewById(R.id.ivPlayPause);
        // The loading spinner takes precedence over the button; a hidden button or one with no
        // drawable counts as none, otherwise the drawable's resource id tells pause from play.
        String shown = activity.findViewById(R.id.pbLoading).getVisibility() == View.VISIBLE
                ? "spinner"
                : button.getVisibility() != View.VISIBLE || button.getDrawable() == null ? "none"
                : shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_white_36dp
                ? "pause icon" : "play icon";
        return "video: " + shadowOf(video).getVideoURIString() + (video.isPlaying() ? " (playing)" : " (not playing)")
                + "\nloading overlay: " + (activity.findViewById(R.id.vidProgress).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "\ntime: " + ((TextView) activity.findViewById(R.id.startText)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.endText)).getText()
                + "\nseek bar max: " + ((SeekBar) activity.findViewById(R.id.seekBar)).getMax()
                + "\nbutton: " + shown
                + "\ntoast: " + ShadowToast.getTextOfLatestToast()
                + "\nfinishing: " + activity.isFinishing();
    }
}
