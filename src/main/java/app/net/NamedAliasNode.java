/*
 * Event that carries a required name and reports EventType.Alias as its kind; the null-check
 * message is rebuilt from packed longs on each failure.
 */
package app.net;

public final class NamedAliasNode extends Event
{
	private final String name;
	
	public NamedAliasNode(String name, Position startIn, Position endIn)
	{
		super(startIn, endIn);
		// A null name fails after the super constructor has already run.
		if (name == null)
			throw new NullPointerException(decodeLabel());
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public EventType getKind()
	{
		return EventType.Alias;
	}
	
    private static String decodeLabel() {
        final byte[] data = longsToBytes(new long[]{-1798736289717659033L, -1074994949564968154L, -7754993308158445982L}, -7754993308158446074L);
        // Only the first 17 of the 24 bytes are used, read with the platform default charset.
        return new String(data, 0, 17);
    } private static byte[] longsToBytes(final long[] longs, final long key) {
        final byte[] data = new byte[longs.length * 8];
        for (int i = 0; i < longs.length; i++) {
            for (int j = 0; j < 8; j++)
                data[i * 8 + j] = (byte) ((longs[i] ^ key) >> (j * 8) & 0xFF);
        }
        return data;
    }
}
