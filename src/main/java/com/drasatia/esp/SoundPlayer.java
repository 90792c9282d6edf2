/*
 * Wraps one MediaPlayer that loops a raw resource and records the last volume set, so getVolume
 * can return it.
 */
package com.drasatia.esp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class SoundPlayer {
    private MediaPlayer mediaPlayer;

    private float volume;

    public SoundPlayer(Context context, int ress) {
        try {
            // The resource is opened as a byte range inside the package, so setDataSource needs
            // its offset and length. The descriptor is closed once the source is set, and prepare
            // runs synchronously before looping is turned on.
            AssetFileDescriptor file = context.getResources()
                    .openRawResourceFd(ress);
            mediaPlayer = new MediaPlayer();
            FileDescriptor descriptor = file.getFileDescriptor();
            mediaPlayer.setDataSource(descriptor,
                    file.getStartOffset(), file.getLength());
            file.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IllegalStateException e) {

        } catch (IllegalArgumentException e) {
        } catch (IOException e) {
        }

    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void setLooping(boolean value) {
        mediaPlayer.setLooping(value);
    }

    public void setVolume(float value) {
        // The same value goes to both channels on MediaPlayer's 0.0 to 1.0 scale, e.g. 0.3 for
        // 30%.
        volume = value;
        mediaPlayer.setVolume(value, value);
    }

    public void start() {
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        try {
            // Resets to idle before releasing; any exception from either call is ignored.
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (Exception e) {
        }
    }
}
