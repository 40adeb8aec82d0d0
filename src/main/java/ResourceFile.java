import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The resource pack: an int count, then for each entry its UTF name, an int length and the bytes.
 */
public final class ResourceFile
{

	static Hashtable entries = new Hashtable();

	public static final void load(String path)
	{
		try {
			DataInputStream in = new DataInputStream(ResourceFile.class.getResourceAsStream(path));
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				entries.put(name, data);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An entry's bytes, or null where there is none.
	 */
	public static final byte[] readBytes(String name)
	{
		return (byte[]) entries.get(name);
	}
}
