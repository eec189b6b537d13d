/*
 * Unchecked exception with constructors for a message, a cause, or both, so callers need not
 * declare it.
 */
package app.net;

public class EngineException extends java.lang.RuntimeException
{

	public EngineException(String msg, Throwable cause)
	{
		super(msg, cause);
		
	}

	public EngineException(String msg)
	{
		super(msg);
		
	}

	public EngineException(Throwable cause)
	{
		super(cause);
		
	}

	private static final long serialVersionUID = -4738336175050337570L;

}
