// Stand-in for the mp3recorder module's MP3Recorder: there is no microphone here, so a recording is an empty file at the given path.
package com.lorrera.mp3recorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final int sampleRate;
    private String filePath;
    private FileOutputStream output;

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
    }

    public void stop() {
        if (output == null) {
            return;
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
