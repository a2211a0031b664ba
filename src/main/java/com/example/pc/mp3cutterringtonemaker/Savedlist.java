package com.example.pc.mp3cutterringtonemaker;

/**
 * One saved file as Savedmusic lists it: its full path, its name and whether it is playing.
 */
public class Savedlist {

    private String uri;
    private String fileName;
    private boolean isPlaying;

    public Savedlist(String uri, String fileName, boolean isPlaying) {
        this.uri = uri;
        this.fileName = fileName;
        this.isPlaying = isPlaying;
    }

    public String getFileName() {
        return fileName;
    }
}
