package org.fmod.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlato.silkaudioeffects.Wav;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The engine's own rules: reading and writing WAV, and what each kind of effect does. */
@RunWith(RobolectricTestRunner.class)
public class EffectUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final EffectUtils engine = new EffectUtils();

    @BeforeClass
    public static void load() {
        System.loadLibrary("effect");
    }

    private Wav save(Wav input, int mode) throws Exception {
        File in = input.write(folder.newFile());
        File out = new File(folder.getRoot(), "out.wav");
        out.delete();
        engine.saveaudio(in.getPath(), out.getPath(), mode);
        return Wav.read(out);
    }

    /** A RIFF file from raw chunks: id, then body. */
    private static byte[] riff(Object... chunks) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes("WAVE".getBytes());
        for (int i = 0; i < chunks.length; i += 2) {
            byte[] data = (byte[]) chunks[i + 1];
            body.writeBytes(((String) chunks[i]).getBytes());
            body.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
            body.writeBytes(data);
            if (data.length % 2 == 1) body.write(0);
        }
        ByteBuffer file = ByteBuffer.allocate(8 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        return file.put("RIFF".getBytes()).putInt(body.size()).put(body.toByteArray()).array();
    }

    private static byte[] format(int encoding, int channels, int rate, int bits) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) encoding).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits).array();
    }

    private static byte[] pcm(short... samples) {
        ByteBuffer b = ByteBuffer.allocate(2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) b.putShort(s);
        return b.array();
    }

    private File raw(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void readsChunksInAnyOrderAndWritesTheSamplesBackUnchanged() throws Exception {
        short[] stereo = {1, -1, 32767, -32768, 1234, -4321};
        File in = raw(riff("LIST", new byte[]{1, 2, 3}, "fmt ", format(1, 2, 8000, 16), "data", pcm(stereo)));
        File out = new File(folder.getRoot(), "normal.wav");
        engine.saveaudio(in.getPath(), out.getPath(), EffectUtils.MODE_NORMAL);
        Wav normal = Wav.read(out);
        assertEquals(2, normal.channels);
        assertEquals(8000, normal.rate);
        assertArrayEquals(stereo, normal.samples);

        // A recorder stopped early can leave a data length past the end: what is there is read.
        byte[] cut = riff("fmt ", format(1, 1, 8000, 16), "data", pcm((short) 5, (short) 6, (short) 7));
        ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN).putInt(40, 1000);
        engine.saveaudio(raw(cut).getPath(), out.getPath(), EffectUtils.MODE_NORMAL);
        assertArrayEquals(new short[]{5, 6, 7}, Wav.read(out).samples);
    }

    @Test
    public void inputItCannotDecodeWritesNothing() throws Exception {
        File out = new File(folder.getRoot(), "out.wav");
        String[] inputs = {
                new File(folder.getRoot(), "missing.wav").getPath(),
                "file:///android_asset/missing.wav",
                raw("ID3\u0003 an mp3".getBytes()).getPath(),
                raw(riff("fmt ", format(1, 1, 8000, 8), "data", new byte[]{1, 2})).getPath(),
                raw(riff("fmt ", format(3, 1, 8000, 16), "data", pcm((short) 1))).getPath(),
                raw(riff("fmt ", format(1, 3, 8000, 16), "data", pcm((short) 1, (short) 2, (short) 3))).getPath(),
                raw(riff("data", pcm((short) 1), "fmt ", format(1, 1, 8000, 16))).getPath(),
        };
        for (String input : inputs) {
            engine.saveaudio(input, out.getPath(), EffectUtils.MODE_NORMAL);
            assertFalse(input, out.exists());
        }
        engine.saveaudio(Wav.tone(440, 8000, 0.1).write(folder.newFile()).getPath(),
                new File(folder.getRoot(), "no/such/folder.wav").getPath(), EffectUtils.MODE_NORMAL);
        assertFalse(new File(folder.getRoot(), "no").exists());
    }

    @Test
    public void speedChangesTheLengthWhilePitchShiftsKeepIt() throws Exception {
        Wav tone = Wav.tone(440, 16000, 0.5);
        short[] left = new short[2 * tone.samples.length];
        for (int i = 0; i < tone.samples.length; i++) left[2 * i] = tone.samples[i];
        Wav fast = save(new Wav(2, 16000, left), EffectUtils.MODE_SPEEDUP);
        assertEquals(2, fast.channels);
        assertEquals(tone.frames() / 1.5, fast.frames(), 1);
        for (int i = 1; i < fast.samples.length; i += 2) assertEquals(0, fast.samples[i]);
        assertEquals(tone.crossingsPerFrame() * 1.5, fast.crossingsPerFrame(), 0.01);
        assertEquals(tone.frames() / 0.7, save(tone, EffectUtils.MODE_SPEEDDOWN).frames(), 1);

        Wav little = save(tone, EffectUtils.MODE_LITTLE);
        Wav bigMan = save(tone, EffectUtils.MODE_BIGMAN);
        assertEquals(tone.frames(), little.frames());
        assertEquals(tone.frames(), bigMan.frames());
        assertTrue(little.crossingsPerFrame() > 1.4 * tone.crossingsPerFrame());
        assertTrue(bigMan.crossingsPerFrame() < 0.85 * tone.crossingsPerFrame());
    }

    @Test
    public void roomsRepeatAndBandsCutTheirEdges() throws Exception {
        short[] click = new short[8000];
        click[0] = 16000;
        Wav echo = save(new Wav(1, 8000, click), EffectUtils.MODE_ECHO);
        assertTrue(echo.frames() > click.length);
        assertEquals(16000, echo.samples[0]);
        assertEquals(0, echo.samples[100]);
        assertEquals(8000, echo.samples[8000 * 350 / 1000]);
        assertEquals(3200, echo.samples[2 * 8000 * 350 / 1000]);

        Wav hum = Wav.tone(100, 16000, 0.5);
        Wav voice = Wav.tone(1000, 16000, 0.5);
        assertTrue(save(hum, EffectUtils.MODE_TELEPHONE).rms() < 0.1 * hum.rms());
        assertTrue(save(voice, EffectUtils.MODE_TELEPHONE).rms() > 0.8 * voice.rms());
    }

    @Test
    public void mySetsApplyTheValuesGivenLast() throws Exception {
        Wav tone = Wav.tone(440, 8000, 0.5);
        engine.getMySets(0, 0, 0, 0, 0, 0, -6.0206f, 0, 0, 0, 0, 0, 10, 1, 0, 0, 0, 0);
        Wav quieter = save(tone, EffectUtils.MODE_MYSETS);
        assertEquals(tone.frames(), quieter.frames());
        assertEquals(tone.rms() / 2, quieter.rms(), 2);

        // Louder than full scale: the limiter holds the peaks instead of letting them wrap.
        engine.getMySets(0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 10, 1, 0, 0, 0, 0);
        Wav louder = save(tone, EffectUtils.MODE_MYSETS);
        assertTrue(louder.rms() > 1.5 * tone.rms());
        for (int i = 0; i < tone.samples.length; i++) {
            assertTrue(tone.samples[i] == 0 || louder.samples[i] == 0 || (tone.samples[i] > 0) == (louder.samples[i] > 0));
        }
    }
}
