/*
 * Plays the video at the intent's "mediaLink" URI in a fullscreen landscape VideoView with a
 * control bar that hides itself. onCreate binds the views, registers the player, touch, seek-bar
 * and button listeners, restores a saved position and starts playback. Those callbacks update the
 * shared playState and mode fields, and togglePlayPause, seekAndResume and setMode read those
 * fields to decide what to do. Two java.util.Timers drive the UI: one copies the playback position
 * into the seek bar and labels each second, and the other hides the controls 3.5 seconds after the
 * last interaction. Both timer tasks post their view work through uiHandler.
 */
package com.lorneto.nxstreamplayer.ui.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorneto.nxstreamplayer.AppLogger;
import com.lorneto.nxstreamplayer.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends AppCompatActivity {
    private static final String TAG = "VideoPlayerActivity";

    /**
     * Built while the activity is constructed, so it posts to the main looper; the timer tasks run
     * on Timer threads and use it to reach the views.
     */
    private final Handler uiHandler = new Handler();
    private VideoView videoView;
    private TextView startText;
    private TextView endText;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private ProgressBar loadingProgress;
    private View controllers;

    private LinearLayout progressOverlay;

    /**
     * Checked before showing the controls on touch or when the system bars return;
     * HideControlsTask clears it after hiding them.
     */
    private boolean controlsVisible;

    // 0 = playing, 1 = trick play
    private int mode;

    /**
     * A cancelled Timer cannot be rescheduled, so startPositionTimer creates a new instance each
     * time.
     */
    private Timer positionTimer;
    /**
     * Replaced by resetHideTimer on every interaction, which restarts the 3.5 second countdown.
     */
    private Timer hideTimer;

    /**
     * Length in milliseconds from the prepared MediaPlayer; stays 0 until onPrepared runs.
     */
    private int duration;


    // 10 = playing, 11 = paused, 12 = buffering, 13 = ended or failed
    private int playState;

    /**
     * Drops the milliseconds and formats whole seconds, e.g. 75500 becomes 75 seconds, shown as
     * "01:15".
     */
    public static String formatTime(int timeInMillis) {
        return DateUtils.formatElapsedTime(timeInMillis / 1000);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_player);

        // Fixed landscape at creation; onResume switches this to sensor landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Sticky immersive mode on KitKat and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // dim the system bars before KitKat
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        Toolbar toolbar = findViewById(R.id.videoPlayerToolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is set up as the action bar but kept hidden, so only the player controls
        // show.
        getSupportActionBar().hide();


        bindViews();
        setListeners();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("mediaLink")) {
            videoView.setVideoURI(Uri.parse(extras.getString("mediaLink")));

            // A non-empty bundle means the activity is being recreated; the position saved in
            // onSaveInstanceState is restored on both the seek bar and the player before starting.
            if (bundle != null && !bundle.isEmpty() && mode == 0) {
                int savedPosition = bundle.getInt("position", 0);
                AppLogger.log(TAG, "seek to last position " + savedPosition);
                seekBar.setProgress(savedPosition);
                videoView.seekTo(savedPosition);
            }

            // Start the video right away
            videoView.start();
            // Marked paused on purpose so the togglePlayPause call below takes its paused branch,
            // which records playing, starts the position timer and shows the pause icon.
            playState = 11;
            setMode(0);

            resetHideTimer();

            // Show the play pause button in playing state
            togglePlayPause();

            //Show/Hide the controls on Navbar visibility change
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Reacts only when the system bars become visible again, for example
                            // after a swipe in immersive mode, by bringing back the controls and
                            // restarting the hide countdown.
                            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                if (!controlsVisible) {
                                    setControlsVisible(true);
                                }
                                resetHideTimer();
                            }
                        }
                    });
        } else {
            // Without a link there is nothing to play, so the activity closes right away.
            Toast.makeText(this, "Unknown error", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void bindViews() {
        videoView = findViewById(R.id.videoView);
        startText = findViewById(R.id.startText);
        endText = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar);
        playPauseButton = findViewById(R.id.ivPlayPause);
        loadingProgress = findViewById(R.id.pbLoading);

        controllers = findViewById(R.id.controllers);
        progressOverlay = findViewById(R.id.vidProgress);
        // The loading overlay stays up until onPrepared hides it.
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.stopPlayback();
                // State 13 makes the next tap on the play button seek to 0 and start again.
                playState = 13;
                Toast.makeText(VideoPlayerActivity.this, "Unknown error", Toast.LENGTH_LONG).show();

                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                AppLogger.log(TAG, "onPrepared is reached");
                progressOverlay.setVisibility(View.GONE);
                // Duration is known only after preparation, so the end label and seek-bar range
                // are filled in here and not in onCreate.
                duration = mediaPlayer.getDuration();
                endText.setText(formatTime(duration));
                seekBar.setMax(duration);
                startPositionTimer();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopPositionTimer();
                playState = 13;
                updatePlayPauseIcon(playState);

                // The activity closes as soon as playback reaches the end.
                finish();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!controlsVisible) {
                    setControlsVisible(true);
                }
                resetHideTimer();
                // Returning false leaves the touch unconsumed, so the VideoView still gets it.
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for timer updates alike, so the start label always
                // matches the thumb.
                startText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer while the user drags, so a tick cannot move the thumb away from
                // the finger, and keeps the controls on screen.
                stopPositionTimer();
                videoView.pause();
                cancelHideTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playing resumes from the dropped position; in any other state the player only
                // seeks and stays as it was.
                if (playState == 10) {
                    seekAndResume(seekBar.getProgress());
                } else {
                    videoView.seekTo(seekBar.getProgress());
                }
                resetHideTimer();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });
    }

    /**
     * In mode 0 this seeks and starts playback. In mode 1 it only shows the loading spinner and
     * does not seek. Both paths restart the position timer.
     */
    private void seekAndResume(int position) {
        resetHideTimer();

        switch (mode) {
            case 0:
                videoView.seekTo(position);
                videoView.start();
                break;
            case 1:
                playState = 12;
                updatePlayPauseIcon(playState);
                break;
            default:
                break;
        }

        startPositionTimer();
    }

    /**
     * In mode 0 the hide countdown runs only while playing (10) or buffering (12); when paused or
     * ended the controls stay up. Mode 1 always keeps the controls visible, with no countdown.
     */
    private void setMode(int mode) {
        // change the trick play mode
        this.mode = mode;

        if (mode == 0) {
            if (playState != 10 && playState != 12) {
                cancelHideTimer();
            } else {
                resetHideTimer();
            }
        } else {
            //changing seekBar state
            cancelHideTimer();
            setControlsVisible(true);
        }
    }


    private void togglePlayPause() {
        // Called on tapping the play pause icon.
        // In playing state, pause playback and update state to paused.
        // In paused state, resume playback and update state to playing (trick play mode finishes).
        // In ended or failed state, restart playback and update state to playing.
        cancelHideTimer();

        // Buffering (12) and unknown states fall to default and only refresh the icon. The paused
        // branch returns early because it refreshes the icon itself.
        switch (playState) {
            case 10:
                playState = 11;
                videoView.pause();
                break;
            case 11:
                switch (mode) {
                    case 0:
                        videoView.start();
                        playState = 10;
                        resetHideTimer();
                        startPositionTimer();
                        setMode(0);
                        updatePlayPauseIcon(playState);
                        return;
                    case 1:
                        // Tapping play while in trick play closes the player.
                        finish();
                        return;
                    default:
                        updatePlayPauseIcon(playState);
                        return;
                }
            // After the end or an error, playback restarts from the beginning.
            case 13:
                videoView.seekTo(0);
                videoView.start();
                playState = 10;
                startPositionTimer();
                break;
            default:
                break;
        }

        updatePlayPauseIcon(playState);
    }


    private void stopPositionTimer() {
        AppLogger.log(TAG, "Stopped TrickPlay Timer");

        if (positionTimer != null) {
            // Only cancels; the field keeps the dead Timer until startPositionTimer replaces it.
            positionTimer.cancel();
        }
    }

    private void startPositionTimer() {
        // Cancelling first keeps at most one position timer running. The first tick comes after
        // 100 ms, then one every 1000 ms.
        stopPositionTimer();
        positionTimer = new Timer();
        positionTimer.scheduleAtFixedRate(new PositionUpdateTask(), 100, 1000);

        AppLogger.log(TAG, "Restarted TrickPlay Timer");
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    private void resetHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        // In trick play no new countdown is scheduled, so the controls stay visible.
        if (mode != 1) {
            hideTimer = new Timer();
            hideTimer.schedule(new HideControlsTask(), 3500);
        }
    }

    private void setControlsVisible(boolean isVisible) {
        if (isVisible) {
            controllers.setVisibility(View.VISIBLE);
        } else {
            //Hide
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hiding the controls also hides the navigation bar, using the strongest flags the
                // running API level supports.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Running at least Jelly Bean
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                // Running before Jelly Bean
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            controllers.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 10 shows the pause icon, 11 and 13 show the play icon, and 12 swaps the button for the
     * spinner; any other value changes nothing.
     */
    private void updatePlayPauseIcon(int playState) {
        // Update the play pause/button according to the play state
        switch (playState) {
            case 10:
                loadingProgress.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);

                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white_36dp));
                return;
            case 11:
            case 13:
                loadingProgress.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);

                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_white_36dp));
                return;
            case 12:
                playPauseButton.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                return;
            default:
                break;
        }
    }

    private void updateProgress(int position, int duration) {
        // Update the slide bar, and time labels
        seekBar.setProgress(position);
        // The max is rewritten on every tick, using the duration stored at preparation.
        seekBar.setMax(duration);

        startText.setText(formatTime(position));
        endText.setText(formatTime(duration));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        //save last played video position
        if (videoView != null) {
            // The saved position is read back in onCreate when the activity is recreated.
            bundle.putInt("position", videoView.getCurrentPosition());
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        //Rotate Activity to Landscape
        super.onResume();
        // Sensor landscape lets the screen follow the device between both landscape orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log(TAG, "onPause() was called");

        //stop the timers
        if (mode == 0) {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer = null;
            }

            if (hideTimer != null) {
                hideTimer.cancel();
            }

            //show paused state
            videoView.pause();
            playState = 11;
            updatePlayPauseIcon(11);
        }
    }

    @Override
    protected void onDestroy() {
        // Reports success to the calling activity.
        setResult(RESULT_OK);
        super.onDestroy();
    }


    private class PositionUpdateTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // During trick play the timer keeps ticking but does not move the seek bar or
                    // labels.
                    if (mode == 0) {
                        updateProgress(videoView.getCurrentPosition(), duration);
                    }
                }
            });
        }
    }

    private class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setControlsVisible(false);
                    controlsVisible = false;
                }
            });
        }
    }
}
