/*
 * Stands in for the MIDI helper of the old accessibility utilities (an outside library with no
 * Maven artifact, obfuscated name): builds a one-track standard MIDI file that plays a scale, and
 * writes it to a file that a media player can open.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class h_2 {

    /** Scale types, given as the tone argument. */
    private static final int SCALE_MAJOR = 0;
    private static final int SCALE_MINOR = 1;
    private static final int SCALE_PENTATONIC = 2;

    /** Steps from the root note, up to and including the octave above it. */
    private static final int[][] SCALE_STEPS = {
            {0, 2, 4, 5, 7, 9, 11, 12},
            {0, 2, 3, 5, 7, 8, 10, 12},
            {0, 2, 4, 7, 9, 12},
    };

    /** Ticks per quarter note. */
    private static final int TICKS_PER_QUARTER = 480;

    private static final int NOTE_VELOCITY = 100;

    private h_2() {
    }

    /**
     * A MIDI file, one byte per element, that plays a rising scale.
     *
     * @param key the root note within the octave, 0 (C) to 11 (B)
     * @param oct the octave of the root note; octave 4 puts C on middle C (note 60)
     * @param tone the scale: 0 major, 1 natural minor, 2 pentatonic
     * @param seg1Dur how long the whole scale lasts, in milliseconds
     * @param tempo beats per minute
     * @param seg1Ins the General MIDI program (instrument), 0 to 127
     * @return the file's bytes, or null when an argument is out of range
     */
    public static int[] a(int key, int oct, int tone, int seg1Dur, int tempo, int seg1Ins) {
        if (key < 0 || key > 11 || tone < SCALE_MAJOR || tone > SCALE_PENTATONIC
                || seg1Dur <= 0 || tempo <= 0 || seg1Ins < 0 || seg1Ins > 127) {
            return null;
        }

        final int[] steps = SCALE_STEPS[tone];
        final int root = 12 * (oct + 1) + key;
        if (root < 0 || root + steps[steps.length - 1] > 127) {
            return null;
        }

        // Milliseconds to ticks: one quarter note lasts 60000 / tempo ms.
        final long totalTicks = (long) seg1Dur * TICKS_PER_QUARTER * tempo / 60000L;
        final int noteTicks = (int) Math.max(1, totalTicks / steps.length);
        final int microsPerQuarter = 60000000 / tempo;

        final ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Tempo.
        writeVarLength(track, 0);
        track.write(0xFF);
        track.write(0x51);
        track.write(0x03);
        track.write((microsPerQuarter >> 16) & 0xFF);
        track.write((microsPerQuarter >> 8) & 0xFF);
        track.write(microsPerQuarter & 0xFF);
        // Instrument on channel 0.
        writeVarLength(track, 0);
        track.write(0xC0);
        track.write(seg1Ins);
        // Each note starts when the previous one ends.
        for (int step : steps) {
            final int note = root + step;
            writeVarLength(track, 0);
            track.write(0x90);
            track.write(note);
            track.write(NOTE_VELOCITY);
            writeVarLength(track, noteTicks);
            track.write(0x80);
            track.write(note);
            track.write(0);
        }
        // End of track.
        writeVarLength(track, 0);
        track.write(0xFF);
        track.write(0x2F);
        track.write(0x00);

        final byte[] trackBytes = track.toByteArray();
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Header: format 0, one track.
        writeAscii(file, "MThd");
        writeInt(file, 6);
        writeShort(file, 0);
        writeShort(file, 1);
        writeShort(file, TICKS_PER_QUARTER);
        writeAscii(file, "MTrk");
        writeInt(file, trackBytes.length);
        file.write(trackBytes, 0, trackBytes.length);

        final byte[] bytes = file.toByteArray();
        final int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] & 0xFF;
        }
        return result;
    }

    /**
     * Writes the bytes (one per element) to a new file in the cache directory. Returns the file,
     * or null when it could not be written.
     */
    public static File a(Context context, int[] midiBytes) {
        if (context == null || midiBytes == null) {
            return null;
        }

        final byte[] bytes = new byte[midiBytes.length];
        for (int i = 0; i < midiBytes.length; i++) {
            bytes[i] = (byte) midiBytes[i];
        }

        File file = null;
        FileOutputStream output = null;
        try {
            file = File.createTempFile("scale", ".mid", context.getCacheDir());
            output = new FileOutputStream(file);
            output.write(bytes);
            return file;
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // Nothing left to do.
                }
            }
        }
    }

    private static void writeVarLength(ByteArrayOutputStream out, int value) {
        int buffer = value & 0x7F;
        while ((value >>= 7) > 0) {
            buffer <<= 8;
            buffer |= 0x80 | (value & 0x7F);
        }
        while (true) {
            out.write(buffer & 0xFF);
            if ((buffer & 0x80) == 0) {
                break;
            }
            buffer >>= 8;
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >> 24) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
