/*
 * Event holding a Tag, stored without a null check, that reports EventType.Tag as its kind.
 */
package app.net;

@SuppressWarnings("unused")
public final class TagNode extends Event
{
	private final Tag tag;
	
	public TagNode(Tag tag, Position startIn, Position endIn)
	{
		super(startIn, endIn);
		this.tag = tag;
	}
	
	public Tag getTag()
	{
		return tag;
	}
	
	@Override
	public EventType getKind()
	{
		return EventType.Tag;
	}
}
