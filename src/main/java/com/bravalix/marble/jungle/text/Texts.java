/*
 * Holds the menu texts: the coin shop products, loading tips, shop item names and descriptions
 * with their placeholders, and the lock, purchase and lobby chat messages. The arrays are parallel
 * to indexes used elsewhere, so an entry's position is part of its meaning.
 */
package com.bravalix.marble.jungle.text;

/**
 * Menu texts (Screen). In itemNames "#" is replaced by the count held; in itemDescriptions "###"
 * by the upgrade's current value; in levelBoughtFormat "*" by the price.
 */
public class Texts
{
	/** Coin packs of the product list, one per PlatformBridge.buy index. */
	public static String[] productNames = {"Coin pouch", "Coin bag", "Coin pot", "Coin chest", "Coin hoard", "Treasure"};
	/**
	 * Same order and length as productNames; entry i describes pack i.
	 */
	public static String[] productDetails = {"1,000 coins", "2,500 coins", "6,000 coins", "13,000 coins", "30,000 coins",
			"70,000 coins"};
	public static String priceLabel = "BUY";
	/**
	 * A loose list of tips with no index tied to other data.
	 */
	public static String[] tips = {"Tip: tap the frog to swap balls.", "Tip: gaps that close can set off combos.",
			"Tip: win levels to earn coins.", "Tip: three stars open timed mode."};
	/** Shop types 0-5 are consumables, 6-15 upgrades. */
	public static String[] itemNames = {"Speed mix x#", "Magic aim x#", "Triple fire x#", "Power shot x#", "Rewind x#",
			"Freeze x#", "Lucky star", "Combo master", "Sharp eye", "Bonus ball 1", "Bonus ball 2", "Bonus ball 3",
			"Bonus ball 4", "Bonus ball 5", "Treasure hunter", "Steady hand"};
	/**
	 * Parallel to itemNames by shop type, 16 entries each; the "###" entries belong to the
	 * upgrades, types 6 to 15.
	 */
	public static String[] itemDescriptions = {"Mixes the speed of every ball.", "Turns three balls into specials.",
			"Your next three shots blast.", "Your next shot is a power shot.", "Rolls the chains back.",
			"Stops the chains for a while.", "Lucky bonus ###", "Combo bonus ###", "Aim bonus ###", "Bonus ball chance ###",
			"Bonus ball chance ###", "Bonus ball chance ###", "Bonus ball chance ###", "Bonus ball chance ###",
			"Treasure bonus ###", "Steady bonus ###"};
	public static String maxLevelLabel = "MAX";
	public static String shopDialogMessage = "Not enough coins. Get more coins?";
	/**
	 * Same wording and "*" placeholder as Strings.unlockMessage.
	 */
	public static String levelBoughtFormat = "Level bought for * coins.";
	public static String notEnoughGold = "Not enough coins for this level.";
	public static String modeLockedMessage = "Win this level in normal mode first.";
	public static String lockedMessage = "This level is locked.";
	public static String chatToggledOnText = "Chat muted.";
	public static String chatToggledOffText = "Chat on.";
	public static String chatIntro1 = "Welcome to the lobby.";
	public static String chatIntro2 = "Pick a level on the board.";
	public static String chatIntro3 = "Waiting for someone...";
	public static String chatIntro4 = "Be nice!";
}
