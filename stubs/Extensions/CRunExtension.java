// Stand-in for the game engine's Android runtime: the base class of every extension.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CExtensionObject;
import RunLoop.CRunHeader;
import Services.CBinaryFile;

import android.content.Intent;

public abstract class CRunExtension {
	public CExtensionObject ho;
	public CRunHeader rh;

	public int getNumberOfConditions() { return 0; }
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) { return false; }
	public void destroyRunObject(boolean bFast) { }
	public int handleRunObject() { return 0; }
	public void pauseRunObject() { }
	public void continueRunObject() { }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
	public boolean condition(int num, CCndExtension cnd) { return false; }
	public void action(int num, CActExtension act) { }
	public CValue expression(int num) { return null; }
}
