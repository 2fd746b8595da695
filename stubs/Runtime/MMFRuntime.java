// Stand-in for the game engine's Android runtime: the activity that runs the extensions.
package Runtime;

import Extensions.CRunExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MMFRuntime extends Activity {
	public static MMFRuntime inst;

	private final List<CRunExtension> extensions = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
	}

	// Runs an extension: it gets activity results and pause/resume from now on.
	public void addExtension(CRunExtension ext)
	{
		extensions.add(ext);
	}

	public int getStringResourceByName(String name)
	{
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (CRunExtension ext : extensions)
			ext.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (CRunExtension ext : extensions)
			ext.pauseRunObject();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (CRunExtension ext : extensions)
			ext.continueRunObject();
	}
}
