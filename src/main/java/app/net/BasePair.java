/*
 * Abstract subtype of Base that adds nothing beyond passing start and end positions up.
 */
package app.net;

@SuppressWarnings("unused")
public abstract class BasePair extends Base
{
	public BasePair(Position startIn, Position endIn)
	{
		super(startIn, endIn);
	}
}
