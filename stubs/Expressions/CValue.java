// Stand-in for the game engine's Android runtime: an expression's value, an int or a string.
package Expressions;

public class CValue {
	private int intValue;
	private String stringValue;

	public CValue() { }

	public CValue(int value)
	{
		intValue = value;
	}

	public void forceInt(int value)
	{
		intValue = value;
		stringValue = null;
	}

	public void forceString(String value)
	{
		intValue = 0;
		stringValue = value;
	}

	public int getInt()
	{
		return intValue;
	}

	// Null when the value is an int.
	public String getString()
	{
		return stringValue;
	}

	@Override
	public String toString()
	{
		return stringValue != null ? "\"" + stringValue + "\"" : String.valueOf(intValue);
	}
}
