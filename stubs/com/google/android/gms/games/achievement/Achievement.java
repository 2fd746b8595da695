// Stand-in for Google Play Games services: the states and types that an achievement takes.
package com.google.android.gms.games.achievement;

public interface Achievement {
	int STATE_UNLOCKED = 0, STATE_REVEALED = 1, STATE_HIDDEN = 2;
	int TYPE_STANDARD = 0, TYPE_INCREMENTAL = 1;
}
