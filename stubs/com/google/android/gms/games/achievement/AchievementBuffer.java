// Stand-in for Google Play Games services: the achievements that a load answered.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
	private List<AchievementEntity> entries;

	AchievementBuffer(List<AchievementEntity> entries)
	{
		this.entries = entries;
	}

	public int getCount()
	{
		return entries.size();
	}

	public AchievementEntity get(int i)
	{
		return entries.get(i);
	}

	public boolean isClosed()
	{
		return entries == null;
	}

	public void release()
	{
		entries = null;
	}

	public void close()
	{
		release();
	}
}
