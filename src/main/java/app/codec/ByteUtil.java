/*
 * Formats bytes as uppercase hexadecimal text, each byte followed by a space, and packs an int
 * into a fixed-size big-endian byte array.
 */
package app.codec;

public class ByteUtil {
    public static String toHex(byte b) {
        String result = "" + "0123456789ABCDEF".charAt((b & 0xF0) >> 4)
                + "0123456789ABCDEF".charAt(b & 0x0F);
        return result;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int i=0; i < bytes.length; i++)
            s.append(toHex(bytes[i])).append(" ");
        return s.toString();
    }

    /**
     * Fills from the last slot backward and stops once the shifted value reaches zero, so
     * intToBytes(0x1234, 4) gives {0, 0, 0x12, 0x34}; bytes beyond maxLength are dropped.
     */
    public static byte[] intToBytes(int value, int maxLength)  {
        byte[] result = new byte[maxLength];
        int[] values = new int[maxLength];

        for(int i =0; i < maxLength; i++) {
            values[i] = (value & 0xFF);
            result[maxLength-i-1] = (byte) values[i];
            value >>= 8;
            if (value == 0) break;
        }
        return result;
    }

}
