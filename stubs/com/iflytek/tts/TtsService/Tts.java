/*
 * Stands in for the native bridge of a vendor speech engine (not served by any registry). The
 * vendor's native library and licence are not part of this build, so its flag and key calls
 * answer as an unlicensed engine does: it reports the evaluation version, holds no keys and
 * encodes nothing. The audio calls pass the PCM on to the synthesis callback as it is, at the
 * speed it was synthesized at (the time-stretching lived in the native library).
 */
package com.iflytek.tts.TtsService;

import android.content.Context;

import com.elvator.phoneapp.speakmanager.SynthesisCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Tts {

    private static final Tts INSTANCE = new Tts();

    /** Bytes handed to a callback at once when it gives no size of its own. */
    private static final int DEFAULT_CHUNK_BYTES = 8192;

    private Tts() {
    }

    public static Tts getTtsService() {
        return INSTANCE;
    }

    /** Gets the engine ready to speak. The stand-in needs nothing, so it is always ready. */
    public boolean prepareSpeak(Context context) {
        return true;
    }

    /** Whether this is the evaluation (unlicensed) version. It always is. */
    public static boolean Dm_c() {
        return true;
    }

    /** Runs a vendor device command; 1 when it ran. An unlicensed engine runs none. */
    public static int Dm_s(Context context) {
        return 0;
    }

    /** The licence state of a speech engine. An unlicensed engine has none: 0. */
    public static int Dm_j(int engine) {
        return 0;
    }

    /** The cloud service key pair. An unlicensed engine holds no keys: empty. */
    public static String Dm_z() {
        return "";
    }

    /** Encodes device ids for storage. An unlicensed engine encodes nothing: empty. */
    public static String Dm_v(Context context, String plain) {
        return "";
    }

    /** Decodes device ids from storage. An unlicensed engine decodes nothing: empty. */
    public static String Dm_w(Context context, String encoded) {
        return "";
    }

    /**
     * Passes length bytes of 16-bit PCM to the callback, in pieces no larger than it takes. A
     * null buffer marks the end of the stream; nothing is held back, so there is nothing to flush.
     */
    public static void Dmsns(SynthesisCallback callback, byte[] buffer, int length, float speed,
            int sampleRateInHz, int audioFormat, int channelCount) {
        feed(callback, buffer, 0, length);
    }

    /** Dmsns for speech spoken on behalf of another app. */
    public static void Dmsns1(SynthesisCallback callback, byte[] buffer, int length, float speed,
            int sampleRateInHz, int audioFormat, int channelCount) {
        feed(callback, buffer, 0, length);
    }

    /**
     * Passes the audio of a file written by a speech engine (a WAV file, or bare PCM) to the
     * callback. Returns 0 when the file was read through, -1 when it could not be read.
     */
    public static int Dm_sn(String path, SynthesisCallback callback, float speed,
            int sampleRateInHz, int audioFormat, int channelCount) {
        if (path == null || callback == null) {
            return -1;
        }

        final File file = new File(path);
        final byte[] data = new byte[(int) file.length()];
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                final int count = input.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            final int start = pcmStart(data, read);
            final int end = pcmEnd(data, read, start);
            feed(callback, data, start, end - start);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // Nothing left to do.
                }
            }
        }
    }

    private static void feed(SynthesisCallback callback, byte[] buffer, int offset, int length) {
        if (callback == null || buffer == null || length <= 0) {
            return;
        }
        int chunk = callback.getMaxBufferSize();
        if (chunk <= 0) {
            chunk = DEFAULT_CHUNK_BYTES;
        }
        final int end = Math.min(offset + length, buffer.length);
        for (int position = offset; position < end; position += chunk) {
            callback.audioAvailable(buffer, position, Math.min(chunk, end - position));
        }
    }

    /** Where the samples start: after the header of a RIFF/WAVE file, else at 0. */
    private static int pcmStart(byte[] data, int length) {
        if (length < 12 || !ascii(data, 0, "RIFF") || !ascii(data, 8, "WAVE")) {
            return 0;
        }
        int position = 12;
        while (position + 8 <= length) {
            final int chunkSize = littleEndianInt(data, position + 4);
            if (ascii(data, position, "data")) {
                return position + 8;
            }
            if (chunkSize < 0) {
                break;
            }
            // Chunks are padded to an even size.
            position += 8 + chunkSize + (chunkSize & 1);
        }
        return length;
    }

    /** Where the samples end: the data chunk's own size when it fits, else the end of the file. */
    private static int pcmEnd(byte[] data, int length, int start) {
        if (start >= 8 && ascii(data, start - 8, "data")) {
            final int size = littleEndianInt(data, start - 4);
            if (size >= 0 && start + size <= length) {
                return start + size;
            }
        }
        return length;
    }

    private static boolean ascii(byte[] data, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            if (data[offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int littleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
