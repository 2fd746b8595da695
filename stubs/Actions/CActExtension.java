// Stand-in for the game engine's Android runtime: an action's parameters, as the host gives them.
package Actions;

import RunLoop.CRunHeader;

public class CActExtension {
	private final Object[] params;

	public CActExtension(Object... params)
	{
		this.params = params;
	}

	public String getParamExpString(CRunHeader rh, int n)
	{
		return (String) params[n];
	}

	public int getParamExpression(CRunHeader rh, int n)
	{
		return (Integer) params[n];
	}
}
