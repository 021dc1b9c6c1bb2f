// Stand-in for the mp3recorder module's MP3Recorder: there is no microphone here, so a recording is silence, written as MP3 frames at the given path.
package com.lorrera.mp3recorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final int sampleRate;
    private String filePath;
    private FileOutputStream output;
    private long startTime;

    public MP3Recorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Starts a recording: creates (or empties) the file at the path set.
     */
    public void start2() throws IOException {
        if (output != null) {
            return;
        }
        output = new FileOutputStream(filePath);
        startTime = System.currentTimeMillis();
    }

    /** Ends the recording: one silent MPEG-2.5 layer III frame (8000 Hz, 8 kbit/s, mono, 576 samples) per 72 ms recorded. */
    public void stop() {
        if (output == null) {
            return;
        }
        try {
            byte[] frame = new byte[72];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xE3;
            frame[2] = (byte) 0x18;
            frame[3] = (byte) 0xC0;
            for (long t = 72; t <= System.currentTimeMillis() - startTime; t += 72) {
                output.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            output = null;
        }
    }
}
