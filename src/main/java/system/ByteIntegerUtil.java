package system;

/**
 * the radix of integer is assumed to be 10
 *
 * <h2>big-endian</h2>
 * the most significant byte will be put in the lowest address of memory
 */
public class ByteIntegerUtil {

    /** 0x0 - 0xFF to 0 - 255*/
    public static int byte2Int(byte b) {
        // Masking undoes sign extension: (byte) 0xF0 is -16 and becomes 240.
        return b & 0xFF;
    }

    /** assume byte j and j+1 as the range of integer 0x0 - 0xFFFF*/
    public static int byte2Int2(byte[] bytes, int j) {
        return ((bytes[j] & 0xFF) << 8) | (bytes[j+1] & 0xFF);
    }

    /** assume byte j to j+3 as the range of integer 0x0 - 0xFFFFFFFF*/
    public static int byte2Int4(byte[] bytes, int j) {
        // A first byte of 0x80 or more gives a negative int: FF FF FF FF reads as -1.
        return ((bytes[j] & 0xFF) << 24) | ((bytes[j+1] & 0xFF) << 16) | ((bytes[j+2] & 0xFF) << 8) | (bytes[j+3] & 0xFF);
    }

    /** assume byte j and j+1 are put the big-endian sequences */
    public static void int2Byte2(int i, byte[] bytes, int j) {
        // Bits above the low 16 are dropped: 0x12345 writes 0x23, 0x45.
        bytes[j]   = (byte) (i >> 8);
        bytes[j+1] = (byte) (i);
    }

    /** assume byte j to j+3 are put the big-endian sequences*/
    public static void int2Byte4(int i, byte[] bytes, int j) {
        bytes[j]   = (byte) (i >> 24);
        bytes[j+1] = (byte) (i >> 16);
        bytes[j+2] = (byte) (i >> 8);
        bytes[j+3] = (byte) (i);
    }

    /** integer to byte */
    public static byte int2Byte(int i) {
        return (byte) i;
    }
}
