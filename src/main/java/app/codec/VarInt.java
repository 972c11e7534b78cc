/*
 * Holds an int together with its variable-length byte encoding, which encode recomputes each time
 * setValue runs, so getBytes and getLength always match the last value set.
 */
package app.codec;

public class VarInt {
    private int value;
    private byte[] bytes;
    private int length;

    // 7-bit groups, most significant group first; all but the last byte carry the 0x80 flag
    private void encode() {
        int input = value;
        // Zero needs its own branch because the loop below would produce no groups for it.
        if (input == 0) {
            bytes = new byte[1];
            bytes[0] = 0;
            length = 1;
            return;
        }

        length = 0;
        int[] buffer = new int[4];
        // Collects at most four 7-bit groups, least significant first; for 300 this gives buffer
        // {0x2C, 0x02}, which becomes bytes {0x82, 0x2C} after flagging and reversal.
        while (length < 4 && input > 0) {
            buffer[length++] = (input & 0x7F);
            input >>= 7;
        }

        for (int i = 1; i < length; i++) {
            int tmp = buffer[i];
            buffer[i] = tmp | 0x80;
        }

        bytes = new byte[length];
        for( int i=0; i<length; i++ ) {
            bytes[i] = (byte)buffer[length-i-1];
        }
    }

    public VarInt(int value) {
        setValue(value);
    }

    public int getLength() {
        return length;
    }

    public void setValue(int value) {
        this.value = value;
        encode();
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return ByteUtil.toHex(bytes) + " (" + value + ")";
    }

}
