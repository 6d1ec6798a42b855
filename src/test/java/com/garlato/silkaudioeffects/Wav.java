/*
 * Holds interleaved 16-bit samples with their channel count and rate, either built as a sine tone
 * or read from a file with a fixed 44-byte header, and writes them back in that same layout.
 * frames, crossingsPerFrame and rms reduce the samples to numbers that tests can compare.
 */
package com.garlato.silkaudioeffects;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Test helper: writes and reads the 16-bit PCM WAV files that the engine reads and writes. */
public final class Wav {

    public final int channels;
    public final int rate;
    public final short[] samples;

    public Wav(int channels, int rate, short[] samples) {
        this.channels = channels;
        this.rate = rate;
        this.samples = samples;
    }

    /** A mono sine of this frequency, half scale. */
    public static Wav tone(double hz, int rate, double seconds) {
        // The sample count is rate times seconds, truncated: 16000 Hz for 0.5 s gives 8000.
        short[] samples = new short[(int) (rate * seconds)];
        for (int i = 0; i < samples.length; i++) {
            // Amplitude 16000 is about half of the 32767 that a short can hold.
            samples[i] = (short) (16000 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return new Wav(1, rate, samples);
    }

    public File write(File file) throws IOException {
        // 44 header bytes plus two per sample, little-endian throughout as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8, and the fmt body is 16 bytes with format code
        // 1. For mono at 8000 Hz the byte rate is 16000 and the block align is 2.
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
        for (short s : samples) b.putShort(s);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** Reads a file with the engine's 44-byte header. */
    public static Wav read(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Only format code 1 and 16 bits pass. The data length is always taken from offset 40 and
        // the samples from 44, so any chunk placed before data shifts what is read.
        if (b.getInt(0) != 0x46464952 || b.getShort(20) != 1 || b.getShort(34) != 16) throw new IOException("not PCM16 WAV");
        // Byte length halved; an odd trailing byte is dropped.
        short[] samples = new short[b.getInt(40) / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = b.getShort(44 + 2 * i);
        return new Wav(b.getShort(22), b.getInt(24), samples);
    }

    public int frames() {
        return samples.length / channels;
    }

    /** Sign changes of the first channel: twice the frequency of a tone, per frame. */
    public double crossingsPerFrame() {
        int crossings = 0;
        // Starts at the second frame and steps a whole frame, so only channel 0 is compared with
        // its value one frame earlier. Zero counts as positive.
        for (int i = channels; i < samples.length; i += channels) {
            if ((samples[i] >= 0) != (samples[i - channels] >= 0)) crossings++;
        }
        // A 440 Hz tone at 16000 Hz crosses about 880 times a second, which is about 0.055 per
        // frame.
        return crossings / (double) frames();
    }

    public double rms() {
        double sum = 0;
        for (short s : samples) sum += (double) s * s;
        // An empty sample array gives 0/0, which is NaN.
        return Math.sqrt(sum / samples.length);
    }
}
