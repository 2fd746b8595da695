// Stand-in for the game engine's Android runtime: the object that holds an extension in a frame.
package RunLoop;

import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CExtensionObject {
	private final CRunExtension ext;
	private final ArrayDeque<CValue> expParams = new ArrayDeque<>();
	// Codes of the events that fired, in order.
	public final List<Integer> firedEvents = new ArrayList<>();

	public CExtensionObject(CRunExtension ext)
	{
		this.ext = ext;
	}

	// The event fires when the extension's condition of that code is true.
	public void pushEvent(int code, int param)
	{
		if (ext.condition(code, new CCndExtension()))
			firedEvents.add(code);
	}

	// Evaluates expression num with the given parameters.
	public CValue expression(int num, int... params)
	{
		expParams.clear();
		for (int p : params)
			expParams.add(new CValue(p));
		return ext.expression(num);
	}

	public CValue getExpParam()
	{
		return expParams.poll();
	}
}
