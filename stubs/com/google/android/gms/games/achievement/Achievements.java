// Stand-in for Google Play Games services: one game's achievements, kept in memory, with the
// service's rules.
package com.google.android.gms.games.achievement;

import static com.google.android.gms.games.achievement.Achievement.*;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Achievements {
	static final int UNLOCK_FAILURE = 3000, UNKNOWN = 3001, NOT_INCREMENTAL = 3002, UNLOCKED = 3003;

	public interface UpdateAchievementResult {
		Status getStatus();
		String getAchievementId();
	}

	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();
	}

	private final List<AchievementEntity> achievements = new ArrayList<>();

	// Defines one of the game's achievements, as the game's console would; defining an id again
	// starts it afresh in its place.
	public void define(String id, String name, String description, int type, int totalSteps,
			long xpValue, String unlockedImageUrl, String revealedImageUrl, boolean hidden)
	{
		AchievementEntity a = new AchievementEntity();
		a.id = id;
		a.name = name;
		a.description = description;
		a.type = type;
		a.totalSteps = totalSteps;
		a.xpValue = xpValue;
		a.unlockedImageUrl = unlockedImageUrl;
		a.revealedImageUrl = revealedImageUrl;
		a.state = hidden ? STATE_HIDDEN : STATE_REVEALED;
		AchievementEntity old = find(id);
		if (old == null)
			achievements.add(a);
		else
			achievements.set(achievements.indexOf(old), a);
	}

	/**
	 * Every method here ignores the client, so calls succeed while it is disconnected, unlike Play
	 * Games, which requires a connected client. load also ignores forceReload and always answers a
	 * fresh copy of the in-memory list.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final List<AchievementEntity> copy = new ArrayList<>();
		for (AchievementEntity a : achievements)
			copy.add(new AchievementEntity(a));
		final AchievementBuffer buffer = new AchievementBuffer(copy);
		return new PendingResult<LoadAchievementsResult>(() -> buffer);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		AchievementEntity a = find(id);
		int status;
		if (a == null)
			status = UNKNOWN;
		else if (a.type == TYPE_INCREMENTAL)
			status = UNLOCK_FAILURE;
		else {
			a.state = STATE_UNLOCKED;
			a.lastUpdatedTimestamp = System.currentTimeMillis();
			status = 0;
		}
		return updateResult(id, status);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
	{
		AchievementEntity a = find(id);
		int status;
		if (a == null)
			status = UNKNOWN;
		else if (a.type != TYPE_INCREMENTAL)
			status = NOT_INCREMENTAL;
		else if (a.state == STATE_UNLOCKED)
			status = UNLOCKED;
		else {
			a.currentSteps = Math.min(a.currentSteps + numSteps, a.totalSteps);
			a.lastUpdatedTimestamp = System.currentTimeMillis();
			status = 0;
			if (a.currentSteps == a.totalSteps) {
				a.state = STATE_UNLOCKED;
				status = UNLOCKED;
			}
		}
		return updateResult(id, status);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	private AchievementEntity find(String id)
	{
		for (AchievementEntity a : achievements)
			if (a.id.equals(id))
				return a;
		return null;
	}

	private static PendingResult<UpdateAchievementResult> updateResult(final String id, int statusCode)
	{
		final Status status = new Status(statusCode);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			@Override public Status getStatus() { return status; }
			@Override public String getAchievementId() { return id; }
		});
	}
}
