/*
 * A bottom-anchored dialog that plays one audio URI through a MediaPlayer, with a seek bar,
 * elapsed and total time labels and a play/pause button. The constructor builds the views and
 * starts playback at once through play, which prepares the source, sizes the seek bar to the
 * duration in milliseconds and starts a ProgressUpdater thread. Each start or resume launches a
 * new ProgressUpdater, which polls the player only while it is playing. The started flag tells a
 * paused track, which resumes from position, apart from one that finished or was closed, which is
 * reloaded through play. Completion and the close button both dismiss the dialog, and dismiss
 * releases the player.
 */
package com.galvavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvavia.autotel.R;
import com.galvavia.autotel.typeface.IconFont;
import com.mikepenz.iconics.view.IconicsTextView;

import java.io.IOException;
import java.util.Locale;

public class AudioPlayerDialog extends Dialog {

    private IconicsTextView playButton;
    private SeekBar progressBar;
    private TextView startTimeView;
    private TextView totalTimeView;
    private String audioUrl;
    /**
     * Playback position in milliseconds, saved when the button pauses and sought back to when the
     * button resumes.
     */
    private int position;
    /**
     * True once play has prepared and started the source; cleared on completion and on close so
     * that the button reloads instead of resuming.
     */
    private boolean started = false;
    private MediaPlayer mediaPlayer;
    private Context context;

    public AudioPlayerDialog(Context context, String audioUrl) {
        super(context, R.style.OverlapDialog);
        this.context = context;
        this.audioUrl = audioUrl;
        // 初始化对话框
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_record_play);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Full display width, so the dialog spans the bottom of the screen.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        params.windowAnimations = R.style.dialog_animation;
        getWindow().setAttributes(params);
        StateButton closeButton = (StateButton) findViewById(R.id.dialog_btn_close);
        progressBar = (SeekBar) findViewById(R.id.dialog_seek_bar);
        startTimeView = (TextView) findViewById(R.id.dialog_tv_start);
        totalTimeView = (TextView) findViewById(R.id.dialog_tv_time);
        playButton = (IconicsTextView) findViewById(R.id.dialog_icon_stop);
        // One player shared by every handler below; it is released in dismiss.
        mediaPlayer = new MediaPlayer();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and also for setProgress calls from ProgressUpdater, so the
                // elapsed label follows playback too.
                startTimeView.setText(formatTime(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTimeView.setText(formatTime(seekBar.getProgress()));
                // Progress is in milliseconds because the seek bar max is the duration, so it maps
                // straight to seekTo; playback restarts if it was paused.
                mediaPlayer.seekTo(seekBar.getProgress());
                if(!mediaPlayer.isPlaying()){
                    playButton.setText(IconFont.ion_Z暂停.getIconTag());
                    mediaPlayer.start();
                }
                // Started whether or not playback was already running, because an earlier updater
                // ends as soon as the player stops playing.
                new Thread(new ProgressUpdater()).start();
            }
        });
        // 打开对话框时立即播放音频
        play(audioUrl);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Three states: playing pauses, paused after a successful play resumes from
                // position, and anything else reloads the source.
                if (mediaPlayer.isPlaying()) {
                    //如果当前是播放状态
                    //改变播放按钮显示为播放
                    playButton.setText(IconFont.ion_K开始.getIconTag());
                    //记录当前播放的位置
                    position = mediaPlayer.getCurrentPosition();
                    //让音频暂停播放
                    mediaPlayer.pause();
                } else if (started) {
                    //播放按钮显示为暂停
                    playButton.setText(IconFont.ion_Z暂停.getIconTag());
                    //跳转到记录的位置
                    mediaPlayer.seekTo(position);
                    //开始播放音频
                    mediaPlayer.start();
                    //启动音乐进度条更新功能
                    new Thread(new ProgressUpdater()).start();
                } else {
                    //重新加载并播放音频
                    play(audioUrl);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismiss so the state matches a finished track.
                started = false;
                dismiss();
            }
        });
    }

    /**
     * 根据给定路径播放音频
     *
     * @param audioPath 音频文件路径
     */
    private void play(String audioPath) {
        // An IOException from setDataSource or prepare is only printed; the labels, button and
        // started keep their earlier values.
        try {
            // reset returns the player to its idle state so a new data source can be set when play
            // runs again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(audioPath));
            //参数可为本地文件路径
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Duration in milliseconds; for 185000 the label reads 03:05.
            progressBar.setMax(mediaPlayer.getDuration());
            startTimeView.setText(formatTime(0));
            totalTimeView.setText(formatTime(mediaPlayer.getDuration()));
            mediaPlayer.start();
            started = true;
            new Thread(new ProgressUpdater()).start();
            playButton.setText(IconFont.ion_Z暂停.getIconTag());
            // On natural end the button switches back to its start icon and the dialog closes,
            // which releases the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText(IconFont.ion_K开始.getIconTag());
                    started = false;
                    dismiss();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放期间每100毫秒将进度条更新为当前播放位置
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            try {
                // The loop exits once playback pauses, stops or completes, so each restart needs a
                // fresh instance.
                while (mediaPlayer.isPlaying()) {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        // start continues from where the player paused; the saved position field is not used here.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            new Thread(new ProgressUpdater()).start();
        }
    }

    /**
     * 将播放时间由毫秒数转换为分钟和秒（00:00）
     *
     * @return 格式化后的播放时间
     */
    private String formatTime(int length) {
        // Example: 3725000 ms gives 3725 s, minute 62 then wrapped to 2, second 5, so "02:05";
        // hours are not shown.
        int second = length / 1000;
        int minute = (second / 60);
        second = second % 60;
        minute = minute % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    @Override
    public void dismiss() {
        // Stops only a playing player, but always releases it; the player cannot be used after
        // release.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.dismiss();
    }

}
