package com.pelvelix.util;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into an AMR file and reports the loudness while recording.
 */
public class SoundMeter {

    /**
     * Divides the recorder's max amplitude (0..32767) into levels 0..12.
     */
    private static final double AMPLITUDE_STEP = 2700.0;

    private MediaRecorder mRecorder = null;

    public void start(String path) {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start, with no data recorded yet, throws
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        if (mRecorder != null) {
            return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
        }
        return 0;
    }
}
