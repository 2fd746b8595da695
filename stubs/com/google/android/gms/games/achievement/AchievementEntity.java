// Stand-in for Google Play Games services: one achievement as the service holds it.
package com.google.android.gms.games.achievement;

public class AchievementEntity {
	String id, name, description, unlockedImageUrl, revealedImageUrl;
	int state, type, currentSteps, totalSteps;
	long xpValue, lastUpdatedTimestamp;

	AchievementEntity() { }

	public AchievementEntity(AchievementEntity other)
	{
		id = other.id;
		name = other.name;
		description = other.description;
		unlockedImageUrl = other.unlockedImageUrl;
		revealedImageUrl = other.revealedImageUrl;
		state = other.state;
		type = other.type;
		currentSteps = other.currentSteps;
		totalSteps = other.totalSteps;
		xpValue = other.xpValue;
		lastUpdatedTimestamp = other.lastUpdatedTimestamp;
	}

	public String getAchievementId() { return id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getUnlockedImageUrl() { return unlockedImageUrl; }
	public String getRevealedImageUrl() { return revealedImageUrl; }
	public int getState() { return state; }
	public int getType() { return type; }
	public int getCurrentSteps() { return currentSteps; }
	public int getTotalSteps() { return totalSteps; }
	/**
	 * Plain String.valueOf here, unlike Play Games, which formats the steps for the user's locale.
	 */
	public String getFormattedCurrentSteps() { return String.valueOf(currentSteps); }
	public String getFormattedTotalSteps() { return String.valueOf(totalSteps); }
	public long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
	public long getXpValue() { return xpValue; }
}
