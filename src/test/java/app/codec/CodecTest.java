package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {

    @Test
    public void varIntPutsMostSignificantGroupFirstWithContinuationFlags() {
        assertArrayEquals(new byte[]{0}, new VarInt(0).getBytes());
        assertArrayEquals(new byte[]{0x7F}, new VarInt(127).getBytes());
        assertArrayEquals(new byte[]{(byte) 0x82, 0x2C}, new VarInt(300).getBytes());
        VarInt v = new VarInt(1);
        v.setValue(16384);
        assertEquals(3, v.getLength());
        assertEquals("81 80 00  (16384)", v.toString());
    }

    @Test
    public void intToBytesIsBigEndianRightAlignedAndDropsHighBytes() {
        assertArrayEquals(new byte[]{0, 0, 0x12, 0x34}, ByteUtil.intToBytes(0x1234, 4));
        assertArrayEquals(new byte[]{0x34}, ByteUtil.intToBytes(0x1234, 1));
        assertEquals("0A FF ", ByteUtil.toHex(new byte[]{0x0A, (byte) 0xFF}));
    }
}
