/*
 * Holds the game's shared tuning tables, flags and asset list in static fields, plus one lazily
 * created session object that adds up the score of a round. addScore turns each removal into
 * points: chain hits (comboLevel 0) grow with the running chainCount, combos scale with the combo
 * level, a pending bonus doubles the amount, and in game mode 1 the multiplier fields scale it
 * once more. The amount is rounded down to a multiple of ten before it is added to totalScore.
 * Each scoring path also feeds energy through addEnergy, which only acts while Screen.chatOpen is
 * true and clamps at 100. resetChain, resetCombo and reset each clear a different set of counters.
 */
package com.bravalix.marble.jungle;

import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.effects.TextFactory;
import com.bravalix.marble.jungle.model.Coins;
import com.bravalix.marble.jungle.model.LevelProgress;

/**
 * The constructor is public, so more instances can exist besides the one getInstance returns, but
 * every instance shares the same static fields, energy among them.
 */
public class GameSession {
    /**
     * stageIds, scoreTable, bonusPercents, bonusBallChances and each row of upgradeCosts all hold 15
     * entries, so an index valid for one is valid for the others.
     */
    public static int[] stageIds = {24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38};
    public static int maxStageIndex = 40;
    public static float cellSize = 4.0f;
    public static boolean debugMode = false;
    /** Prop 0 gives every ball one of the first propColorCount palette colours. */
    public static int propColorCount = 4;
    public static boolean paused = false;
    public static boolean soundMuted = false;
    public static boolean musicEnabled = false;
    public static String saveKeyPrefix = "stri";
    public static boolean vibrateEnabled = true;
    /**
     * This value, slowZoneEnd, mediumZoneStart and dangerZoneStart are fractions set in rising
     * order: 0.15, 0.3, 0.7 and 0.9.
     */
    public static float normalZoneStart = 0.15f;
    public static int slowStartLength = 150;
    public static float slowZoneEnd = 0.3f;
    public static int[] scoreTable;
    public static int rowCount;
    public static int columnCount;
    public static int shopItemCount;
    /**
     * Set to 15 in the static block, the same as the length of each upgradeCosts row and of the
     * other 15-entry tables.
     */
    public static int upgradeLevelCount;
    public static int[] bonusPercents;
    public static int[] bonusBallChances;
    public static boolean hardMode = false;
    public static float mediumZoneStart;
    public static int maxBalls;
    public static boolean debugKeys;
    public static float dangerZoneStart;
    public static boolean godMode = false;
    public static int selectedIndex;
    public static int screenHeight;
    /**
     * Points per unit of basePoints in addScore; the constructor and reset both set it to 100.
     */
    public int baseScore;
    public int pendingPenalty;
    /**
     * Factor that scales points in game mode 1. resetChain and reset put it back to 1.0.
     */
    public float multiplier;
    /**
     * Added to multiplier in game mode 1, but only while the singleton's powerLevel is not 0. Only
     * reset and the constructor clear it.
     */
    public float bonusMultiplier;
    /**
     * Count of chain hits since the last resetChain, resetCombo or reset. addScore reads it before
     * incrementing, so the first hit of a chain gets no extra points.
     */
    public int chainCount;
    public int comboCount;
    /**
     * Highest chainCount reached since the last reset; resetChain and resetCombo leave it alone.
     */
    public int maxChain;
    /**
     * Highest combo level scored since the last reset.
     */
    public int maxComboLevel;
    /**
     * addScore reads this from getInstance(), not from this, so on any other instance the
     * singleton's value decides whether bonusMultiplier counts.
     */
    public int powerLevel;
    /**
     * Grows only by amounts already rounded down to a multiple of ten, so it stays a multiple of
     * ten while addRoundedScore is the only code that changes it.
     */
    public int totalScore;
    /**
     * The constructor sets this per instance to 640, while screenHeight is a static 320.
     */
    public int screenWidth;
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static GameSession instance;
    /**
     * Static, so it is shared by every instance. addEnergy clamps it at 100 and reset sets it to
     * 0.
     */
    public static int energy;
    /**
     * cellFlags and cellOwners hold 324 entries, three times the 108 of cellTypes and cellStates.
     */
    public static int[] cellFlags;
    public static int[] cellTypes;
    /**
     * chapterPrices (per chapter) and bonusValues (per consumable) both have six entries.
     */
    public static final int[] chapterPrices = new int[]{300, 300, 500, 500, 700, 700};
    /**
     * Only reset changes it here, setting it to 0 along with energy.
     */
    public static int energyBase;
    public static int[] cellOwners;
    public static int[] cellStates;
    /**
     * The static block allocates 24 slots that all start null. getUpgradeLevel dereferences a slot
     * whenever Screen.chatOpen is false, so that slot must be filled before the call.
     */
    public static Coins[] tileBlocks;
    public static int startDay;
    public static int lastRateDay;
    // asset path paired with the name of its packed file
    public static String[][] assetPaths;
    /**
     * Ten rows of 15 prices, each row rising by 200 per level. Rows 6 and 8 start at 800 and end
     * at 3600; the rest start at 400 and end at 3200. For example, row 0 at index 3 costs 400 + 3
     * * 200 = 1000.
     */
    public static int[][] upgradeCosts;
    /**
     * Declared final with no value here, so the static block must assign it exactly once. final
     * fixes only the array reference; its entries can still be overwritten.
     */
    public static final int[] bonusValues;
    /**
     * Same length as tileBlocks, 24, and its entries also start null.
     */
    public static Coins[] tileBlockCache;
    public static int maxCombo;
    /** Upgrades sold on shop pages 2 and 3, tileBlocks[0..7]. */
    public static int upgradeCount = 8;
    /** Stars earned in the current round. */
    public static int currentStars;
    /** Race progress (0..100) of this player and of the opponent in a multiplayer match. */
    public static int playerProgress, opponentProgress;
    /** Distance from the frog within which a released tap swaps the balls instead of shooting. */
    public static float aimRadius = 40;
    public static boolean adsRemoved;
    /** Removals of one, two and three groups by one shot in this round, and the opponent's. */
    public int singleHits, doubleHits, tripleHits;
    public int opponentSingleHits, opponentDoubleHits, opponentTripleHits;
    /** Second HUD bar: progress out of progressMax (never 0). */
    public int progress, progressMax = 100;
    public int lastBlock;
    public int blockIndex;
    public int bonusValue;
    /**
     * One-shot flag set by setBonusPending. The next addScore call doubles its points, gives 2
     * energy and clears the flag, so only one scoring call benefits.
     */
    public boolean bonusPending;

    static {
        // scoreTable and bonusBallChances hold the same values, 12 to 40 by 2, but they are
        // separate arrays, so changing one leaves the other as it was.
        scoreTable = new int[]{12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
        // rowCount times columnCount is 77 cells, which matches none of the cell array lengths,
        // 324 and 108.
        rowCount = 7;
        columnCount = 11;
        shopItemCount = 16;
        upgradeLevelCount = 15;
        // Percents rise by 5 per step, from 5 at index 0 to 75 at index 14.
        bonusPercents = new int[]{5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75};
        bonusBallChances = new int[]{12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
        mediumZoneStart = 0.7f;
        maxBalls = 120;
        // Starts true even though debugMode starts false; they are separate flags.
        debugKeys = true;
        dangerZoneStart = 0.9f;
        selectedIndex = 0;
        screenHeight = 320;
        // Java fills new int arrays with zeros, so every cell flag, type, owner and state starts
        // at 0.
        cellFlags = new int[324];
        cellTypes = new int[108];
        cellOwners = new int[324];
        cellStates = new int[108];
        // Only the array is created here; every Coins slot stays null until filled.
        tileBlocks = new Coins[24];
        // Each row pairs an asset path with a second string. In the sound rows the second string
        // keeps the .ogg ending, and the last row repeats its path unchanged.
        assetPaths = new String[][]{{"jungle/temple/add/fog.png", "pmeslfpwkk"}, {"jungle/temple/add/fog01.png", "uk4jr2o2ru"}, {"jungle/temple/add/fog02.png", "xpnjvt0o60"}, {"jungle/temple/add/leaf.png", "emoydelso9"}, {"jungle/temple/add/leaf1.png", "6iw06ykqqp"}, {"jungle/temple/add/load1.png", "3snsdmlxz2"}, {"jungle/temple/add/load2.png", "ct5zobdrbe"}, {"jungle/temple/add/rain.png", "0gv5vm6kj4"}, {"jungle/temple/add/snow.png", "x0z3k3a7jh"}, {"jungle/temple/add/snow1.png", "ixe97eq1f7"}, {"jungle/temple/add/sun.png", "m4zjl8lpvn"},
                {"jungle/temple/font/font.fnt", "qwxvzfkpaj"}, {"jungle/temple/font/font.png", "u69a5lwrg4"}, {"jungle/temple/font/font1.fnt", "v0tw74r2ij"}, {"jungle/temple/font/font1.png", "nt2lyk2dvd"}, {"jungle/temple/font/font_bold.fnt", "e0mbqfmrow"}, {"jungle/temple/font/font_bold.png", "hsxy5lh34p"}, {"jungle/temple/font/font_italic.fnt", "boum96659x"}, {"jungle/temple/font/font_italic.png", "ejudcngicu"},
                {"jungle/temple/levels/lev00.bin", "vgf3u93v6c"}, {"jungle/temple/levels/lev01.bin", "llccv2at8t"}, {"jungle/temple/levels/lev02.bin", "q4b42x08nc"}, {"jungle/temple/levels/lev03.bin", "txu3efuv2h"}, {"jungle/temple/levels/lev04.bin", "qal8cpvn07"}, {"jungle/temple/levels/lev05.bin", "edg727r0za"}, {"jungle/temple/levels/lev06.bin", "y1ucwh74v0"}, {"jungle/temple/levels/lev07.bin", "c7gnbb3sbr"}, {"jungle/temple/levels/lev08.bin", "gqdpfi1sqm"}, {"jungle/temple/levels/lev09.bin", "b9o4komuw7"},
                {"jungle/temple/levels/lev10.bin", "34agdx9lzc"}, {"jungle/temple/levels/lev11.bin", "ibw4436vqv"}, {"jungle/temple/levels/lev12.bin", "3baloqk2c8"}, {"jungle/temple/levels/lev13.bin", "4qs7qt4aoy"}, {"jungle/temple/levels/lev14.bin", "a2kzyi6h8a"}, {"jungle/temple/levels/lev15.bin", "0rzv86l1hc"}, {"jungle/temple/levels/lev16.bin", "jr3drjp73n"}, {"jungle/temple/levels/lev17.bin", "0wadjcy554"}, {"jungle/temple/levels/lev18.bin", "euz5pyx9bd"}, {"jungle/temple/levels/lev19.bin", "sakf5st8ru"},
                {"jungle/temple/levels/lev20.bin", "ebz0qq0fo8"}, {"jungle/temple/levels/lev21.bin", "3n5gygokxl"}, {"jungle/temple/levels/lev22.bin", "d20daiu5ab"}, {"jungle/temple/levels/lev23.bin", "yebvwjn27z"}, {"jungle/temple/levels/lev24.bin", "ursqujot6n"}, {"jungle/temple/levels/lev25.bin", "9jce9qavuh"}, {"jungle/temple/levels/lev26.bin", "gvoirymmde"}, {"jungle/temple/levels/lev27.bin", "iowgtfw9g9"}, {"jungle/temple/levels/lev28.bin", "gcom3ry319"}, {"jungle/temple/levels/lev29.bin", "12gho5rbm0"},
                {"jungle/temple/levels/lev30.bin", "p391mttsvl"}, {"jungle/temple/levels/lev31.bin", "nsdwmxz2wd"}, {"jungle/temple/levels/lev32.bin", "i5tqiwpjs1"}, {"jungle/temple/levels/lev33.bin", "xxofydmwjv"}, {"jungle/temple/levels/lev34.bin", "36nfd0ljze"}, {"jungle/temple/levels/lev35.bin", "8b9gjt90fm"}, {"jungle/temple/levels/lev36.bin", "zkv9lzvo0g"}, {"jungle/temple/levels/lev37.bin", "qosidi4cbm"}, {"jungle/temple/levels/lev38.bin", "ac7oyti78l"}, {"jungle/temple/levels/lev39.bin", "cgpwbkb3l1"},
                {"jungle/temple/levels/lev40.bin", "l5r4uxex51"}, {"jungle/temple/levels/lev41.bin", "mk1fwrow9i"}, {"jungle/temple/levels/lev42.bin", "e6csp0axbf"}, {"jungle/temple/levels/lev43.bin", "wpbhhgk150"}, {"jungle/temple/levels/lev44.bin", "bkkvxzublg"}, {"jungle/temple/levels/lev45.bin", "f35i36fc1a"}, {"jungle/temple/levels/lev46.bin", "ddw3bu9uan"}, {"jungle/temple/levels/lev47.bin", "m5c8k9odko"}, {"jungle/temple/levels/lev48.bin", "x7hsxy5lh3"}, {"jungle/temple/levels/lev49.bin", "k7boum9665"},
                {"jungle/temple/levels/lev50.bin", "h8bgsaaleg"}, {"jungle/temple/levels/lev51.bin", "wdxih5wb5x"}, {"jungle/temple/levels/lev52.bin", "ema022kpyi"}, {"jungle/temple/levels/lev53.bin", "h3jv5vup31"}, {"jungle/temple/levels/lev54.bin", "pemqnv88mn"}, {"jungle/temple/levels/lev55.bin", "brey0w1djc"}, {"jungle/temple/levels/lev56.bin", "07860yuzk3"}, {"jungle/temple/levels/lev57.bin", "0knpj1k6ur"}, {"jungle/temple/levels/lev58.bin", "6jc7gnbb3s"}, {"jungle/temple/levels/lev59.bin", "l10j7i9btl"},
                {"jungle/temple/levels/lev60.bin", "1w97m2imks"}, {"jungle/temple/levels/lev61.bin", "7gvw307q2e"}, {"jungle/temple/levels/lev62.bin", "0mibx4437v"}, {"jungle/temple/levels/lev63.bin", "16qzyace9q"}, {"jungle/temple/levels/lev64.bin", "lg6tu0sv6c"}, {"jungle/temple/levels/lev65.bin", "y8zp9nn7t6"}, {"jungle/temple/levels/lev66.bin", "hk3kso1yet"}, {"jungle/temple/levels/lev67.bin", "rljr4dsjq7"}, {"jungle/temple/levels/lev68.bin", "cwyky391ms"}, {"jungle/temple/levels/lev69.bin", "edgx27r11b"},
                {"jungle/temple/levels/lev70.bin", "lnhy05tgiw"}, {"jungle/temple/levels/lev71.bin", "25ebz0qq0f"}, {"jungle/temple/levels/lev72.bin", "xhvgx0r0hd"}, {"jungle/temple/levels/lev73.bin", "xl2qx2z8it"}, {"jungle/temple/levels/lev74.bin", "jkr85opcgu"}, {"jungle/temple/levels/lev75.bin", "g0vrsrukot"}, {"jungle/temple/levels/lev76.bin", "exw924xeyj"}, {"jungle/temple/levels/lev77.bin", "4rjxqku2pp"}, {"jungle/temple/levels/lev78.bin", "nn7cl5i4kw"}, {"jungle/temple/levels/lev79.bin", "qigcpn3ry4"},
                {"jungle/temple/levels/lev80.bin", "0itu0agxk5"}, {"jungle/temple/levels/lev81.bin", "win17ykhhg"}, {"jungle/temple/levels/lev82.bin", "vlgl7pfqsu"}, {"jungle/temple/levels/lev83.bin", "6n8she7ke8"}, {"jungle/temple/levels/lev84.bin", "qymld4m2ak"}, {"jungle/temple/levels/lev85.bin", "jvlo7yws63"}, {"jungle/temple/levels/lev86.bin", "zevzx68hwx"}, {"jungle/temple/levels/lev87.bin", "pwscn1esog"}, {"jungle/temple/levels/lev88.bin", "ciihla6av5"}, {"jungle/temple/levels/lev89.bin", "lwy1vcmh7u"},
                {"jungle/temple/levels/lev90.bin", "8l69ip5d5v"}, {"jungle/temple/levels/lev91.bin", "ua0sgsil4l"}, {"jungle/temple/levels/lev92.bin", "3yb0o5lfck"}, {"jungle/temple/levels/lev93.bin", "is8y6lh34q"}, {"jungle/temple/levels/lev94.bin", "bfkdz6759o"}, {"jungle/temple/levels/lev95.bin", "ej5dcoqsm5"}, {"jungle/temple/levels/lev96.bin", "vqf35i36fc"}, {"jungle/temple/levels/lev97.bin", "aj22kqyiwh"}, {"jungle/temple/levels/lev98.bin", "jwew5zc1g6"},
                {"jungle/temple/particle/1.png", "kolt6fkls9"}, {"jungle/temple/particle/2-6.png", "qacy4gme1x"}, {"jungle/temple/particle/26-1.png", "870z49k33d"}, {"jungle/temple/particle/3.png", "npj1k75sky"}, {"jungle/temple/particle/AOEPower_1.pe", "d7gnbb33lr"}, {"jungle/temple/particle/AOEPower_Blue.png", "8q5q7jrjhd"}, {"jungle/temple/particle/BallBreak_1.pe", "b0pdlpmu78"}, {"jungle/temple/particle/BallBreak_PE.png", "vw4j7q2os6"}, {"jungle/temple/particle/BallPower_1.pe", "ibxuutwmhm"}, {"jungle/temple/particle/BallPower_PE.png", "tb2cfhbscy"},
                {"jungle/temple/particle/BecomeAOE_0.pe", "41t81u4azy"}, {"jungle/temple/particle/canpian.png", "zq9ox7u7wz"}, {"jungle/temple/particle/EFF_Demon_3.pe", "3uso2yetae"}, {"jungle/temple/particle/EFF_Dragon_Fire.pe", "jrt5ijqxte"}, {"jungle/temple/particle/EFF_Fire_1.pe", "an2ea4pvvu"}, {"jungle/temple/particle/EFF_Wood_1.pe", "f5z5pyy0bd"}, {"jungle/temple/particle/end.p", "hy05tgiwgj"}, {"jungle/temple/particle/fire.p", "el101rapo9"}, {"jungle/temple/particle/fire.png", "3e58p8fbom"}, {"jungle/temple/particle/knock.p", "n3jdbjv6kb"},
                {"jungle/temple/particle/p1.png", "r95oqcqu1s"}, {"jungle/temple/particle/par.p", "v2325kpufo"}, {"jungle/temple/particle/particle.png", "zadf0q2wl9"}, {"jungle/temple/particle/PE_BecomeAOE.png", "r6os2znwee"}, {"jungle/temple/particle/se.bin", "7cl5i5kxfx"}, {"jungle/temple/particle/se1.bin", "qmzn4rz419"}, {"jungle/temple/particle/se2.bin", "r389evrcdz"}, {"jungle/temple/particle/shui.png", "drwpb998a1"}, {"jungle/temple/res/Balls.bin", "qv7po1tvp7"}, {"jungle/temple/res/ballsprop2.png", "8sre7le9ho"},
                {"jungle/temple/res/balls_black.png", "yxpp8dm7j6"}, {"jungle/temple/res/balls_blue.png", "xaia95heuj"}, {"jungle/temple/res/balls_gold.png", "507eqq67dt"}, {"jungle/temple/res/balls_green.png", "7q2os6b5qm"}, {"jungle/temple/res/balls_props.png", "98a1v1l5u6"}, {"jungle/temple/res/balls_purple.png", "vxr9se41s7"}, {"jungle/temple/res/balls_red.png", "b6ema02rap"}, {"jungle/temple/res/balls_red1.png", "cm0lcewomi"}, {"jungle/temple/res/balls_red2.png", "kiyduyw57g"}, {"jungle/temple/res/balls_yellow.png", "st184nybp4"},
                {"jungle/temple/res/bg1.png", "4wioonrgbg"}, {"jungle/temple/res/bg10.png", "u44egicu5z"}, {"jungle/temple/res/bg11.png", "j89m70jq6e"}, {"jungle/temple/res/bg2.png", "vl5kj3q3sv"}, {"jungle/temple/res/bg3.png", "wemius9n5z"}, {"jungle/temple/res/bg4.png", "u3eo4u2hey"}, {"jungle/temple/res/bg5.png", "i6jnsl8ddc"}, {"jungle/temple/res/bg6.png", "uafk6edort"}, {"jungle/temple/res/bg7.png", "7nyti68l69"}, {"jungle/temple/res/bg8.png", "fc1arragp9"},
                {"jungle/temple/res/bg9.png", "h4jwew5zc1"}, {"jungle/temple/res/Blaster.bin", "0y607eq178"}, {"jungle/temple/res/blaster.png", "p63moaesxq"}, {"jungle/temple/res/Bomb.bin", "ebbae49do8"}, {"jungle/temple/res/buttons_light.png", "nyrto6pa0w"}, {"jungle/temple/res/circle.png", "aohblsgg88"}, {"jungle/temple/res/cloud.png", "28gzdzfs1s"}, {"jungle/temple/res/effectothers.png", "84fdtiptrz"}, {"jungle/temple/res/effects.png", "vwbcizm7h4"}, {"jungle/temple/res/effects2.png", "kx3vheedg7"},
                {"jungle/temple/res/effects3.png", "bg2j0knpj1"}, {"jungle/temple/res/effects4.png", "9tif8mf0ip"}, {"jungle/temple/res/fire.png", "55vl5ks3p3"}, {"jungle/temple/res/GamDiaAnm.png", "dgyqokwuap"}, {"jungle/temple/res/gmtitle.png", "z419bl128e"}, {"jungle/temple/res/help.png", "2lw0n1wpbh"}, {"jungle/temple/res/icon.png", "yx1qlqbkkv"}, {"jungle/temple/res/lev00.png", "egas3xm0bp"}, {"jungle/temple/res/lev01.png", "beovaja2kz"}, {"jungle/temple/res/lev02.png", "td1c36n6d0"},
                {"jungle/temple/res/lev03.png", "ol2gxspx0j"}, {"jungle/temple/res/lev04.png", "1syfbwxjx2"}, {"jungle/temple/res/lev05.png", "zsekljn49d"}, {"jungle/temple/res/lev06.png", "oxw9ac7oyt"}, {"jungle/temple/res/lev07.png", "k90o8bki7f"}, {"jungle/temple/res/lev08.png", "pp9en7k7mz"}, {"jungle/temple/res/lev09.png", "j206h7laim"}, {"jungle/temple/res/lev10.png", "emy9del2yi"}, {"jungle/temple/res/lev11.png", "cz4gmf1xyw"}, {"jungle/temple/res/lev12.png", "3sw2dvv7z2"},
                {"jungle/temple/res/lev13.png", "xfzkj7yc7z"}, {"jungle/temple/res/lev14.png", "z8vumm6aj4"}, {"jungle/temple/res/lev15.png", "j5lx7xwr53"}, {"jungle/temple/res/lev16.png", "az8b9gst89"}, {"jungle/temple/res/lev17.png", "aqdx9vzdib"}, {"jungle/temple/res/lev18.png", "zwwvyojo0s"}, {"jungle/temple/res/lev19.png", "kvyzubvg63"}, {"jungle/temple/res/lev20.png", "xb5y8f43uk"}, {"jungle/temple/res/lev21.png", "6lt4r4twe6"}, {"jungle/temple/res/lev22.png", "73ecs8osqy"},
                {"jungle/temple/res/lev23.png", "s4hipwsdn1"}, {"jungle/temple/res/lev24.png", "huqj6bbae4"}, {"jungle/temple/res/lev25.png", "27r1zadf0q"}, {"jungle/temple/res/lev26.png", "4ynacqadnu"}, {"jungle/temple/res/lev27.png", "bkb3k1zj7i"}, {"jungle/temple/res/lev28.png", "y2j206igvb"}, {"jungle/temple/res/lev29.png", "kfckw7lcjz"}, {"jungle/temple/res/lev30.png", "rbczdhmf28"}, {"jungle/temple/res/lev31.png", "1z3insdmmx"}, {"jungle/temple/res/lev32.png", "qsm4e0yln2"},
                {"jungle/temple/res/lev33.png", "dhqocl44ms"}, {"jungle/temple/res/lev34.png", "vfsev8p8fb"}, {"jungle/temple/res/lev35.png", "g6k0gliq3c"}, {"jungle/temple/res/lev36.png", "90fwsce16i"}, {"jungle/temple/res/lev37.png", "g0vssrukpu"}, {"jungle/temple/res/lev38.png", "1iitmoi1k6"}, {"jungle/temple/res/lev39.png", "wkcqjdmuih"}, {"jungle/temple/res/lev40.png", "zzioxgufw9"}, {"jungle/temple/res/lev45.png", "5wuq42g6dh"}, {"jungle/temple/res/lev46.png", "hp23gho5rc"},
                {"jungle/temple/res/lev47.png", "pbgtyrdaa0"}, {"jungle/temple/res/lev48.png", "f5z5p9y0ce"}, {"jungle/temple/res/lev49.png", "1i3nc02f03"}, {"jungle/temple/res/lev50.png", "3ayxpfydmw"}, {"jungle/temple/res/lev51.png", "lyor01zu86"}, {"jungle/temple/res/lev52.png", "7l375ceo45"}, {"jungle/temple/res/lev53.png", "dkg1bo3fc5"}, {"jungle/temple/res/lev54.png", "8dedg727r1"}, {"jungle/temple/res/lev55.png", "2dfhbt4yna"}, {"jungle/temple/res/lev56.png", "dtsbzb25m5"},
                {"jungle/temple/res/lev57.png", "eamk1fwrow"}, {"jungle/temple/res/lev58.png", "akzrxeauwi"}, {"jungle/temple/res/lev59.png", "9chaw3426l"}, {"jungle/temple/res/lev60.png", "sxirq3571i"}, {"jungle/temple/res/lev61.png", "upe34h25ec"}, {"jungle/temple/res/lev62.png", "3bttciqan0"}, {"jungle/temple/res/lev63.png", "ivdv4yb1f5"}, {"jungle/temple/res/lev64.png", "eifnz0efm3"}, {"jungle/temple/res/lev65.png", "uef37kpi52"}, {"jungle/temple/res/lev66.png", "uswmqv8pp1"},
                {"jungle/temple/res/lev67.png", "vxr0tec1s7"}, {"jungle/temple/res/lev68.png", "qkt1ooffy5"}, {"jungle/temple/res/lev69.png", "fzcyfrzrpl"}, {"jungle/temple/res/lev70.png", "qo5t153avw"}, {"jungle/temple/res/lev71.png", "45brey0w1e"}, {"jungle/temple/res/lev72.png", "e8tpqpsidi"}, {"jungle/temple/res/lev73.png", "6oeprto6pa"}, {"jungle/temple/res/lev74.png", "2yr6ys29xw"}, {"jungle/temple/res/lev75.png", "xo7mv5s5ux"}, {"jungle/temple/res/lev76.png", "qigcpn4iz4"},
                {"jungle/temple/res/lev77.png", "empzeflso0"}, {"jungle/temple/res/lev78.png", "v9m1woahhg"}, {"jungle/temple/res/lev79.png", "tidi5ccnqs"}, {"jungle/temple/res/lev80.png", "yfpk0xydw1"}, {"jungle/temple/res/lev81.png", "bjx7yo8mm6"}, {"jungle/temple/res/lev82.png", "lxnq9qyu75"}, {"jungle/temple/res/lev83.png", "m2idaiu5jb"}, {"jungle/temple/res/lev84.png", "ctp0bxbfkd"}, {"jungle/temple/res/lev85.png", "syyx2hlqbk"}, {"jungle/temple/res/lev86.png", "amoqk3c8wj"},
                {"jungle/temple/res/lev87.png", "escfomaj22"}, {"jungle/temple/res/lev88.png", "ms2kyk1dvd"}, {"jungle/temple/res/lev89.png", "gbocshosqy"}, {"jungle/temple/res/lev90.png", "cmrszfcwxk"}, {"jungle/temple/res/lev91.png", "q503ollknd"}, {"jungle/temple/res/lev92.png", "afr00kdf0q"}, {"jungle/temple/res/lev93.png", "2ml91f93bi"}, {"jungle/temple/res/lev94.png", "zzqq0fo8l7"}, {"jungle/temple/res/lev95.png", "iu4uto2zf4"}, {"jungle/temple/res/lev96.png", "596dpq56cs"},
                {"jungle/temple/res/lev97.png", "wgreiv2ugc"}, {"jungle/temple/res/lev98.png", "97a1v1l4t5"}, {"jungle/temple/res/level.png", "12wdxi85wb"}, {"jungle/temple/res/loading.png", "pjt1oof6o5"}, {"jungle/temple/res/logo.png", "oylxnq91yu"}, {"jungle/temple/res/MapTop0.bin", "zxds0dbjlv"}, {"jungle/temple/res/MapTop1.bin", "klryufq4gu"}, {"jungle/temple/res/MapTop2.bin", "jbx4547wrw"}, {"jungle/temple/res/MapTop3.bin", "3bbmoql3c8"}, {"jungle/temple/res/MapTop4.bin", "7tv0tw7dr2"},
                {"jungle/temple/res/MapTop5.bin", "0ziyxg4f79"}, {"jungle/temple/res/menu.png", "cu3ya9o4kf"}, {"jungle/temple/res/mode.png", "x6hr7y5lh2"}, {"jungle/temple/res/msicon.png", "tftx3vhnon"}, {"jungle/temple/res/msicon2.png", "8nsxirq257"}, {"jungle/temple/res/pause.png", "l4d9xkm1kn"}, {"jungle/temple/res/scend.png", "08v5mm6bk4"}, {"jungle/temple/res/shop.png", "sev8p8fbnc"}, {"jungle/temple/res/Skills.bin", "az7a9gs389"}, {"jungle/temple/res/skills_1.png", "wc9tuhly5x"},
                {"jungle/temple/res/spark_alpha.png", "plmloeinzh"}, {"jungle/temple/res/star.png", "junpj2l76s"}, {"jungle/temple/res/sun.bin", "2f03cj88yy"}, {"jungle/temple/res/sun.png", "39h1e1gt2t"}, {"jungle/temple/res/treasurenew.png", "kfsq7v374b"}, {"jungle/temple/res/treasures.bin", "90opwczjuh"}, {"jungle/temple/res/UIlibao.bin", "7kpi52214t"}, {"jungle/temple/res/uilibao_1.png", "y4o7w8ac7n"}, {"jungle/temple/res/UI_Cover.bin", "1la8ze81ah"}, {"jungle/temple/res/UI_Game.bin", "mmd5n3bl9k"},
                {"jungle/temple/res/UI_LevelThumbs.bin", "km5wuq42hw"}, {"jungle/temple/res/UI_Loading.bin", "y3z9akz17d"}, {"jungle/temple/res/UI_Logo.bin", "qbmzdqmf28"}, {"jungle/temple/res/UI_Shop.bin", "1z3snsdmlx"}, {"jungle/temple/res/weaponbg.png", "lmhy04sghw"}, {"jungle/temple/res/Weather.bin", "wz0gv5vm6k"}, {"jungle/temple/res/weather_1.png", "tczb36m6d9"}, {"jungle/temple/res/yezi.png", "nl2gxspx0j"}, {"jungle/temple/sound/bgm_danger.ogg", "mdk1whi6im.ogg"}, {"jungle/temple/sound/bgm_game0.ogg", "02nuutwchm.ogg"},
                {"jungle/temple/sound/bgm_game1.ogg", "z99jlnhz05.ogg"}, {"jungle/temple/sound/bgm_heart.ogg", "yln2loxvjs.ogg"}, {"jungle/temple/sound/bgm_menu.ogg", "rrago9m8o1.ogg"}, {"jungle/temple/sound/bgm_roll.ogg", "wemivjznvz.ogg"}, {"jungle/temple/sound/bomb.ogg", "dlx8dek1xh.ogg"}, {"jungle/temple/sound/btn.ogg", "5qv9e7sppo.ogg"}, {"jungle/temple/sound/button.ogg", "i9ditbbmfh.ogg"}, {"jungle/temple/sound/catch_coin.ogg", "xeyji6xc6z.ogg"}, {"jungle/temple/sound/catch_gem.ogg", "pwkkbbu10s.ogg"}, {"jungle/temple/sound/changeball.ogg", "rdt7e751db.ogg"},
                {"jungle/temple/sound/clearsame.ogg", "ymuyv4fgvw.ogg"}, {"jungle/temple/sound/collision.ogg", "o5rbm0dqwp.ogg"}, {"jungle/temple/sound/collision2.ogg", "roonrgch3k.ogg"}, {"jungle/temple/sound/collision22.ogg", "v70b6m8she.ogg"}, {"jungle/temple/sound/colorcloud.ogg", "gunhqxmlc4.ogg"}, {"jungle/temple/sound/combo.ogg", "4ir2o1qtb4.ogg"}, {"jungle/temple/sound/depth1.ogg", "mivt0o607e.ogg"}, {"jungle/temple/sound/depth2.ogg", "oydekro9jw.ogg"}, {"jungle/temple/sound/depth3.ogg", "v95xjpqpsi.ogg"}, {"jungle/temple/sound/depth4.ogg", "uzkts4793j.ogg"},
                {"jungle/temple/sound/depth5.ogg", "fazno3mpz7.ogg"}, {"jungle/temple/sound/fail.ogg", "u5vl5kj3p2.ogg"}, {"jungle/temple/sound/gap.ogg", "9btbjfsq6l.ogg"}, {"jungle/temple/sound/lightning.ogg", "nhfnz0ofm3.ogg"}, {"jungle/temple/sound/path.ogg", "f12o26b5pw.ogg"}, {"jungle/temple/sound/prop.ogg", "por8ch3bal.ogg"}, {"jungle/temple/sound/propaim.ogg", "0b7nxsh67l.ogg"}, {"jungle/temple/sound/propback.ogg", "ehrocm44ms.ogg"}, {"jungle/temple/sound/propfast.ogg", "i2f1htbu2x.ogg"}, {"jungle/temple/sound/proppause.ogg", "vkzov1x6hr.ogg"},
                {"jungle/temple/sound/proppop.ogg", "56bro9aw1e.ogg"}, {"jungle/temple/sound/propslow.ogg", "6xjggfj9di.ogg"}, {"jungle/temple/sound/shoot.ogg", "ats5xytauf.ogg"}, {"jungle/temple/sound/staradd.ogg", "ob4hb5el00.ogg"}, {"jungle/temple/sound/stars_winfail.ogg", "ll5aj3g3iv.ogg"}, {"jungle/temple/sound/stone_close.ogg", "kca7igwlsw.ogg"}, {"jungle/temple/sound/vic.ogg", "6dpq67ctg1.ogg"}, {"jungle/temple/stage/0/level00.json", "2os6b5qmnm"}, {"jungle/temple/stage/0/level0000.json", "2qmrcukvy1"}, {"jungle/temple/stage/0/level00ymove.json", "k3m8wtlztm"},
                {"jungle/temple/stage/0/level00_jump.json", "hocc4uds2b"}, {"jungle/temple/stage/0/level00_move.json", "frhk3uso1y"}, {"jungle/temple/stage/0/level00_right.json", "q6mqnwy9no"}, {"jungle/temple/stage/0/level00_Xmove.json", "biezan2ea4"}, {"jungle/temple/stage/0/level00_Ymove.json", "y5658xsxir"}, {"jungle/temple/stage/0/level01.json", "t5793kupe3"}, {"jungle/temple/stage/0/level01bak.json", "ftdgqxblc3"}, {"jungle/temple/stage/0/level01_right.json", "3ih1nzqtat"}, {"jungle/temple/stage/0/level02.json", "a7jgwbsnks"}, {"jungle/temple/stage/0/level03.json", "p1e7ctpabx"},
                {"jungle/temple/stage/0/level03bak.json", "jmsl8ddcgw"}, {"jungle/temple/stage/0/level04.json", "mrclkvy1ub"}, {"jungle/temple/stage/0/level05.json", "vqf45j37fd"}, {"jungle/temple/stage/0/level06.json", "ir00sy7q4p"}, {"jungle/temple/stage/0/level07.json", "hucu3xaze4"}, {"jungle/temple/stage/0/level08.json", "rvt2dnst1g"}, {"jungle/temple/stage/0/level09.json", "m79uzciawt"}, {"jungle/temple/stage/0/level10.json", "feh8bgsaal"}, {"jungle/temple/stage/0/level11.json", "lnhzj54qiw"}, {"jungle/temple/stage/0/level12.json", "b6ela012jp"},
                {"jungle/temple/stage/0/level13.json", "9r6q8jsjid"}, {"jungle/temple/stage/0/level14.json", "xvb18b0htt"}, {"jungle/temple/stage/0/level15.json", "tu2h5pzmq5"}, {"jungle/temple/stage/0/level16.json", "qj63325upu"}, {"jungle/temple/stage/0/level17.json", "p8x9bd8o9u"}, {"jungle/temple/stage/1/level00.json", "52t82u5bzz"}, {"jungle/temple/stage/1/level01.json", "xo8mv6s5ux"}, {"jungle/temple/stage/1/level02.json", "1sqmzxcs0d"}, {"jungle/temple/stage/1/level03.json", "ksu5jkqxue"}, {"jungle/temple/stage/1/level04.json", "7jxa7zlrrq"},
                {"jungle/temple/stage/1/level05.json", "6vqvgpp135"}, {"jungle/temple/stage/1/level06.json", "fx83rfgueh"}, {"jungle/temple/stage/1/level07.json", "19mvndwcbu"}, {"jungle/temple/stage/1/level08.json", "t6vygy73fd"}, {"jungle/temple/stage/1/level09.json", "0o61x6hr7y"}, {"jungle/temple/stage/1/level10.json", "p73noaosyq"}, {"jungle/temple/stage/1/level11.json", "mstrvbgl7f"}, {"jungle/temple/stage/1/level12.json", "lxz2vdni8u"}, {"jungle/temple/stage/1/level13.json", "iwgjtrfo77"}, {"jungle/temple/stage/1/level14.json", "y5dwavco7p"},
                {"jungle/temple/stage/1/level15.json", "d0maqfmqnv"}, {"jungle/temple/stage/1/level16.json", "jtz17mj46r"}, {"jungle/temple/stage/1/level17.json", "cqvoa8870z"}, {"jungle/temple/stage/2/level00.json", "diuccngict"}, {"jungle/temple/stage/2/level01.json", "zki7yc7z0g"}, {"jungle/temple/stage/2/level02.json", "bb33lr1jxj"}, {"jungle/temple/stage/2/level03.json", "lx6xvr53h7"}, {"jungle/temple/stage/2/level04.json", "nrpx90opwc"}, {"jungle/temple/stage/2/level05.json", "g1bx3fldzw"}, {"jungle/temple/stage/2/level06.json", "805l6qfc5j"},
                {"jungle/temple/stage/2/level07.json", "tmw4rri0s8"}, {"jungle/temple/stage/2/level08.json", "pzmypr02zv"}, {"jungle/temple/stage/2/level09.json", "tr8m485dfp"}, {"jungle/temple/stage/2/level10.json", "lmszvgr5iv"}, {"jungle/temple/stage/2/level11.json", "4whoonqgbg"}, {"jungle/temple/stage/2/level12.json", "irq3571isn"}, {"jungle/temple/stage/2/level13.json", "m0bp0clt8g"}, {"jungle/temple/stage/2/level14.json", "tj3ih1o1qt"}, {"jungle/temple/stage/2/level15.json", "i195geu0ql"}, {"jungle/temple/stage/2/level16.json", "s1cm2szfbw"},
                {"jungle/temple/stage/2/level17.json", "j6jnsl8dec"}, {"jungle/temple/stage/3/level00.json", "n49dy87ikm"}, {"jungle/temple/stage/3/level01.json", "3juod23h15"}, {"jungle/temple/stage/3/level02.json", "usgp88qw5o"}, {"jungle/temple/stage/3/level03.json", "bwdq8qxt7u"}, {"jungle/temple/stage/3/level04.json", "vkswt2dnst"}, {"jungle/temple/stage/3/level05.json", "8ok57sxag9"}, {"jungle/temple/stage/3/level06.json", "gcdbf60eq9"}, {"jungle/temple/stage/3/level07.json", "p1tvp7qcay"}, {"jungle/temple/stage/3/level08.json", "bpjcmthh99"},
                {"jungle/temple/stage/3/level09.json", "17fzcyerzr"}, {"jungle/temple/stage/3/level10.json", "73fcshosqy"}, {"jungle/temple/stage/3/level11.json", "lm239pcw8t"}, {"jungle/temple/stage/3/level12.json", "fsyqc009c2"}, {"jungle/temple/stage/3/level13.json", "7bwf5gikew"}, {"jungle/temple/stage/3/level14.json", "2mb91f93bi"}, {"jungle/temple/stage/3/level15.json", "nne6o4cm0l"}, {"jungle/temple/stage/3/level16.json", "nq91yu75kz"}, {"jungle/temple/stage/3/level17.json", "x2y70jyz6c"}, {"jungle/temple/stage/4/level00.json", "uep3gtpi5a"},
                {"jungle/temple/stage/4/level01.json", "kjmc8cx77h"}, {"jungle/temple/stage/4/level02.json", "13weoj9vxb"}, {"jungle/temple/stage/4/level03.json", "8akr6f7wfv"}, {"jungle/temple/stage/4/level04.json", "buhtkm5nuq"}, {"jungle/temple/stage/4/level05.json", "om3hytqyak"}, {"jungle/temple/stage/4/level06.json", "g8euqbczdg"}, {"jungle/temple/stage/4/level07.json", "woaghgjz50"}, {"jungle/temple/stage/4/level08.json", "fooz24yfpk"}, {"jungle/temple/stage/4/level09.json", "h57k58ge3b"}, {"jungle/temple/stage/4/level10.json", "eex4cv0vbo"},
                {"jungle/temple/stage/4/level11.json", "fx62e3i7ei"}, {"jungle/temple/stage/4/level12.json", "w5gqwx4kg1"}, {"jungle/temple/stage/4/level13.json", "d15ing3zzy"}, {"jungle/temple/stage/4/level14.json", "i9chtbbmfh"}, {"jungle/temple/stage/4/level15.json", "xeyji6xc6y"}, {"jungle/temple/stage/4/level16.json", "ipdd55nt2l"}, {"jungle/temple/stage/4/level17.json", "f2iu3uso2z"}, {"jungle/temple/stage/5/level00.json", "1pw1x7hixy"}, {"jungle/temple/stage/5/level01.json", "csfzax2ekd"}, {"jungle/temple/stage/5/level02.json", "khhgj050ud"},
                {"jungle/temple/stage/5/level03.json", "cnqsm4o0yv"}, {"jungle/temple/stage/5/level04.json", "5ib6fmaa2r"}, {"jungle/temple/stage/5/level05.json", "mbkthtjm5w"}, {"jungle/temple/stage/5/level06.json", "2xa8n3jnlt"}, {"jungle/temple/stage/5/level07.json", "gr68dkg2co"}, {"jungle/temple/stage/5/level08.json", "cple17860z"}, {"jungle/temple1/jungle_temple", "jungle/temple1/jungle_temple"}};
        startDay = 0;
        lastRateDay = 0;
        // Every row has upgradeLevelCount (15) entries, so a level index from 0 to 14 is valid in
        // any row.
        upgradeCosts = new int[][]{{400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}, {800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600}, {400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200}};
        // Six entries, one per consumable, in the same order as chapterPrices has its chapters.
        bonusValues = new int[]{100, 150, 200, 150, 100, 100};
        tileBlockCache = new Coins[24];
        maxCombo = 20;
    }

    /**
     * Sets the same starting score fields that reset does, plus screenWidth. Every other counter
     * starts at Java's default of 0, and progressMax keeps its initializer value of 100.
     */
    public GameSession() {
        this.baseScore = 100;
        this.multiplier = 1.0f;
        this.bonusMultiplier = 0.0f;
        this.screenWidth = 640;
    }

    /**
     * Returns 0 whenever Screen.chatOpen is true, without touching tileBlocks. Otherwise it
     * returns get() of slot blockIndex, which must be from 0 to 23 and non-null. The parameter is
     * not the instance field of the same name, which a static method cannot read.
     */
    public static int getUpgradeLevel(int blockIndex) {
        return Screen.chatOpen ? 0 : tileBlocks[blockIndex].get();
    }

    public static GameSession getInstance() {
        // The instance is built on first use, so fields set by the constructor, such as baseScore
        // = 100, are in place before any caller sees it.
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    // comboLevel 0 scores a chain hit, anything above scores a combo
    public int addScore(int basePoints, int comboLevel) {
        // points is built in up to three steps: the chain or combo base amount, then an optional
        // doubling, then a scaling in game mode 1. The method returns this final amount, while
        // totalScore grows only by its rounded-down value.
        int points;
        if (comboLevel == 0) {
            // The chain count from before this hit adds one baseScore per earlier hit. With
            // baseScore 100, basePoints 3 and chainCount 2, this gives 300 + 200 = 500, and
            // chainCount becomes 3.
            points = this.baseScore * basePoints + (this.chainCount * this.baseScore);
            ++this.chainCount;
            if (this.maxChain < this.chainCount) {
                this.maxChain = this.chainCount;
            }

            // Only the second and later hits of a chain show text and give 2 energy. The text
            // shows chainCount - 1, so the second hit in a row shows "CHAIN * 1"; a first hit
            // gives only 1 energy.
            if (this.chainCount > 1) {
                GameScreen.addEffect(TextFactory.create("CHAIN * " + (this.chainCount - 1), 3928586, Frog.textFont, Frog.textScale));
                addEnergy(2);
            }
            else {
                addEnergy(1);
            }
        }
        else {
            // Combos multiply by comboLevel + 1 and leave chainCount alone. With baseScore 100,
            // basePoints 3 and comboLevel 2, this gives 100 * 3 * 3 = 900 and 4 energy.
            points = this.baseScore * basePoints * (comboLevel + 1);
            if (this.maxComboLevel < comboLevel) {
                this.maxComboLevel = comboLevel;
            }
            GameScreen.addEffect(TextFactory.create("COMBO * " + comboLevel, 16654853, Frog.textFont, Frog.textScale));
            Frog.comboEffect.start();
            addEnergy(comboLevel * 2);
        }

        // The doubling applies after either path and before the game-mode scaling. The flag is
        // cleared at once, so a second call in the same frame is not doubled.
        if (this.bonusPending) {
            points = points * 2;
            this.bonusPending = false;
            addEnergy(2);
        }

        // Needs GameScreen.instance to exist. The factor is multiplier plus bonusMultiplier, or
        // multiplier alone while powerLevel is 0, and the cast to int drops any fraction. With
        // multiplier 1.0, bonusMultiplier 0.25 and powerLevel 1, 500 becomes 625.
        if (GameScreen.instance.gameMode == 1) {
            points = (int)((float)points * ((getInstance().powerLevel == 0 ? 0.0F : this.bonusMultiplier) + this.multiplier));
        }

        // The rounded amount is what totalScore gains, but the unrounded points are returned. In
        // the example above, the caller gets 625 while totalScore grows by 620.
        this.addRoundedScore(points);
        return points;
    }

    /**
     * Ends a chain by clearing chainCount and putting multiplier back to 1.0. maxChain, comboCount
     * and bonusMultiplier keep their values.
     */
    public void resetChain() {
        this.multiplier = 1.0f;
        this.chainCount = 0;
    }

    /**
     * Does nothing at all unless Screen.chatOpen is true. When it acts, it clamps at 100 and
     * passes the result to LevelProgress.setEnergy each time, even when the clamp changed nothing.
     * For example, 99 + 4 stores and reports 100. A negative amount is added with no lower bound.
     */
    public void addEnergy(int amount) {
        if (Screen.chatOpen) {
            energy += amount;
            int energyCap = 100;
            if (energy > energyCap) {
                energy = energyCap;
            }

            LevelProgress.setEnergy(energy);
            if (energy == energyCap) {
            }
        }
    }

    /**
     * Integer division truncates toward zero, so 625 becomes 620, 9 becomes 0 and -15 becomes -10.
     * Unlike addScore, this method returns the rounded value.
     */
    public int addRoundedScore(int points) {
        points = points / 10 * 10;
        this.totalScore += points;
        return points;
    }

    /**
     * Clears comboCount and chainCount but, unlike resetChain, leaves multiplier as it is.
     */
    public void resetCombo() {
        this.comboCount = 0;
        this.chainCount = 0;
    }

    /**
     * Uses the same rounding as addRoundedScore. When totalScore has changed only through that
     * method, it is already a multiple of ten and comes back unchanged.
     */
    public int getRoundedScore() {
        return this.totalScore / 10 * 10;
    }

    /**
     * Only stores the value and arms the flag. The doubling itself happens on the next addScore
     * call.
     */
    public void setBonusPending(int value) {
        this.bonusValue = value;
        this.bonusPending = true;
    }

    /**
     * Clears the round's score, chain, combo and hit counters and the shared energy. bonusPending,
     * pendingPenalty, the opponent's hit counts, progress, lastBlock and blockIndex keep their
     * values, so a bonus armed before reset still doubles the next score.
     */
    public void reset() {
        this.baseScore = 100;
        this.chainCount = 0;
        this.maxChain = 0;
        this.comboCount = 0;
        this.maxComboLevel = 0;
        this.totalScore = 0;
        this.bonusValue = 0;
        this.multiplier = 1.0F;
        this.bonusMultiplier = 0.0F;
        this.powerLevel = 0;
        this.singleHits = this.doubleHits = this.tripleHits = 0;
        // These are static, so this clears energy for every instance. It does not call
        // LevelProgress.setEnergy, so the value held there stays old until the next addEnergy
        // while Screen.chatOpen is true.
        energy = 0;
        energyBase = 0;
    }

}
