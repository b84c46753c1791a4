/*
 * Holds the in-game labels and messages GameScreen shows, as public static fields so they can be
 * swapped at runtime.
 */
package com.bravalix.marble.jungle.text;

/**
 * In-game texts (GameScreen). In unlockMessage "*" is replaced by the price.
 */
public class Strings
{
	/**
	 * The multiplier labels end in a space because a count is appended after them.
	 */
	public static String singleLabel = "Single x ";
	public static String doubleLabel = "Double x ";
	public static String tripleLabel = "Triple x ";
	public static String totalLabel = "Total";
	/**
	 * Leading space because it follows a number.
	 */
	public static String pointsSuffix = " pts";
	public static String pointsLabel = "Score";
	/**
	 * Indexed by finishing place from 0, so only three places have labels.
	 */
	public static String[] rankLabels = {"1st", "2nd", "3rd"};
	public static String yourScoreLabel = "You";
	public static String playerLabel = "Opponent: ";
	public static String winTitle = "YOU WIN";
	public static String loseTitle = "YOU LOSE";
	public static String drawPathHint = "Draw a track for the balls.";
	public static String passTargetsHint = "The track must pass every target.";
	public static String lastLevelMessage = "That was the last level!";
	public static String notEnoughCoins = "Not enough coins for the next level.";
	public static String unlockMessage = "Level bought for * coins.";
}
