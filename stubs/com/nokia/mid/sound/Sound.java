/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's tone player is a
 * device, so this plays nothing: it keeps its state and prints one line each time it is played.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        state = SOUND_STOPPED;
    }

    /**
     * The state stays SOUND_STOPPED here even during play, unlike Nokia's Sound.
     */
    public int getState() {
        return state;
    }

    public void play(int loop) {
        System.out.println("Sound: tone of " + data.length + " bytes played " + loop + " time(s)");
    }
}
