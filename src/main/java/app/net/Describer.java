/*
 * Builds one-line text messages about a subject by joining its name, its owner's type label and an
 * id, then framing them with fixed text pieces. Each piece comes from a private helper that
 * unpacks long constants through longsToBytes and keeps a set number of bytes.
 */
package app.net;

import java.util.Arrays;
import java.util.Collection;

@Deprecated
public interface Describer
{
	default String describe(Subject subject, Class<?> receivedClass, Object id, Object updated)
	{
		// Name, owner type label and id are joined with no separator; subject and its owner must be
		// non-null.
		String msg = new StringBuilder().append(subject.getName()).append(subject.getOwner().getType().label).append(id).toString();
		// receivedClass must be non-null, and only its simple name is shown.
		String result = describeHead() + receivedClass.getSimpleName() + classSeparator() + msg;
		// The separator and the class name of updated are added only when updated is non-null.
		return updated != null ? result + updatedSeparator() + updated.getClass().getSimpleName() : result;
	}

	default String describeAll(Subject subject, Class<?> receivedClass, Object id, Object updated, Collection<?> notReceived)
	{
		String msg = new StringBuilder().append(subject.getName()).append(subject.getOwner().getType().label).append(id).toString();
		// notReceived is appended through its toString, so a null collection prints as "null".
		return describeAllHead() + msg + collectionSeparator() + notReceived;
	}

	private static String updatedSeparator()
	{
		long[] vals = {-3116723880272051925L, -726933043571714965L, -4492218351648570301L, -4126866000556653214L, -5347729541801483993L};
		// Five longs give 40 bytes, of which copyOf keeps the first 33, decoded with the platform
		// default charset.
		byte[] bytes = Arrays.copyOf(longsToBytes(vals, -5347729541801484025L), 33);
		return new String(bytes, 0, 33);
	}

	private static String describeAllHead()
	{
		long[] vals = {-294521576205824012L, -8104079874333079166L};
		byte[] bytes = Arrays.copyOf(longsToBytes(vals, -8104079874333069662L), 10);
		return new String(bytes, 0, 10);
	}

	private static String collectionSeparator()
	{
		long[] vals = {-6093160308401361222L, -5818673887340646664L, -3940426984335143235L};
		byte[] bytes = Arrays.copyOf(longsToBytes(vals, -3940426984335143267L), 17);
		return new String(bytes, 0, 17);
	}

	private static String describeHead()
	{
		long[] vals = {-4451178640701684430L, -3927370278908556457L, -6449386048946447087L};
		byte[] bytes = Arrays.copyOf(longsToBytes(vals, -6458363078619955849L), 23);
		return new String(bytes, 0, 23);
	}

	private static String classSeparator()
	{
		long[] vals = {5140638946013057217L};
		byte[] bytes = Arrays.copyOf(longsToBytes(vals, 5140638946552836577L), 4);
		// One long gives 8 bytes, and only the first 4 are kept.
		return new String(bytes, 0, 4);
	}

	// XORs each long with the key and writes its bytes lowest first
	private static byte[] longsToBytes(long[] vals, long key)
	{
		byte[] result = new byte[vals.length * 8];
		for (int i = 0; i < vals.length; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// Byte j takes bits 8j to 8j+7 of the XOR result, so j = 1 takes bits 8 to 15.
				result[i * 8 + j] = (byte) ((vals[i] ^ key) >> j * 8 & 0xffL);
			}
		}
		return result;
	}

}
