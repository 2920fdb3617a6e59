/*
 * Stand-in for the recorder of the libvorbis JNI wrapper (org.xiph.vorbis), which no Maven
 * repository serves, written from its one caller, com.galvavia.support.audio.VorbisAudioRecorder
 * (only what it uses). It records 16-bit PCM from android.media.AudioRecord on a background thread
 * and encodes it to an Ogg Vorbis file through VorbisEncoder (the native library "media").
 */
package org.xiph.vorbis.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import org.xiph.vorbis.encoder.EncodeFeed;
import org.xiph.vorbis.encoder.VorbisEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VorbisRecorder {
    // Status codes sent to the handler as Message.what.
    private static final int FINISHED_SUCCESSFULLY = 0;
    private static final int STARTED = 1;
    private static final int STOPPED = 2;
    private static final int ERROR_INITIALIZING = -1;
    private static final int FAILED_FOR_UNKNOWN_REASON = -2;
    private static final int UNSUPPORTED_CONFIGURATION = -3;

    private static final String TAG = "VorbisRecorder";

    private enum State { STOPPED, STARTING, RECORDING, STOPPING }

    private final File fileToSaveTo;
    private final Handler handler;
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private State state = State.STOPPED;

    /**
     * @param fileToSaveTo the Ogg file each recording writes, from its start
     * @param handler receives the status codes above; may be null
     */
    public VorbisRecorder(File fileToSaveTo, Handler handler) {
        if (fileToSaveTo == null) {
            throw new IllegalArgumentException("no file to save to");
        }
        this.fileToSaveTo = fileToSaveTo;
        this.handler = handler;
    }

    /** A MediaRecorder.AudioSource value, used from the next start. */
    public synchronized void setSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /**
     * Starts recording on a background thread unless a recording is running; the handler hears
     * how it goes.
     */
    public synchronized void start(long sampleRate, long numberOfChannels, float quality) {
        if (state != State.STOPPED) {
            return;
        }
        state = State.STARTING;
        Thread thread = new Thread(new Recording(audioSource, sampleRate, numberOfChannels, quality), TAG);
        thread.start();
    }

    /** Asks a running recording to finish: what has been read is encoded and the file closed. */
    public synchronized void stop() {
        if (state == State.STARTING || state == State.RECORDING) {
            state = State.STOPPING;
            send(STOPPED);
        }
    }

    /** True when no recording is running (before the first start, and once one has ended). */
    public synchronized boolean isStopped() {
        return state == State.STOPPED;
    }

    private synchronized boolean stopRequested() {
        return state == State.STOPPING;
    }

    /** False when stop() came first. */
    private synchronized boolean markRecording() {
        if (state == State.STARTING) {
            state = State.RECORDING;
            return true;
        }
        return false;
    }

    private synchronized void markStopped() {
        state = State.STOPPED;
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private class Recording implements Runnable, EncodeFeed {
        private final int source;
        private final long sampleRate;
        private final long channels;
        private final float quality;
        private AudioRecord audioRecord;
        private OutputStream output;
        private boolean startFailed;
        private boolean failed;

        Recording(int source, long sampleRate, long channels, float quality) {
            this.source = source;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.quality = quality;
        }

        @Override
        public void run() {
            int result;
            try {
                result = record();
            } catch (RuntimeException e) {
                Log.e(TAG, "recording failed", e);
                result = FAILED_FOR_UNKNOWN_REASON;
            } finally {
                release();
                markStopped();
            }
            send(result);
        }

        private int record() {
            int channelConfig;
            if (channels == 1) {
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
            } else if (channels == 2) {
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            } else {
                return UNSUPPORTED_CONFIGURATION;
            }
            if (sampleRate <= 0 || sampleRate > Integer.MAX_VALUE) {
                return UNSUPPORTED_CONFIGURATION;
            }
            int minBuffer = AudioRecord.getMinBufferSize((int) sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBuffer == AudioRecord.ERROR_BAD_VALUE) {
                return UNSUPPORTED_CONFIGURATION;
            }
            if (minBuffer <= 0) {
                return ERROR_INITIALIZING;
            }
            try {
                // Half a second of audio, at least what the device asks for.
                int bufferSize = Math.max(minBuffer, (int) (sampleRate * channels));
                audioRecord = new AudioRecord(source, (int) sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    return ERROR_INITIALIZING;
                }
                output = new BufferedOutputStream(new FileOutputStream(fileToSaveTo, false));
            } catch (IllegalArgumentException | SecurityException | IOException e) {
                Log.e(TAG, "cannot set up the recording", e);
                return ERROR_INITIALIZING;
            }

            int result = VorbisEncoder.startEncodingWithQuality(sampleRate, channels, quality, this);
            if (result == FINISHED_SUCCESSFULLY && startFailed) {
                return ERROR_INITIALIZING;
            }
            if (result == FINISHED_SUCCESSFULLY && failed) {
                return FAILED_FOR_UNKNOWN_REASON;
            }
            return result;
        }

        @Override
        public void start() {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Log.e(TAG, "cannot start recording", e);
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                startFailed = true;
                return;
            }
            if (markRecording()) {
                send(STARTED);
            }
        }

        @Override
        public long readPCMData(byte[] buffer, int size) {
            // Whole 16-bit samples of every channel.
            size -= size % (int) (2 * channels);
            while (size > 0 && !startFailed && !failed && !stopRequested()) {
                int read = audioRecord.read(buffer, 0, size);
                if (read > 0) {
                    return read;
                }
                if (read < 0) {
                    Log.e(TAG, "AudioRecord.read failed: " + read);
                    failed = true;
                }
            }
            return 0;
        }

        @Override
        public int writeVorbisData(byte[] buffer, int size) {
            if (output == null || failed) {
                return 0;
            }
            try {
                output.write(buffer, 0, size);
                return size;
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + fileToSaveTo, e);
                failed = true;
                return 0;
            }
        }

        @Override
        public void stopEncoding() {
            VorbisRecorder.this.stop();
        }

        @Override
        public void stop() {
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "cannot stop recording", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + fileToSaveTo, e);
                    failed = true;
                }
                output = null;
            }
        }

        private void release() {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                    // already failing
                }
                output = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }
}
