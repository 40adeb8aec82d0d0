/**
 * Reads single bytes and big-endian shorts from a byte array at an offset.
 */
public final class ByteReader
{

	public static final byte readByte(byte[] data, int offset)
	{
		return data[offset];
	}

	// Big-endian 16-bit value.
	public static final short readShort(byte[] data, int offset)
	{
		return (short) ((255 & data[offset + 0]) << 8 | 255 & data[offset + 1]);
	}
}
