/*
 * Drives VideoPlayerActivity through Robolectric and checks how it reacts to a link, to its media
 * player's callbacks, to touches, to the seek bar and to lifecycle changes. Most tests call start
 * or startPrepared, which fill the shared controller, activity and video fields through bind, and
 * the helpers then read views from that activity. Preparation goes through PlayMediaLink.prepare,
 * and timers are let run with waitMs.
 */
package com.lorneto.nxstreamplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorneto.nxstreamplayer.PlayMediaLink;
import com.lorneto.nxstreamplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String LINK = "https://example.com/clip.mp4";
    /**
     * 125999 ms is expected as 02:05, not 02:06, so the duration label drops the part-second
     * rather than rounding.
     */
    private static final int DURATION = 125999;

    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private VideoView video;

    /** Starts the player with LINK, as another app does. */
    private void start() {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("mediaLink", LINK)).setup();
        bind();
    }

    /** Starts the player with LINK and has the media player prepare it. */
    private void startPrepared() throws Exception {
        start();
        PlayMediaLink.prepare(video, LINK, DURATION);
    }

    /**
     * Must be rerun after recreate, because the controller then holds a new activity with new
     * views.
     */
    private void bind() {
        activity = controller.get();
        video = activity.findViewById(R.id.videoView);
    }

    @After
    public void stopTimers() {
        // Tests that build their own activity leave controller null, so there is nothing to pause.
        if (controller != null) {
            controller.pause();
        }
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlayPause)).getDrawable())
                .getCreatedFromResId();
    }

    private void tapPlayPause() {
        activity.findViewById(R.id.ivPlayPause).performClick();
    }

    /** Lets the timers run for that long, then runs what they posted. */
    private void waitMs(long ms) throws InterruptedException {
        // The sleep lets real time pass for the activity's timers; idle then runs what was posted
        // to the main looper, so the views are current when asserted.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int controlsVisibility() {
        return activity.findViewById(R.id.controllers).getVisibility();
    }

    @Test
    public void startedWithLinkPlaysItAndShowsDurationOncePrepared() throws Exception {
        start();
        assertEquals(LINK, shadowOf(video).getVideoURIString());
        // Playback is already requested before preparation, while the loading overlay shows and
        // the action bar is hidden.
        assertTrue(video.isPlaying());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vidProgress).getVisibility());

        PlayMediaLink.prepare(video, LINK, DURATION);
        assertEquals(View.GONE, activity.findViewById(R.id.vidProgress).getVisibility());
        // Once prepared the overlay goes, the end label shows the duration and the seek bar's max
        // is the duration, so progress is a position in milliseconds.
        assertEquals("02:05", text(R.id.endText));
        assertEquals(DURATION, seekBar().getMax());
        assertEquals(R.drawable.ic_pause_white_36dp, icon());
    }

    @Test
    public void startedWithoutLinkShowsErrorAndFinishes() {
        VideoPlayerActivity noLink = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
        assertTrue(noLink.isFinishing());
    }

    @Test
    public void playPauseButtonToggles() throws Exception {
        startPrepared();
        tapPlayPause();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon());

        tapPlayPause();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause_white_36dp, icon());
    }

    @Test
    public void seekBarDragSeeksAndResumesOnlyIfPlaying() throws Exception {
        startPrepared();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
        // Starting a drag pauses playback, moving the bar updates the start label (60000 ms as
        // 01:00), and releasing seeks there; playback resumes because it was playing when the drag
        // began.
        drag.onStartTrackingTouch(seekBar());
        assertFalse(video.isPlaying());
        seekBar().setProgress(60000);
        assertEquals("01:00", text(R.id.startText));
        drag.onStopTrackingTouch(seekBar());
        assertEquals(60000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        // Paused by the button first, the same drag seeks to 90000 but leaves the video paused.
        tapPlayPause();
        drag.onStartTrackingTouch(seekBar());
        seekBar().setProgress(90000);
        drag.onStopTrackingTouch(seekBar());
        assertEquals(90000, video.getCurrentPosition());
        assertFalse(video.isPlaying());
    }

    @Test
    public void positionTimerMovesSeekBarAndStartLabel() throws Exception {
        startPrepared();
        video.seekTo(42000);
        // 1300 ms lets the position timer run, so bar and label follow the seek to 42000 ms, shown
        // as 00:42.
        waitMs(1300);
        assertEquals(42000, seekBar().getProgress());
        assertEquals("00:42", text(R.id.startText));
    }

    @Test
    public void controlsHideAfterIdleAndComeBackOnTouchOrSystemBars() throws Exception {
        startPrepared();
        View decor = activity.getWindow().getDecorView();
        // After about 3.8 s without a touch the controls become INVISIBLE and the navigation bar
        // is hidden through the decor view's system UI flags.
        waitMs(3800);
        assertEquals(View.INVISIBLE, controlsVisibility());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        long now = SystemClock.uptimeMillis();
        // A down event on the video brings the controls back and restarts the idle countdown, as
        // the second wait shows.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controlsVisibility());
        waitMs(3800);
        assertEquals(View.INVISIBLE, controlsVisibility());

        // System bars reported visible again also bring the controls back.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertEquals(View.VISIBLE, controlsVisibility());
    }

    @Test
    public void playbackErrorStopsAndTapRestartsFromStart() throws Exception {
        startPrepared();
        video.seekTo(50000);
        // An error callback stops playback with the generic toast; the next tap starts again from
        // 0 rather than the 50000 ms reached.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertFalse(video.isPlaying());
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());

        tapPlayPause();
        assertEquals(0, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void playbackCompleteFinishes() throws Exception {
        startPrepared();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesAndTapResumes() throws Exception {
        startPrepared();
        // Pausing the activity pauses the video and shows the play icon; after resume a tap plays
        // again.
        controller.pause();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon());

        controller.resume();
        tapPlayPause();
        assertTrue(video.isPlaying());
    }

    @Test
    public void recreatedActivityRestoresPosition() throws Exception {
        startPrepared();
        video.seekTo(42000);
        // The position survives recreation: the new video is at 42000 before preparing, and after
        // a prepare and a short wait the seek bar shows it too.
        controller.recreate();
        bind();
        assertEquals(42000, video.getCurrentPosition());

        PlayMediaLink.prepare(video, LINK, DURATION);
        waitMs(300);
        assertEquals(42000, seekBar().getProgress());
    }

    /** Lays the activity's layout out in a 1280x800 area around a video of the given size. */
    private View layOutVideo(int videoWidth, int videoHeight) {
        // VideoView measures itself from its private mVideoWidth and mVideoHeight, which no
        // decoder fills here, so they are set directly.
        ReflectionHelpers.setField(VideoView.class, video, "mVideoWidth", videoWidth);
        ReflectionHelpers.setField(VideoView.class, video, "mVideoHeight", videoHeight);
        video.requestLayout();
        // The content frame's first child is the activity's layout root; measuring it at exactly
        // 1280x800 and laying it out places the video view as that layout would.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        return video;
    }

    @Test
    public void videoViewFillsAreaCroppingEqually() throws Exception {
        startPrepared();
        View wide = layOutVideo(1280, 720);
        // A 1280x720 video scaled to fill 800 high is 1280*800/720 = 1422 wide; the 142 extra is
        // split, so it spans -71 to 1351.
        assertEquals(1422, wide.getMeasuredWidth());
        assertEquals(-71, wide.getLeft());
        assertEquals(1351, wide.getRight());
        assertEquals(800, wide.getHeight());

        View tall = layOutVideo(720, 1280);
        assertEquals(1280, tall.getWidth());
        // A 720x1280 video scaled to fill 1280 wide is 1280*1280/720 = 2275 high, and half the
        // 1475 excess goes above, so its top is -737.
        assertEquals(2275, tall.getMeasuredHeight());
        assertEquals(-737, tall.getTop());
        assertEquals(1537, tall.getBottom());
    }
}
