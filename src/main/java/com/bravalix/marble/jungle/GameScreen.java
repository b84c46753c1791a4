/*
 * Runs one level of the marble game. It loads art one piece per loadStep call, builds roll engines
 * and the frog from level data or from a path the player draws, and then drives a state machine
 * through update and draw: 0 is play, 1 the pause menu, 2 the result panel and 5 the drawing
 * phase. Touch handlers match presses and releases on HUD, pause and result buttons, while the
 * pointer handlers aim, swap and shoot with the frog. Effects, overlays, treasures and widgets sit
 * in static lists reached through static helpers, and most score, star and unlock state lives in
 * GameSession and LevelData statics. A level change runs selectLevel, then setupLevel, then
 * setState, in that order.
 */
package com.bravalix.marble.jungle;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.bravalix.marble.core.LoadState;
import com.bravalix.marble.engine.GameLoop;
import com.bravalix.marble.engine.audio.MusicManager;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.ScreenLayer;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.Frame;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.anim.sprite.Region;
import com.bravalix.marble.framework.guide.GuideOverlay;
import com.bravalix.marble.core.storage.StateWriter;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.jungle.core.BallSpawner;
import com.bravalix.marble.jungle.core.ChainResolver;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.core.RollEngine;
import com.bravalix.marble.jungle.core.SlotConfig;
import com.bravalix.marble.jungle.core.TrackPath;
import com.bravalix.marble.jungle.dialog.ConfirmDialog;
import com.bravalix.marble.jungle.effect.BannerEffect;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.jungle.effect.EffectListener;
import com.bravalix.marble.jungle.effect.FlashEffect;
import com.bravalix.marble.jungle.effect.PropEffect;
import com.bravalix.marble.jungle.effect.RingEffect;
import com.bravalix.marble.jungle.effect.ShineEffect;
import com.bravalix.marble.jungle.effect.SparkEffect;
import com.bravalix.marble.jungle.effect.StarEffect;
import com.bravalix.marble.jungle.effect.TextEffect;
import com.bravalix.marble.jungle.effect.TrailEffect;
import com.bravalix.marble.jungle.effect.TreasureEffect;
import com.bravalix.marble.jungle.level.JsonLevel;
import com.bravalix.marble.jungle.level.VectorLevel;
import com.bravalix.marble.jungle.text.Strings;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.ui.UiElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class GameScreen
extends ScreenLayer {

    /**
     * Incremented once per update call. renderPathEnds passes it straight in as the rotation of
     * the additive end marker, so that marker turns a fixed step each tick.
     */
    public static int frameCounter;
    /**
     * Assigned in the constructor, so it refers to the most recently built screen.
     */
    public static GameScreen instance;
    /**
     * Static, so all GameScreen objects share it. addEffect marks entries active, updateEffects
     * releases and removes finished ones, and dispose clears the list.
     */
    public static Vector<Effect> effects = new Vector<>();
    /**
     * Drawn last by renderOverlays, after the HUD and any pause or result panel. It uses
     * GameSettings.viewX and viewY rather than the offsets passed to draw.
     */
    public static Vector<Effect> overlays = new Vector<>();
    /**
     * updateGame clears it before each spawn, so a newly spawned treasure replaces the previous
     * one.
     */
    public static Vector<TreasureEffect> treasures = new Vector<>();
    /**
     * addWidget skips an element that is already present by equals, and removeWidget drops only
     * the first match.
     */
    public static Vector<UiElement> widgets = new Vector<>();
    /**
     * Maps HUD prop button i to a GameSession.tileBlockCache slot. Single player uses the identity mapping.
     */
    public static final int[] SINGLE_PROP_IDS = {0, 1, 2, 3, 4, 5};
    /**
     * Multiplayer counterpart of SINGLE_PROP_IDS. For example button 3 uses slot 0, and buttons 4
     * and 5 use slots 6 and 7, which useProp handles as slow-down and speed-up.
     */
    public static final int[] MULTI_PROP_IDS = {1, 2, 3, 0, 6, 7};
    /**
     * Set when the result panel first reaches offset 0, which limits it to one interstitial per
     * result panel. nextLevel, restartLevel and exitToMenu clear it.
     */
    public static boolean interstitialShown = false;
    public int levelId;
    public int levelNumber;
    public Region[] pauseButtons;
    /**
     * True from a touchDown on the pause button until the next touchUp. While it is set, the HUD
     * draws the button a second time with a half-grey tint.
     */
    public boolean pauseButtonPressed;
    public int gameMode;
    public float pathLength;
    public float lastTouchX;
    public float lastTouchY;
    public Region[] propButtons;
    public int chapter;
    /**
     * 0 is play, 1 the pause menu, 2 the result panel and 5 the drawing phase; draw ignores other
     * values. setupLevel assigns 5 directly, and other changes go through setState.
     */
    public int state;
    /**
     * Set by onLevelWon, onLevelFailed and finishTimedLevel. setState reads it to choose the
     * result delay, and the result panels read it to choose art, buttons and titles.
     */
    public boolean won;
    /**
     * Parallel to targetsHit. createTargets fills both, and only draw-path levels call it.
     */
    public Vector2[] targets;
    public boolean[] targetsHit;
    /**
     * glowAlpha moves between 40 and 100 in steps of 2, and glowRising flips at each end.
     * renderPathDots divides it by 100 to get the alpha of hit targets.
     */
    private boolean glowRising;
    private int glowAlpha;
    private float starVelocityX;
    private float starVelocityY;
    /**
     * Panel shake offsets. drawStars sets them to +4 or -4 while a star lands, and the result
     * panel, its buttons and its texts all add them.
     */
    private int shakeX;
    private int shakeY;
    /**
     * Toggled by a debug key. While it is true, draw makes the frog shoot on every rendered frame.
     */
    private boolean debugShooting;
    private FrameAnimation ballSprites;
    private Frog frog;
    /**
     * Set when a touchDown lands on a HUD button. It makes pointerUp swallow the end of that touch
     * instead of shooting, and pointerUp clears it there.
     */
    private boolean consumeTouch;
    private FrameAnimation bombSprites;
    private FrameAnimation hintSprites;
    private boolean newRecord;
    /**
     * Position within the chapter. nextLevel and previousLevel treat 0 to 17 as its range.
     */
    private int stage;
    private int stageColumn;
    /**
     * Stays false until loadStep finishes a data level or touchDragged finishes a drawn track.
     * touchDown, touchUp and the pointer handlers do nothing while it is false. renderDrawMode and
     * renderPathEnds pick their branch from it.
     */
    private boolean loaded;
    private FrameAnimation levelSprites;
    private FrameAnimation uiSprites;
    private boolean pauseMenuOpening;
    /**
     * Index into slideOffsets, shared by the pause menu and both result panels. It also scales the
     * dim behind them as 0.75 * panelStep / 23, so the last step, 22, gives about 0.72.
     */
    private int panelStep;
    /**
     * Toggled by a debug key. While it is true, update skips updateGame, so engines, frog and
     * timer all stand still.
     */
    private boolean frozen;
    /**
     * Moved toward its target in renderHud by one unit per frame. setupLevel starts it at 100, so
     * the bar begins full and then runs down to the real value.
     */
    private float displayedProgress;
    private TrackPath[] paths;
    /**
     * Decremented once per updateGame tick. Timed mode starts it at 7200, which is 180 seconds at
     * 40 ticks per second. restartLevel otherwise sets it to 0, and from there it goes negative,
     * which is why updateGame takes its absolute value.
     */
    private int timer;
    private FrameAnimation treasureSprites;
    private FrameAnimation hudSprites;
    /**
     * dangerAlpha and dangerRising form a triangle pulse for the track-end markers. Each step adds
     * 0.082 going up and subtracts 0.041 going down, so a rise takes 13 steps and a fall takes 25.
     */
    public float dangerAlpha;
    /**
     * Three slots, filled from LevelData tables only in legacy mark mode. Otherwise the array
     * keeps three null entries.
     */
    public SlotConfig[] slotConfigs;
    public RollEngine.Group engineGroup;
    public Region[] treasureSpots;
    public Region[] hudRegions;
    public Region[] multiplayerHudRegions;
    public Region[] singleHudRegions;
    public boolean danger;
    /**
     * True for levels whose track the player draws. renderGame then also draws the drawn path, and
     * restartLevel reloads the art and returns to the drawing phase.
     */
    public boolean drawMode;
    public RollEngine[] engines;
    public Region[] timedResultButtons;
    public Region[] resultButtons;
    public Region[] multiplayerResultButtons;
    /**
     * Points {x, y} in game coordinates, added by touchDragged. They are kept after the track is
     * built so renderGame can keep drawing the dots.
     */
    public Vector<float[]> drawnPath = new Vector<>();
    /**
     * Prop button index held between touchDown and touchUp, with -1 meaning none. touchUp resets
     * it after every release.
     */
    private int pressedProp = -1;
    public boolean dimmed = false;
    public int guideId = 12;
    public int guideStart = 1;
    public int guideEnd = 1;
    public boolean resultReady = false;
    /**
     * Per-star scale and position for the result animation, indexed 0 to 2. resetStars puts all
     * three back above the screen at y -100 with scale 5.5.
     */
    private float[] starScales = {5.5F, 5.5F, 5.5F};
    private float[] starXs = {-45.0F, GameSettings.offsetX, GameSettings.width + 45};
    private float[] starYs = {-50.0F, -50.0F, -50.0F};
    private int starIndex = 0;
    private int shakeTicks = 0;
    /**
     * Filled from TrackPath.computeRanges. Each path's result replaces the previous one, so it
     * holds the last path's ranges, and renderGame draws those same marks on every engine. Legacy
     * mark mode does not assign it.
     */
    ArrayList<int[]> trackMarks = null;
    // Vertical offsets of the sliding panels, one per animation step
    private int[] slideOffsets = {-600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, -50, 0, 10, 20, 30, 40, 50,
            40, 30, 20, 10, 0};
    /**
     * Button index held between touchDown and touchUp in the pause menu or a result panel, with -1
     * meaning none. touchUp resets it after every release.
     */
    private int pressedButton = -1;
    /**
     * resultTicks counts the frames spent in state 2 before any panel is drawn. setState resets it
     * and sets resultTicksMax to 100 after a win or 5 after a loss.
     */
    public int resultTicks = 0;
    public int resultTicksMax = 100;
    public boolean dangerRising = true;
    /**
     * touchDragged replaces this with the pathLengths entry for the stage. A drawn path is judged
     * once measurePath returns more than it.
     */
    public float maxPathLength = 2500.0F;
    /**
     * One allowed length for each of the 18 stages, indexed by levelId % LevelData.levelsPerWorld.
     * For stage 3, for example, the drawn path must exceed 1625.
     */
    public float[] pathLengths = {3500.0F, 1750.0F, 3250.0F, 1625.0F, 3000.0F, 1500.0F, 2750.0F, 1375.0F, 2500.0F, 2500.0F,
            1250.0F, 2250.0F, 1125.0F, 2000.0F, 1000.0F, 1750.0F, 875.0F, 1500.0F};
    /**
     * Filled per stage in the constructor. Mode 1 adds a copy of the drawn path mirrored left to
     * right (x becomes width - x), mode 2 mirrors both axes, and 0 adds no copy. Stages 1, 5, 10
     * and 14 use 1; stages 3, 7, 12 and 16 use 2.
     */
    public int[] mirrorModes;
    /**
     * Number of targets the drawn path must pass, per stage: 0 for stages 0 to 4, 1 for 5 to 8, 2
     * for 9 to 13 and 3 for 14 to 17.
     */
    public int[] targetCounts;
    private boolean reserved;
    /**
     * Output buffer of rotateTouch. It is reused for every touch, so the handlers read its two
     * entries straight after each call.
     */
    private float[] rotatedTouch;
    /**
     * Indexed by chapter in playMusic and stopMusic, so it needs an entry for every chapter index
     * that is played; it has six.
     */
    private String[] musicTracks;
    public JungleScreen jungleScreen;
    public GuideOverlay guide;

    /**
     * Builds the per-stage tables and registers this object as instance. No art is loaded here,
     * and renderGame reads the level art, so loadStep has to finish before draw runs state 0.
     */
    public GameScreen(JungleScreen jungleScreen) {
        // Stages left at 0 here get no mirrored copy of the drawn path.
        int[] modes = new int[18];
        modes[1] = 1;
        modes[3] = 2;
        modes[5] = 1;
        modes[7] = 2;
        modes[10] = 1;
        modes[12] = 2;
        modes[14] = 1;
        modes[16] = 2;
        this.mirrorModes = modes;
        this.targetCounts = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3};
        this.reserved = false;
        this.rotatedTouch = new float[2];
        this.musicTracks = new String[]{"bgm_game0", "bgm_game0", "bgm_game0", "bgm_game0", "bgm_game0", "bgm_game1"};
        instance = this;
        this.jungleScreen = jungleScreen;
        this.guide = new GuideOverlay(jungleScreen);
        ParticleManager.load();
    }

    /**
     * Adds the straight distances between consecutive points, so fewer than two points give 0. For
     * example (0,0), (3,4), (3,10) gives 5 + 6 = 11.
     */
    private float measurePath(Vector<float[]> vector) {
        float length = 0.0F;
        for (int i = 0; i < vector.size() - 1; ++i) {
            float[] from = vector.get(i);
            float[] to = vector.get(i + 1);
            length = GameUtils.pointDistance(from[0], from[1], to[0], to[1]) + length;
        }
        return length;
    }

    /**
     * Sum of every entry in GameSession.cellOwners; submitted to the platform when a level is won.
     */
    public static int totalScore(String file_path) {
        int total = 0;
        for (int i = 0; i < GameSession.cellOwners.length; ++i) {
            total += GameSession.cellOwners[i];
        }
        return total;
    }

    /**
     * A linear scan with equals, so adding the same widget twice leaves a single entry.
     */
    public static void addWidget(UiElement listener) {
        boolean found = false;
        for (int i = 0; i < widgets.size(); ++i) {
            if (widgets.get(i).equals(listener)) {
                found = true;
                break;
            }
        }
        if (!found) {
            widgets.add(listener);
        }
    }

    /**
     * Marks the effect active before it joins the shared list; updateEffects clears the flag again
     * when it removes the effect.
     */
    public static void addEffect(Effect effect) {
        effect.active = true;
        effects.add(effect);
    }

    /**
     * Rebuilds the board for the current levelId and returns true only for a level loaded from
     * data. A draw-path level returns false after entering state 5, which keeps loadStep from
     * marking the screen loaded; touchDragged finishes that level once the path is accepted.
     * restartLevel passes reload_art false to reuse the art it already has.
     */
    private boolean setupLevel(boolean reload_art) {
        boolean result = false;
        // Clears the static TrackPath segment data before any new path is created.
        TrackPath.clearSegments();
        this.guide.start(this.guideId, this.guideStart, this.guideEnd);
        this.resetStars();

        // Multiplayer takes its layout from HUD frame 33 into multiplayerHudRegions. Single player
        // fills singleHudRegions instead, and renderHud copies that into hudRegions on every
        // frame.
        if (Screen.chatOpen) {
            this.multiplayerHudRegions = this.hudSprites.frame(33).getRegions();
            this.hudRegions = this.hudSprites.frame(0).getRegions();
            this.propButtons = this.hudSprites.frame(28).getRegions();
        }
        else {
            this.singleHudRegions = this.hudSprites.frame(0).getRegions();
            this.hudRegions = this.hudSprites.frame(0).getRegions();
            this.propButtons = this.hudSprites.frame(28).getRegions();
        }

        // Frees the old level art before loading the new set. Its name is "lev" plus levelId
        // padded to two digits: levelId 7 gives lev07 and levelId 12 gives lev12.
        if (reload_art) {
            if (this.levelSprites != null) {
                this.levelSprites.dispose();
                this.levelSprites = null;
            }

            StringBuilder path = new StringBuilder(AssetPaths.levelDir).append("lev");
            String prefix = this.levelId < 10 ? "0" : "";
            this.levelSprites = new FrameAnimation(path.append(prefix).append(this.levelId).toString(), true, true);
            this.levelSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The regions of the first background frame also serve as the treasure spawn spots
            // that updateGame picks from.
            this.treasureSpots = this.levelSprites.frame(0).getRegions();
        }

        MusicManager.play("bgm_heart", false);
        GameSession.getInstance().reset();
        GameSession.currentStars = 0;
        // Starting at 100 makes renderHud run the bar down toward the real progress, one unit per
        // frame.
        this.displayedProgress = 100.0F;
        this.danger = false;

        this.slotConfigs = new SlotConfig[3];
        // Legacy mode reads primary and secondary values per slot from LevelData tables indexed
        // [slot][levelId].
        if (LevelData.legacyMarks) {
            for (int i = 0; i < this.slotConfigs.length; ++i) {
                this.slotConfigs[i] = new SlotConfig();
                this.slotConfigs[i].secondary = LevelData.secondaryValues[i][this.levelId];
                this.slotConfigs[i].primary = LevelData.primaryValues[i][this.levelId];
            }
        }

        this.drawMode = false;
        JsonLevel level = new JsonLevel();

        if (LevelData.drawLevels[this.levelId]) {
            // The player draws the track before the level starts
            this.drawnPath.clear();

            // Hard mode takes the first coordinate from the height range and the second from the
            // width range, the reverse of normal play, which matches the rotated coordinates
            // produced by rotateTouch. Both keep a margin of about 90 from the edges.
            if (GameSession.hardMode) {
                this.frog = new Frog(this, 0, GameUtils.random(GameSettings.height - 180) + 90,
                        GameUtils.random(GameSettings.width - 180) + 90);
            }
            else {
                this.frog = new Frog(this, 0, GameUtils.random(GameSettings.width - 180) + 90,
                        GameUtils.random(GameSettings.height - 180) + 90);
            }

            // Assigned directly, so the result reset and banner call in setState do not run here.
            this.state = 5;
            this.drawMode = true;
            // The target count depends on the stage within the chapter, not on levelId itself.
            this.createTargets(this.targetCounts[this.levelId % LevelData.levelsPerWorld]);
        }
        else {
            // The quotient of levelId by levelsPerWorld picks the world and the remainder picks
            // the stage. With 18 per world, levelId 40 loads world 2, stage 4.
            level.loadLevel(this.levelId / LevelData.levelsPerWorld, this.levelId % LevelData.levelsPerWorld);
            // The palette index chapter * levelsPerWorld + stage equals levelNumber, while the
            // level data above is chosen by levelId.
            Ball.setPalette(Screen.chatOpen ? LevelData.multiplayerPalettes[this.chapter * LevelData.levelsPerWorld + this.stage]
                    : LevelData.palettes[this.chapter * LevelData.levelsPerWorld + this.stage]);

            // All engines of the level share one spawner, one resolver and one group.
            BallSpawner spawner = new BallSpawner();
            ChainResolver resolver = new ChainResolver();
            this.engineGroup = new RollEngine.Group();

            RollEngine.EngineParams engine_params = level.createEngine();
            int path_count = level.getRailCount();

            this.engines = new RollEngine[path_count];
            this.paths = new TrackPath[path_count];
            // The frog is created before any engine because each RollEngine takes it.
            this.frog = level.createFrog(this);

            // All paths are read before any engine is built, because each engine takes its path;
            // setEngine then links the path back to that engine.
            for (int i = 0; i < this.paths.length; ++i) {
                this.paths[i] = level.createPath(i);
            }

            for (int i = 0; i < this.engines.length; ++i) {
                this.engines[i] = new RollEngine(this.paths[i], this.frog, spawner, resolver, this.engineGroup, engine_params);
                this.paths[i].setEngine(this.engines[i]);
            }

            // Without the legacy tables, the marks come from the paths' own computed ranges.
            if (!LevelData.legacyMarks) {
                for (int i = 0; i < this.paths.length; ++i) {
                    this.trackMarks = this.paths[i].computeRanges();
                }
            }

            // Started only after every engine has been built and linked to its path.
            this.frog.start();

            result = true;
        }

        return result;
    }

    /**
     * Draws at the view offsets from GameSettings, not the draw offsets, so overlays do not move
     * with the board.
     */
    private void renderOverlays(DrawContext draw_context) {
        for (int i = 0; i < overlays.size(); ++i) {
            overlays.elementAt(i).render(draw_context, GameSettings.viewX, GameSettings.viewY);
        }
    }

    /**
     * Draws the board in layers: background, drawn path, tracks with their balls, frame 2, engine
     * overlays, track marks, frame 1, holes and entries, aim guides, frog, then widgets, effects,
     * treasures, guide and the optional dim. Moving a step changes what covers what.
     */
    private void renderGame(DrawContext draw_context, float x, float y) {
        // Draw background
        this.levelSprites.frame(0).drawFixed(draw_context);

        if (this.drawMode) {
            this.renderPathDots(draw_context);
        }

        // Draw tracks, with blinking markers on the part near the end when in danger
        for (int i = 0; i < this.engines.length; ++i) {
            // The markers depend only on track.complete; the danger field is not read here.
            if (this.engines[i].track.complete) {
                int size = this.engines[i].track.points.size();
                // Markers start at the dangerZoneStart fraction of the track and repeat every 60
                // points. With 1200 points and a dangerZoneStart of 0.8 they sit at 960, 1020, 1080
                // and 1140.
                int p = (int) (size * GameSession.dangerZoneStart);

                // The pulse advances inside the per-engine loop, so with two complete tracks it
                // moves twice per frame. Rising by 0.082 reaches 1 on the 13th step, and falling
                // by 0.041 reaches 0 on the 25th.
                if (this.dangerRising) {
                    this.dangerAlpha += 0.082F;
                    if (this.dangerAlpha >= 1.0F) {
                        this.dangerAlpha = 1.0F;
                        this.dangerRising = false;
                    }
                }
                else {
                    this.dangerAlpha -= 0.041F;
                    if (this.dangerAlpha <= 0.0F) {
                        this.dangerAlpha = 0.0F;
                        this.dangerRising = true;
                    }
                }

                for (; p < size; p += 60) {
                    float[] point = this.engines[i].track.points.get(p);
                    // Each marker is drawn twice, additively and at the pulse alpha: first tinted
                    // red, then untinted. The rotation is the point's third value plus 180, and
                    // tint and blending are reset after every marker.
                    draw_context.setAdditive(true);
                    draw_context.setColor(1.0F, 0.0F, 0.0F, this.dangerAlpha);
                    this.ballSprites.frame(0).draw(draw_context, point[0], point[1], point[2] + 180.0F, false, 0.5F, 0.5F);
                    draw_context.setColor(1.0F, 1.0F, 1.0F, this.dangerAlpha);
                    this.ballSprites.frame(0).draw(draw_context, point[0], point[1], point[2] + 180.0F, false, 0.5F, 0.5F);
                    draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    draw_context.setAdditive(false);
                }
            }

            // The engine's balls are drawn after the markers, so they cover them.
            this.engines[i].render(draw_context);
        }

        if (this.drawMode) {
            this.renderPathEnds(draw_context);
        }

        this.levelSprites.frame(2).drawFixed(draw_context);
        for (int i = 0; i < this.engines.length; ++i) {
            this.engines[i].renderOverlay(draw_context);
        }

        // Draw track marks
        for (int i = 0; i < this.engines.length; ++i) {
            if (LevelData.legacyMarks) {
                if (LevelData.markCounts[0][this.levelId] > 0) {
                    this.engines[i].renderMark(draw_context, LevelData.markTypes[0][this.levelId], LevelData.markCounts[0][this.levelId]);
                }

                if (LevelData.markCounts[1][this.levelId] > 0) {
                    this.engines[i].renderMark(draw_context, LevelData.markTypes[1][this.levelId], LevelData.markCounts[1][this.levelId]);
                }

                if (LevelData.markCounts[2][this.levelId] > 0) {
                    this.engines[i].renderMark(draw_context, LevelData.markTypes[2][this.levelId], LevelData.markCounts[2][this.levelId]);
                }
            }
            else {
                for (int m = 0; m < this.trackMarks.size(); ++m) {
                    this.engines[i].renderMark(draw_context, this.trackMarks.get(m)[0], this.trackMarks.get(m)[1]);
                }
            }
        }

        this.levelSprites.frame(1).drawFixed(draw_context);

        // Draw the hole at the end of each track and the entry at its start
        for (int i = 0; i < this.engines.length; ++i) {
            // The hole sits at the second-to-last track point and the entry at point 2, so each
            // track needs at least three points.
            float[] pos = this.engines[i].track.points.get(this.engines[i].track.points.size() - 2);
            this.hudSprites.setAnimation(13, -1);
            this.hudSprites.draw(draw_context, pos[0], pos[1]);
            // The particles get their y mirrored against GameSettings.height, unlike the hole
            // sprite drawn at the same point.
            ParticleManager.render(draw_context, pos[0], GameSettings.height - pos[1]);
        }
        for (int i = 0; i < this.engines.length; ++i) {
            float[] pos = this.engines[i].track.points.get(2);
            this.hudSprites.frame(94).draw(draw_context, pos[0], pos[1], 0.0F + pos[2], false, 1.0F, 1.0F);
        }

        if (this.chapter != 4 && this.chapter != 5) {
            draw_context.setColor(1.0F, 1.0F, 1.0F, 0.7F);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // Aim guides appear only when the frog is on neither a horizontal nor a vertical rail and
        // Frog.showGuides is on.
        if (!Frog.railHorizontal && !Frog.railVertical && Frog.showGuides) {
            this.hudSprites.frame(96).draw(draw_context, Frog.guideX1, Frog.guideY1, 0.0F, false, 1.0F, 1.0F);
            this.hudSprites.frame(96).draw(draw_context, Frog.guideX2, Frog.guideY2, 0.0F, false, 1.0F, 1.0F);
        }

        this.frog.render(draw_context);

        // Each size is read before its loop, so an element added during rendering is first drawn
        // on the next frame.
        int size = widgets.size();
        for (int i = 0; i < size; ++i) {
            widgets.elementAt(i).render(draw_context, x, y);
        }

        int size1 = effects.size();
        for (int i = 0; i < size1; ++i) {
            effects.elementAt(i).render(draw_context, x, y);
        }

        int size2 = treasures.size();
        for (int i = 0; i < size2; ++i) {
            treasures.get(i).render(draw_context, x, y);
        }

        this.guide.render(draw_context);

        // The dim rectangle reaches past both sides of the layout, from -160 to 1120 across and
        // from 0 to 1440 down.
        if (this.dimmed) {
            draw_context.setColor(0.0F, 0.0F, 0.0F, 0.5F);
            draw_context.fillRect(-160.0F, 0.0F, 1280.0F, 1440.0F);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Removes only the first element equal to listener, then stops scanning.
     */
    public static void removeWidget(UiElement listener) {
        for (int i = 0; i < widgets.size(); ++i) {
            if (widgets.get(i).equals(listener)) {
                widgets.remove(i);
                break;
            }
        }
    }

    /**
     * Works like addEffect, but the entry goes to the list that renderOverlays draws above every
     * panel.
     */
    public static void addOverlay(Effect overlay) {
        overlay.active = true;
        overlays.add(overlay);
    }

    /**
     * Frame for the drawing phase. renderGame does not run in state 5, so until the track is built
     * this method paints the background, frog and HUD frame itself.
     */
    private void renderDrawMode(DrawContext draw_context) {
        if (!this.loaded) {
            this.levelSprites.frame(0).drawFixed(draw_context);
            this.frog.render(draw_context);
            this.uiSprites.frame(0).drawFixed(draw_context);
        }

        this.renderPathDots(draw_context);
        this.renderPathEnds(draw_context);

        // With no points yet, the hint animation is restarted on every frame before it is drawn,
        // and the hint text sits at hudRegions[5]. A second line about targets goes 30 lower when
        // the stage has any targets.
        if (this.drawnPath.size() == 0) {
            this.hintSprites.restart();
            this.hintSprites.draw(draw_context);
            JungleScreen.drawShadowedText(draw_context, Strings.drawPathHint, this.hudRegions[5].x, this.hudRegions[5].centerY(), 6, 0,
                    16777215, GameSettings.outlineFont.sized(24));
            if (this.targetCounts[this.levelId % LevelData.levelsPerWorld] > 0) {
                JungleScreen.drawShadowedText(draw_context, Strings.passTargetsHint, this.hudRegions[5].x, this.hudRegions[5].centerY() + 30.0F, 6, 0,
                        16777215, GameSettings.outlineFont.sized(24));
            }
        }
    }

    // Places the targets the drawn path has to pass, away from the frog
    private void createTargets(int targets_count) {
        this.targets = new Vector2[targets_count];
        this.targetsHit = new boolean[targets_count];
        for (int i = 0; i < this.targets.length; ++i) {
            if (GameSession.hardMode) {
                this.targets[i] = new Vector2(GameUtils.random(GameSettings.height - 180) + 90,
                        GameUtils.random(GameSettings.width - 180) + 90);
                // In hard mode, x comes from the height range and y from the width range, then
                // both are shifted by ((width - height) / 2, (height - width) / 2) to centre that
                // rectangle. With width 720 and height 1280 the shift is (-280, 280).
                this.targets[i].x += (GameSettings.width - GameSettings.height) / 2;
                this.targets[i].y += (GameSettings.height - GameSettings.width) / 2;
                while (GameUtils.pointDistance(this.targets[i].x, this.targets[i].y, Frog.centerX, Frog.centerY) < 100.0F) {
                    this.targets[i] = new Vector2(GameUtils.random(GameSettings.height - 180) + 90,
                            GameUtils.random(GameSettings.width - 180) + 90).add((GameSettings.width - GameSettings.height) / 2,
                            (GameSettings.height - GameSettings.width) / 2);
                }
            }
            else {
                this.targets[i] = new Vector2(GameUtils.random(GameSettings.width - 180) + 90,
                        GameUtils.random(GameSettings.height - 180) + 90);
                while (GameUtils.pointDistance(this.targets[i].x, this.targets[i].y, Frog.centerX, Frog.centerY) < 100.0F) {
                    this.targets[i] = new Vector2(GameUtils.random(GameSettings.width - 180) + 90,
                            GameUtils.random(GameSettings.height - 180) + 90);
                }
            }
        }
    }

    // Draws the ends of the drawn path, or the path length bar while drawing
    private void renderPathEnds(DrawContext draw_context) {
        if (this.loaded) {
            // The start arrow needs more than three points. It aims from the first point toward
            // point 15, or toward the last point on a shorter path.
            if (this.drawnPath.size() > 3) {
                float[] start = this.drawnPath.get(0);
                float[] next = this.drawnPath.get(Math.min(15, this.drawnPath.size() - 1));
                float angle = 180.0F - GameUtils.angle(start[0], start[1], next[0], next[1]);
                float image_width = this.levelSprites.data.images[0].width;
                float image_height = this.levelSprites.data.images[0].height;
                float origin_x = this.levelSprites.data.images[0].originX;
                float origin_y = this.levelSprites.data.images[0].originY;
                draw_context.draw(this.levelSprites.data.images[0].region, start[0] - origin_x, start[1] - origin_y, origin_x, origin_y,
                        image_width, image_height, 1.0F, 1.0F, angle);
                // Mode 1 mirrors x across the width, and mode 2 mirrors both x and y. The arrow
                // angle is computed again from the mirrored points, so the copy points along its
                // own path.
                if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 1) {
                    float mirrored = 180.0F - GameUtils.angle(GameSettings.width - start[0], start[1],
                            GameSettings.width - next[0], next[1]);
                    draw_context.draw(this.levelSprites.data.images[0].region, GameSettings.width - start[0] - origin_x, start[1] - origin_y,
                            origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, mirrored);
                }
                else if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 2) {
                    float mirrored = 180.0F - GameUtils.angle(GameSettings.width - start[0],
                            GameSettings.height - start[1], GameSettings.width - next[0],
                            GameSettings.height - next[1]);
                    draw_context.draw(this.levelSprites.data.images[0].region, GameSettings.width - start[0] - origin_x,
                            GameSettings.height - start[1] - origin_y, origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, mirrored);
                }
            }

            // The end marker needs more than ten points. It is drawn once unrotated and once
            // additively rotated by frameCounter, which makes the top copy spin.
            if (this.drawnPath.size() > 10) {
                float[] end = this.drawnPath.get(this.drawnPath.size() - 1);
                float image_width = this.levelSprites.data.images[1].width;
                float image_height = this.levelSprites.data.images[1].height;
                float origin_x = this.levelSprites.data.images[1].originX;
                float origin_y = this.levelSprites.data.images[1].originY;
                draw_context.draw(this.levelSprites.data.images[1].region, end[0] - origin_x, end[1] - origin_y, origin_x, origin_y,
                        image_width, image_height, 1.0F, 1.0F, 0.0F);
                draw_context.setAdditive(true);
                draw_context.draw(this.levelSprites.data.images[1].region, end[0] - origin_x, end[1] - origin_y, origin_x, origin_y,
                        image_width, image_height, 1.0F, 1.0F, frameCounter);
                draw_context.setAdditive(false);
                if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 1) {
                    draw_context.draw(this.levelSprites.data.images[1].region, GameSettings.width - end[0] - origin_x, end[1] - origin_y,
                            origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, 0.0F);
                    draw_context.setAdditive(true);
                    draw_context.draw(this.levelSprites.data.images[1].region, GameSettings.width - end[0] - origin_x, end[1] - origin_y,
                            origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, frameCounter);
                    draw_context.setAdditive(false);
                }
                else if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 2) {
                    draw_context.draw(this.levelSprites.data.images[1].region, GameSettings.width - end[0] - origin_x,
                            GameSettings.height - end[1] - origin_y, origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, 0.0F);
                    draw_context.setAdditive(true);
                    draw_context.draw(this.levelSprites.data.images[1].region, GameSettings.width - end[0] - origin_x,
                            GameSettings.height - end[1] - origin_y, origin_x, origin_y, image_width, image_height, 1.0F, 1.0F, frameCounter);
                    draw_context.setAdditive(false);
                }
            }
        }
        else {
            // The share of the allowed length already drawn. For example 875 of 1750 gives 50, so
            // the clip shows half the bar.
            float percent = 100.0F * this.pathLength / this.maxPathLength;
            // In hard mode the clip rectangle is turned: its x comes from the bar's y, its width
            // is the bar's height, and the fill grows along the bar's height.
            if (GameSession.hardMode) {
                Region bar = this.uiSprites.frame(0).regions[2];
                draw_context.beginClip(GameSettings.width - (bar.y + GameSettings.offsetX) - bar.height,
                        bar.x + GameSettings.offsetY, bar.height, percent * bar.width / 100.0F);
            }
            else {
                Region bar = this.hudRegions[2];
                draw_context.beginClip(bar.x, bar.y, percent * bar.width / 100.0F, bar.height);
            }
            this.uiSprites.frame(16).drawFixed(draw_context);
            draw_context.endClip();
            // The length readout follows the finger, 50 above the last touch point.
            JungleScreen.drawShadowedText(draw_context, (int) this.pathLength + "/" + (int) this.maxPathLength, this.lastTouchX,
                    this.lastTouchY - 50.0F, 3, 0, 16777215, GameSettings.outlineFont.sized(32));
        }
    }

    // Draws the dots along the drawn path and the targets
    private void renderPathDots(DrawContext draw_context) {
        // A dot goes at a segment's start each time the distance added up since the last dot
        // exceeds 30. The sprite frame cycles through 3 to 14 with the point index.
        float distance = 0.0F;
        for (int i = 0; i < this.drawnPath.size() - 1; ++i) {
            float[] from = this.drawnPath.get(i);
            float[] to = this.drawnPath.get(i + 1);
            distance = distance + GameUtils.pointDistance(from[0], from[1], to[0], to[1]);
            if (distance > 30.0F) {
                this.frog.sprites.frame(i % 12 + 3).draw(draw_context, from[0], from[1]);
                // Mirrored copies are tinted green, and the colour is reset right away so later
                // sprites are not tinted.
                if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 1) {
                    draw_context.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                    this.frog.sprites.frame(i % 12 + 3).draw(draw_context, GameSettings.width - from[0], from[1]);
                    draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    distance = 0.0F;
                }
                else if (this.mirrorModes[this.levelId % LevelData.levelsPerWorld] == 2) {
                    draw_context.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                    this.frog.sprites.frame(i % 12 + 3)
                            .draw(draw_context, GameSettings.width - from[0], GameSettings.height - from[1]);
                    draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    distance = 0.0F;
                }
                else {
                    distance = 0.0F;
                }
            }
        }

        // Targets are drawn only before the track is built.
        if (!this.loaded) {
            // Rising by 2 from 40 to 100 takes 30 frames, and falling back takes 30 more.
            if (this.glowRising) {
                this.glowAlpha += 2;
                if (this.glowAlpha > 100) {
                    this.glowAlpha = 100;
                    this.glowRising = false;
                }
            }
            else {
                this.glowAlpha -= 2;
                if (this.glowAlpha < 40) {
                    this.glowAlpha = 40;
                    this.glowRising = true;
                }
            }

            for (int i = 0; i < this.targets.length; ++i) {
                // A hit target uses frame 22 plus its index, drawn three times at the pulsing
                // alpha so the translucent layers stack. A target not yet hit uses frame 21.
                if (this.targetsHit[i]) {
                    draw_context.setColor(1.0F, 1.0F, 1.0F, (this.glowAlpha + 0.0F) / 100.0F);
                    this.frog.sprites.frame(i + 22).draw(draw_context, this.targets[i].x, this.targets[i].y, 0.0F, false, 1.0F, 1.0F);
                    this.frog.sprites.frame(i + 22).draw(draw_context, this.targets[i].x, this.targets[i].y, 0.0F, false, 1.0F, 1.0F);
                    this.frog.sprites.frame(i + 22).draw(draw_context, this.targets[i].x, this.targets[i].y, 0.0F, false, 1.0F, 1.0F);
                    draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
                else {
                    this.frog.sprites.frame(21).draw(draw_context, this.targets[i].x, this.targets[i].y, 0.0F, false, 1.0F, 1.0F);
                }
                draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
    }

    private void renderResult(DrawContext draw_context) {
        // First phase: for resultTicksMax frames no panel is drawn while the board behind keeps
        // rendering. On the last tick the result is decided and saved, and the matching sound
        // plays.
        if (this.resultTicks < this.resultTicksMax) {
            ++this.resultTicks;
            if (this.resultTicks == this.resultTicksMax) {
                // finishTimedLevel acts only in timed mode. There it sets won and the stars from
                // the score before the save below stores them.
                this.finishTimedLevel();
                this.jungleScreen.menuScreen.saveGame();
                if (!this.won) {
                    SoundEffectManager.play("fail");
                    return;
                }
                // The rating prompt appears only for levelNumber above 3.
                if (this.levelNumber > 3) {
                    Screen.instance.checkRate();
                }
                SoundEffectManager.play("vic");
            }
        }
        else {
            // Second phase: the dim deepens and panelStep moves one slideOffsets entry per frame
            // until it reaches the last one.
            draw_context.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.panelStep / this.slideOffsets.length);
            draw_context.fillRect(-160.0F, 0.0F, 1280.0F, 1440.0F);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (this.panelStep < this.slideOffsets.length - 1) {
                ++this.panelStep;
            }

            Region[] buttons;
            // Timed mode uses the timed button layout and frame 20. Normal mode uses frame 69
            // after a loss and frame 20 after a win.
            if (this.gameMode == 1) {
                buttons = this.timedResultButtons;
                this.uiSprites.frame(20).draw(draw_context, GameSettings.offsetX + this.shakeX,
                        GameSettings.offsetY + this.slideOffsets[this.panelStep] + this.shakeY);
            }
            else {
                buttons = this.resultButtons;
                if (!this.won) {
                    this.uiSprites.frame(69).draw(draw_context, GameSettings.offsetX + this.shakeX,
                            GameSettings.offsetY + this.slideOffsets[this.panelStep] + this.shakeY);
                }
                else {
                    this.uiSprites.frame(20).draw(draw_context, GameSettings.offsetX + this.shakeX,
                            GameSettings.offsetY + this.slideOffsets[this.panelStep] + this.shakeY);
                }
            }

            // Buttons 4 and 5 always show, and button 6 only after a normal-mode win. Button i
            // uses frame i - 4 + 21, and a pressed button is drawn a second time with the extra
            // flag set.
            int count = this.won && this.gameMode == 0 ? 7 : 6;
            for (int i = 4; i < count; ++i) {
                float x = buttons[i].centerX() + this.shakeX;
                float y = buttons[i].centerY() + this.shakeY + this.slideOffsets[this.panelStep];
                if (this.pressedButton == i) {
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y);
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y, true);
                }
                else {
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y);
                }
            }

            // slideOffsets rises from -600 to 0 in steps of 50, overshoots to 50 and settles back
            // at 0, 23 entries in all. It first reads 0 at step 12, where the interstitial shows.
            // Stars are drawn at step 12 and again from step 22 on, not during the bounce in
            // between.
            if (this.slideOffsets[this.panelStep] == 0) {
                if (!interstitialShown) {
                    JungleGame.instance2.platform.showInterstitialAd();
                    interstitialShown = true;
                }
                this.drawStars(draw_context, buttons, this.won);
            }

            // Timed mode lists the level's top three from cellFlags at levelId*3 to levelId*3+2,
            // then the player's score on a win.
            if (this.gameMode == 1) {
                // Labels sit at the left edge of button 6 and values at its right edge, in rows 25
                // apart starting 10 below its top.
                float left_x = buttons[6].x;
                float right_x = buttons[6].right();
                float top = 10.0F + buttons[6].y + this.slideOffsets[this.panelStep];
                JungleScreen.drawShadowedText(draw_context, Strings.rankLabels[0], left_x + this.shakeX, top + this.shakeY, 24, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                JungleScreen.drawShadowedText(draw_context, Strings.rankLabels[1], left_x + this.shakeX, 25.0F + (this.shakeY + top), 24, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                JungleScreen.drawShadowedText(draw_context, Strings.rankLabels[2], left_x + this.shakeX, 50.0F + (this.shakeY + top), 24, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                if (this.won) {
                    JungleScreen.drawShadowedText(draw_context, Strings.yourScoreLabel, left_x + this.shakeX, 75.0F + (this.shakeY + top), 24, 0, 4259584,
                            GameSettings.outlineFont.sized(24));
                }
                JungleScreen.drawShadowedText(draw_context, "" + GameSession.cellFlags[this.levelId * 3], right_x + this.shakeX, top + this.shakeY, 20, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                JungleScreen.drawShadowedText(draw_context, "" + GameSession.cellFlags[this.levelId * 3 + 1], right_x + this.shakeX, 25.0F + (this.shakeY + top), 20, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                JungleScreen.drawShadowedText(draw_context, "" + GameSession.cellFlags[this.levelId * 3 + 2], right_x + this.shakeX, 50.0F + (this.shakeY + top), 20, 0, 4259584,
                        GameSettings.outlineFont.sized(24));
                if (this.won) {
                    JungleScreen.drawShadowedText(draw_context, "" + GameSession.getInstance().totalScore, right_x + this.shakeX, top + 75.0F, 20, 0, 4259584,
                            GameSettings.outlineFont.sized(24));
                    // Returning here skips the submitScore call at the end on this frame.
                    return;
                }
            }
            else {
                // Normal mode lists doubles at 2 points, singles at 1 and triples at 3, then their
                // sum. For example 4 doubles, 10 singles and 2 triples give 8 + 10 + 6 = 24.
                float top = buttons[7].y + this.slideOffsets[this.panelStep];
                String text = Strings.doubleLabel + GameSession.getInstance().doubleHits;
                float left_x = buttons[7].x;
                JungleScreen.drawShadowedText(draw_context, text, this.shakeX + left_x, top + this.shakeY, 20, 0, 8910085, GameSettings.outlineFont.sized(24));
                String result = GameSession.getInstance().doubleHits * 2 + Strings.pointsSuffix;
                float right_x = buttons[7].right();
                JungleScreen.drawShadowedText(draw_context, result, this.shakeX + right_x, top + this.shakeY, 24, 0, 8910085, GameSettings.outlineFont.sized(24));
                String text2 = Strings.singleLabel + GameSession.getInstance().singleHits;
                float left_x2 = buttons[7].x;
                JungleScreen.drawShadowedText(draw_context, text2, this.shakeX + left_x2, 25.0F + (this.shakeY + top), 20, 0, 8910085, GameSettings.outlineFont.sized(24));
                String result2 = GameSession.getInstance().singleHits * 1 + Strings.pointsSuffix;
                float right_x2 = buttons[7].right();
                JungleScreen.drawShadowedText(draw_context, result2, this.shakeX + right_x2, 25.0F + (this.shakeY + top), 24, 0, 8910085, GameSettings.outlineFont.sized(24));
                String text3 = Strings.tripleLabel + GameSession.getInstance().tripleHits;
                float left_x3 = buttons[7].x;
                JungleScreen.drawShadowedText(draw_context, text3, this.shakeX + left_x3, 50.0F + (this.shakeY + top), 20, 0, 8910085, GameSettings.outlineFont.sized(24));
                String result3 = GameSession.getInstance().tripleHits * 3 + Strings.pointsSuffix;
                float right_x3 = buttons[7].right();
                JungleScreen.drawShadowedText(draw_context, result3, this.shakeX + right_x3, 50.0F + (this.shakeY + top), 24, 0, 8910085, GameSettings.outlineFont.sized(24));
                int total = GameSession.getInstance().doubleHits * 2 + GameSession.getInstance().singleHits * 1 + GameSession.getInstance().tripleHits * 3;
                String text4 = Strings.totalLabel;
                float left_x4 = buttons[7].x;
                JungleScreen.drawShadowedText(draw_context, text4, this.shakeX + left_x4, 75.0F + (this.shakeY + top), 20, 0, 8910085, GameSettings.outlineFont.sized(24));
                String result4 = total + Strings.pointsSuffix;
                float right_x4 = buttons[7].right();
                JungleScreen.drawShadowedText(draw_context, result4, this.shakeX + right_x4, 75.0F + (this.shakeY + top), 24, 0, 8910085, GameSettings.outlineFont.sized(24));
                // panelStep sits at 21 for exactly one frame on its way to 22, so the coin reward
                // of twice the total is paid once per panel; a total of 24 pays 48 coins. The
                // reward does not depend on won.
                if (this.panelStep == this.slideOffsets.length - 2 && this.gameMode == 0) {
                    addOverlay(TextEffect.create("+ " + total * 2 + " COINS", 16777215, buttons[7].centerX(), top));
                    Screen.instance.coins.add(total * 2);
                    Screen.instance.saveGame();
                    return;
                }
            }
        }
        // Reached on every frame that does not return earlier, both while counting and while the
        // panel shows.
        if (this.won) {
            JungleGame.instance2.platform.submitScore(totalScore("0"));
        }
    }

    /**
     * Same two phases as renderResult, with a single exit button at index 5. Both players' scores
     * show side by side: the player's own lines under buttons[3] and the opponent's under
     * buttons[2].
     */
    private void renderMultiplayerResult(DrawContext draw_context) {
        if (this.resultTicks < this.resultTicksMax) {
            ++this.resultTicks;
            if (this.resultTicks == this.resultTicksMax) {
                this.finishTimedLevel();
                this.jungleScreen.menuScreen.saveGame();
                if (!this.won) {
                    SoundEffectManager.play("fail");
                }
                else {
                    if (this.levelNumber > 3) {
                        Screen.instance.checkRate();
                    }
                    SoundEffectManager.play("vic");
                }
            }
        }
        else {
            draw_context.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.panelStep / this.slideOffsets.length);
            draw_context.fillRect(-160.0F, 0.0F, 1280.0F, 1440.0F);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (this.panelStep < this.slideOffsets.length - 1) {
                ++this.panelStep;
            }

            Region[] buttons = this.multiplayerResultButtons;
            this.uiSprites.frame(32).draw(draw_context, GameSettings.offsetX, GameSettings.offsetY + this.slideOffsets[this.panelStep]);

            // The title follows won, and the line over buttons[0], with the opponent's name 20
            // below it, shows the opposite word.
            String title = this.won ? Strings.winTitle : Strings.loseTitle;
            float title_x = buttons[1].centerX();
            float title_y = buttons[1].centerY();
            JungleScreen.drawShadowedText(draw_context, title, title_x, this.slideOffsets[this.panelStep] + title_y, 3, 0, 4259584,
                    GameSettings.outlineFont.sized(44));

            String subtitle = this.won ? Strings.loseTitle : Strings.winTitle;
            float subtitle_x = buttons[0].centerX();
            float subtitle_y = buttons[0].centerY();
            JungleScreen.drawShadowedText(draw_context, subtitle, subtitle_x, this.slideOffsets[this.panelStep] + subtitle_y, 3, 0, 4259584,
                    GameSettings.outlineFont.sized(24));

            // Only index 5 is drawn, with frame 22, the same frame renderResult uses for that
            // index.
            for (int i = 5; i < 6; ++i) {
                float x = buttons[i].centerX();
                float y = buttons[i].centerY() + this.slideOffsets[this.panelStep];
                if (this.pressedButton == i) {
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y);
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y, true);
                }
                else {
                    this.uiSprites.frame(i - 4 + 21).draw(draw_context, x, y);
                }
            }

            // Own results
            float top = buttons[3].y + this.slideOffsets[this.panelStep];
            // The same point values as in renderResult: 2 per double, 1 per single, 3 per triple.
            JungleScreen.drawShadowedText(draw_context, Strings.doubleLabel + GameSession.getInstance().doubleHits, buttons[3].x, top, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().doubleHits * 2 + Strings.pointsSuffix, buttons[3].right(), top, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, Strings.singleLabel + GameSession.getInstance().singleHits, buttons[3].x, top + 25.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().singleHits * 1 + Strings.pointsSuffix, buttons[3].right(), top + 25.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, Strings.tripleLabel + GameSession.getInstance().tripleHits, buttons[3].x, top + 50.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().tripleHits * 3 + Strings.pointsSuffix, buttons[3].right(), top + 50.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            int total = GameSession.getInstance().doubleHits * 2 + GameSession.getInstance().singleHits * 1 + GameSession.getInstance().tripleHits * 3;
            JungleScreen.drawShadowedText(draw_context, Strings.totalLabel, buttons[3].x, top + 75.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, total + Strings.pointsSuffix, buttons[3].right(), top + 75.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));

            // Opponent results
            float opponent_top = buttons[2].y + this.slideOffsets[this.panelStep];
            String player = Strings.playerLabel + Screen.player2Name;
            float player_x = buttons[0].centerX();
            float player_y = 20.0F + buttons[0].centerY();
            JungleScreen.drawShadowedText(draw_context, player, player_x, this.slideOffsets[this.panelStep] + player_y, 3, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, Strings.doubleLabel + GameSession.getInstance().opponentDoubleHits, buttons[2].x, opponent_top, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().opponentDoubleHits * 2 + Strings.pointsSuffix, buttons[2].right(), opponent_top, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, Strings.singleLabel + GameSession.getInstance().opponentSingleHits, buttons[2].x, opponent_top + 25.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().opponentSingleHits * 1 + Strings.pointsSuffix, buttons[2].right(), opponent_top + 25.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, Strings.tripleLabel + GameSession.getInstance().opponentTripleHits, buttons[2].x, opponent_top + 50.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, GameSession.getInstance().opponentTripleHits * 3 + Strings.pointsSuffix, buttons[2].right(), opponent_top + 50.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            int opponent_total = GameSession.getInstance().opponentDoubleHits * 2 + GameSession.getInstance().opponentSingleHits * 1
                    + GameSession.getInstance().opponentTripleHits * 3;
            JungleScreen.drawShadowedText(draw_context, Strings.totalLabel, buttons[2].x, opponent_top + 75.0F, 20, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
            JungleScreen.drawShadowedText(draw_context, opponent_total + Strings.pointsSuffix, buttons[2].right(), opponent_top + 75.0F, 24, 0, 4259584,
                    GameSettings.outlineFont.sized(24));
        }
    }

    /**
     * Slides the pause panel in while pauseMenuOpening is true and out while it is false. Once
     * closed at step 0 it returns to state 0. Closing starts from the last step, so the panel runs
     * back through the bounce before rising off screen.
     */
    private void renderPauseMenu(DrawContext draw_context) {
        draw_context.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.panelStep / this.slideOffsets.length);
        draw_context.fillRect(-160.0F, 0.0F, 1280.0F, 1440.0F);
        draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.pauseMenuOpening && this.panelStep < this.slideOffsets.length - 1) {
            ++this.panelStep;
        }
        else if (!this.pauseMenuOpening && this.panelStep > 0) {
            --this.panelStep;
        }

        if (!this.pauseMenuOpening && this.panelStep == 0) {
            this.setState(0);
        }
        else {
            this.uiSprites.frame(1).draw(draw_context, GameSettings.offsetX, GameSettings.offsetY + this.slideOffsets[this.panelStep]);
            // Buttons 3 and 5 show their on or off frames: 5 or 14 for sound, and 7 or 15 for the
            // GameSession.vibrateEnabled switch. Other buttons use frame i + 2, and a pressed
            // button uses frame i + 8.
            for (int i = 0; i < 6; ++i) {
                float x = this.pauseButtons[i].centerX();
                float y = this.pauseButtons[i].centerY() + this.slideOffsets[this.panelStep];
                if (this.pressedButton == i) {
                    this.uiSprites.frame(i + 8).draw(draw_context, x, y);
                }
                else if (i == 3) {
                    if (GameSettings.soundEnabled) {
                        this.uiSprites.frame(5).draw(draw_context, x, y);
                    }
                    else {
                        this.uiSprites.frame(14).draw(draw_context, x, y);
                    }
                }
                else if (i == 5) {
                    if (GameSession.vibrateEnabled) {
                        this.uiSprites.frame(7).draw(draw_context, x, y);
                    }
                    else {
                        this.uiSprites.frame(15).draw(draw_context, x, y);
                    }
                }
                else {
                    this.uiSprites.frame(i + 2).draw(draw_context, x, y);
                }
            }
        }
    }

    /**
     * Besides drawing, this updates timed-mode state: cellTypes and currentStars are raised
     * here as thresholds are passed, and the round ends here when the timer runs out.
     */
    private void renderHud(DrawContext draw_context) {
        // The single-player regions are put back on every frame because setupLevel and
        // renderMultiplayerHud also write hudRegions.
        this.hudRegions = this.singleHudRegions;
        this.uiSprites.frame(0).drawFixed(draw_context);

        float target = 100.0F;
        // Normal mode shows the lowest progress among all tracks.
        if (this.gameMode == 0) {
            for (int i = 0; i < this.engines.length; ++i) {
                target = Math.min(target, this.engines[i].getProgress());
            }
        }
        else if (this.gameMode == 1) {
            // Timed mode shows progress within the current star band. With thresholds 1000, 2500
            // and 4000, one star and a score of 1800, the value is (1800 + 1 - 1000) * 100 / 1500,
            // about 53.
            if (GameSession.currentStars == 0) {
                target = GameSession.getInstance().totalScore * 100 / LevelData.starThresholds[GameSession.currentStars][this.levelId];
            }
            else if (GameSession.currentStars > 0 && GameSession.currentStars < 3) {
                target = (GameSession.getInstance().totalScore + 1 - LevelData.starThresholds[GameSession.currentStars - 1][this.levelId]) * 100
                        / (LevelData.starThresholds[GameSession.currentStars][this.levelId] - LevelData.starThresholds[GameSession.currentStars - 1][this.levelId]);
            }
            else {
                target = 100.0F;
            }

            if (target > 100.0F) {
                target = 100.0F;
            }

            // The stored rank is only raised here, never lowered, so a weaker later run keeps the
            // best rank reached.
            if (GameSession.getInstance().totalScore > LevelData.starThresholds[2][this.levelId]) {
                if (GameSession.cellTypes[this.levelId] < 3) {
                    GameSession.cellTypes[this.levelId] = 3;
                }
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[1][this.levelId]) {
                if (GameSession.cellTypes[this.levelId] < 2) {
                    GameSession.cellTypes[this.levelId] = 2;
                }
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[0][this.levelId] && GameSession.cellTypes[this.levelId] < 1) {
                GameSession.cellTypes[this.levelId] = 1;
            }
        }
        else {
            target = 100.0F;
        }

        // Move the displayed progress one step towards the target
        if (this.displayedProgress < target) {
            this.displayedProgress += 1.0F;
            if (this.displayedProgress > target) {
                this.displayedProgress = target;
            }
        }
        else if (this.displayedProgress > target) {
            this.displayedProgress -= 1.0F;
            if (this.displayedProgress < target) {
                this.displayedProgress = target;
            }
        }

        float progress = this.displayedProgress;
        if (GameSession.hardMode) {
            Region bar = this.uiSprites.frame(0).regions[2];
            draw_context.beginClip(GameSettings.width - (bar.y + GameSettings.offsetX) - bar.height,
                    bar.x + GameSettings.offsetY, bar.height, bar.width * progress / 100.0F);
        }
        else {
            Region bar = this.hudRegions[2];
            draw_context.beginClip(bar.x, bar.y, bar.width * progress / 100.0F, bar.height);
        }
        this.uiSprites.frame(16).drawFixed(draw_context);
        draw_context.endClip();

        // A second fill is drawn over the first, from GameSession progress against progressMax and
        // clipped the same way. It uses the extra draw flag.
        int filled = GameSession.getInstance().progress * 100 / GameSession.getInstance().progressMax;
        if (GameSession.hardMode) {
            Region bar = this.uiSprites.frame(0).regions[2];
            draw_context.beginClip(GameSettings.width - (bar.y + GameSettings.offsetX) - bar.height,
                    bar.x + GameSettings.offsetY, bar.height, filled * bar.width / 100.0F);
        }
        else {
            Region bar = this.hudRegions[2];
            draw_context.beginClip(bar.x, bar.y, filled * bar.width / 100.0F, bar.height);
        }
        this.uiSprites.frame(16).draw(draw_context, true);
        draw_context.endClip();

        // The marker is hidden at 10 or below. From 90 up, its last scale is (100 - progress) /
        // 10, so it is half size at 95 and zero at 100.
        if (progress > 10.0F) {
            if (progress < 90.0F) {
                Frame marker = this.uiSprites.frame(17);
                float left_x = this.hudRegions[2].x;
                marker.draw(draw_context, progress * this.hudRegions[2].width / 100.0F + left_x, this.hudRegions[2].centerY());
            }
            else {
                this.uiSprites.frame(17).draw(draw_context, this.hudRegions[2].x + this.hudRegions[2].width * progress / 100.0F, this.hudRegions[2].centerY(),
                        0.0F, true, 1.0F, (100.0F - progress) * 1.0F / 10.0F);
            }
        }

        // 7200 ticks read as 03: 00. Both parts are already zero once the timer falls below 40,
        // because integer division rounds down, so the round ends then rather than at exactly 0.
        if (this.gameMode == 1) {
            // Timer counts 40 ticks per second
            int minutes = this.timer / 40 / 60;
            int seconds = this.timer / 40 % 60;
            String m = (minutes < 10 ? "0" : "") + minutes;
            String s = (seconds < 10 ? "0" : "") + seconds;
            JungleScreen.drawText(draw_context, m + ": " + s, this.hudRegions[2].centerX(), this.hudRegions[2].centerY() - 4.0F, 3, 16777215,
                    GameSettings.outlineFont.sized(24));
            if (minutes <= 0 && seconds <= 0) {
                this.setState(2);
            }
        }

        // Three empty star slots 50 apart. The earned stars are drawn over them further down.
        for (int i = 0; i < 3; ++i) {
            this.uiSprites.frame(18).draw(draw_context, 30.0F + this.hudRegions[1].x + i * 50, this.hudRegions[1].centerY());
        }

        // Only the highest threshold passed gets its effects, and a star level triggers them only
        // when it raises currentStars. A score under every threshold sets currentStars to 0.
        if (this.gameMode == 1) {
            if (GameSession.getInstance().totalScore > LevelData.starThresholds[2][this.levelId]) {
                if (GameSession.currentStars < 3) {
                    GameSession.currentStars = 3;
                    // The star effects land at 130, 80 and 30 past the left of the stars region,
                    // which are the slots of the third, second and first star.
                    addEffect(StarEffect.create(130.0F + this.hudRegions[1].x, this.hudRegions[1].centerY()).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            SoundEffectManager.play("staradd");
                        }
                    }));
                    addEffect(BannerEffect.create(" S U P E R ", 15862282, Frog.centerX, Frog.centerY).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            GameScreen.this.frog.celebrate();
                        }
                    }));
                }
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[1][this.levelId]) {
                if (GameSession.currentStars < 2) {
                    GameSession.currentStars = 2;
                    SoundEffectManager.play("staradd");
                    addEffect(StarEffect.create(80.0F + this.hudRegions[1].x, this.hudRegions[1].centerY()).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            SoundEffectManager.play("staradd");
                        }
                    }));
                    addEffect(BannerEffect.create(" S U P E R ", 15862282, Frog.centerX, Frog.centerY).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            GameScreen.this.frog.celebrate();
                        }
                    }));
                }
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[0][this.levelId]) {
                if (GameSession.currentStars < 1) {
                    GameSession.currentStars = 1;
                    SoundEffectManager.play("staradd");
                    addEffect(StarEffect.create(30.0F + this.hudRegions[1].x, this.hudRegions[1].centerY()).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            SoundEffectManager.play("staradd");
                        }
                    }));
                    addEffect(BannerEffect.create(" S U P E R ", 15862282, Frog.centerX, Frog.centerY).withListener(new EffectListener() {
                        @Override
                        public void onFinish() {
                            GameScreen.this.frog.celebrate();
                        }
                    }));
                }
            }
            else {
                GameSession.currentStars = 0;
            }
        }

        // Normal mode shows the level's stored best stars; timed mode shows the stars earned in
        // this round.
        int stars = this.gameMode == 0 ? GameSession.cellStates[this.levelId] : GameSession.currentStars;
        for (int i = 0; i < stars; ++i) {
            this.uiSprites.frame(19).draw(draw_context, 30.0F + this.hudRegions[1].x + i * 50, this.hudRegions[1].centerY());
        }

        GameSettings.titleFont.setShadowOffset(3.0F, -30.0F);
        GameSettings.titleFont.setSpacing(-18);
        JungleScreen.drawText(draw_context, "L", this.hudRegions[0].x, this.hudRegions[0].centerY(), 6, 4259584, GameSettings.titleFont.sized(40));
        // levelNumber counts from 0, so levelNumber 4 is shown as L 05.
        JungleScreen.drawText(draw_context, (this.levelNumber + 1 < 10 ? "0" : "") + (this.levelNumber + 1), this.hudRegions[0].x + 40.0F,
                this.hudRegions[0].centerY(), 6, 4259584, GameSettings.titleFont.sized(40));
        JungleScreen.drawText(draw_context, Strings.pointsLabel, this.hudRegions[3].x, this.hudRegions[3].bottom(), 36, 4259584,
                GameSettings.titleFont.sized(36));
        JungleScreen.drawText(draw_context, "" + GameSession.getInstance().getRoundedScore(), this.hudRegions[3].x + 90.0F, this.hudRegions[3].bottom(), 36, 4259584,
                GameSettings.titleFont.sized(32));

        this.uiSprites.frame(24).drawFixed(draw_context);
        if (this.pauseButtonPressed) {
            draw_context.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.uiSprites.frame(24).drawFixed(draw_context);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        for (int i = 0; i < this.propButtons.length; ++i) {
            if (this.pressedProp == i) {
                this.uiSprites.frame(31).draw(draw_context, this.propButtons[i].centerX(), this.propButtons[i].centerY() - 1.0F, 0.0F, true, 0.75F, 0.75F);
            }
            else {
                this.uiSprites.frame(30).draw(draw_context, this.propButtons[i].centerX(), this.propButtons[i].centerY(), 0.0F, true, 0.75F, 0.75F);
            }
            draw_context.setColor(1.0F, 1.0F, 0.0F, 1.0F);
            draw_context.setAdditive(true);
            this.hudSprites.animation(i + 1).frame(0).draw(draw_context, this.propButtons[i].centerX(), this.propButtons[i].centerY() - 2.0F, 0.0F, true, 0.75F, 0.75F);
            draw_context.setAdditive(false);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            // The count comes from the slot that SINGLE_PROP_IDS maps the button to. Anything
            // above 99 is shown as 99.
            int count = GameSession.tileBlockCache[SINGLE_PROP_IDS[i]].get();
            JungleScreen.drawText(draw_context, "" + (count > 99 ? "99" : Integer.valueOf(count)),
                    2.0F + this.propButtons[i].right(), this.propButtons[i].bottom(), 40, 4259584, JungleScreen.font.sized(20));
        }
    }

    /**
     * Multiplayer HUD: two avatars, both players' progress bars filled from GameSession
     * percentages, the pause button, and the prop buttons when Screen.instance.propsAllowed is
     * set.
     */
    private void renderMultiplayerHud(DrawContext draw_context) {
        this.hudRegions = this.multiplayerHudRegions;

        // Avatars
        draw_context.beginClip(this.hudRegions[5].x, this.hudRegions[5].y, this.hudRegions[5].width, this.hudRegions[5].height);
        // A loaded texture is used when there is one; otherwise frame 52 of the menu atlas stands
        // in as the avatar.
        if (Screen.loadingTextureA != null) {
            draw_context.drawTexture(Screen.loadingTextureA, this.hudRegions[5].centerX(), this.hudRegions[5].centerY(), 48.0F, 48.0F, 3);
        }
        else {
            this.jungleScreen.menuScreen.menuAtlas.frame(52).draw(draw_context, this.hudRegions[5].centerX(), this.hudRegions[5].centerY(), 0.0F, false, 0.75F, 0.75F);
        }
        draw_context.beginClip(this.hudRegions[6].x, this.hudRegions[6].y, this.hudRegions[6].width, this.hudRegions[6].height);
        if (Screen.loadingTextureB != null) {
            draw_context.drawTexture(Screen.loadingTextureB, this.hudRegions[6].centerX(), this.hudRegions[6].centerY(), 48.0F, 48.0F, 3);
        }
        else {
            this.jungleScreen.menuScreen.menuAtlas.frame(52).draw(draw_context, this.hudRegions[6].centerX(), this.hudRegions[6].centerY(), 0.0F, false, 0.75F, 0.75F);
        }
        draw_context.endClip();

        this.uiSprites.frame(33).drawFixed(draw_context);

        int player_progress = GameSession.playerProgress;
        if (GameSession.hardMode) {
            Region bar = this.uiSprites.frame(33).regions[1];
            draw_context.beginClip(GameSettings.width - (bar.y + GameSettings.offsetX) - bar.height,
                    bar.x + GameSettings.offsetY, bar.height, bar.width * player_progress / 100.0F);
        }
        else {
            Region bar = this.hudRegions[1];
            draw_context.beginClip(bar.x, bar.y, bar.width * player_progress / 100.0F, bar.height);
        }
        this.uiSprites.frame(34).drawFixed(draw_context);
        draw_context.endClip();
        if (player_progress < 90) {
            Frame marker = this.uiSprites.frame(17);
            float left_x = this.hudRegions[1].x;
            marker.draw(draw_context, player_progress * this.hudRegions[1].width / 100.0F + left_x, this.hudRegions[1].centerY());
        }
        else {
            this.uiSprites.frame(17).draw(draw_context, this.hudRegions[1].x + this.hudRegions[1].width * player_progress / 100.0F, this.hudRegions[1].centerY(),
                    0.0F, true, 1.0F, (100.0F - player_progress) * 1.0F / 10.0F);
        }

        int opponent_progress = GameSession.opponentProgress;
        if (GameSession.hardMode) {
            Region bar = this.uiSprites.frame(33).regions[2];
            draw_context.beginClip(GameSettings.width - (bar.y + GameSettings.offsetX) - bar.height,
                    bar.x + GameSettings.offsetY, bar.height, bar.width * opponent_progress / 100.0F);
        }
        else {
            Region bar = this.hudRegions[2];
            draw_context.beginClip(bar.x, bar.y, bar.width * opponent_progress / 100.0F, bar.height);
        }
        // The opponent's bar uses the same fill sprite, tinted yellow.
        draw_context.setColor(1.0F, 1.0F, 0.0F, 1.0F);
        this.uiSprites.frame(34).drawFixed(draw_context);
        draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        draw_context.endClip();
        if (opponent_progress < 90) {
            Frame marker = this.uiSprites.frame(17);
            float left_x = this.hudRegions[2].x;
            marker.draw(draw_context, opponent_progress * this.hudRegions[2].width / 100.0F + left_x, this.hudRegions[2].centerY());
        }
        else {
            this.uiSprites.frame(17).draw(draw_context, this.hudRegions[2].x + this.hudRegions[2].width * opponent_progress / 100.0F, this.hudRegions[2].centerY(),
                    0.0F, true, 1.0F, (100.0F - opponent_progress) * 1.0F / 10.0F);
        }

        GameSettings.titleFont.setShadowOffset(3.0F, -30.0F);
        GameSettings.titleFont.setSpacing(-18);
        JungleScreen.drawText(draw_context, "L", this.hudRegions[0].x, this.hudRegions[0].centerY(), 6, 16777215, GameSettings.titleFont.sized(40));
        JungleScreen.drawText(draw_context, (this.levelNumber + 1 < 10 ? "0" : "") + (this.levelNumber + 1), this.hudRegions[0].x + 40.0F,
                this.hudRegions[0].centerY(), 6, 16777215, GameSettings.titleFont.sized(40));
        JungleScreen.drawText(draw_context, GameSession.playerProgress + "%", this.hudRegions[1].centerX(), this.hudRegions[1].centerY(), 3, 16777215,
                GameSettings.labelFont.sized(16));
        JungleScreen.drawText(draw_context, GameSession.opponentProgress + "%", this.hudRegions[2].centerX(), this.hudRegions[2].centerY(), 3, 16777215,
                GameSettings.labelFont.sized(16));

        this.uiSprites.frame(24).drawFixed(draw_context);
        if (this.pauseButtonPressed) {
            draw_context.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.uiSprites.frame(24).drawFixed(draw_context);
            draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        if (Screen.instance.propsAllowed) {
            for (int i = 0; i < this.propButtons.length; ++i) {
                if (this.pressedProp == i) {
                    this.uiSprites.frame(31).draw(draw_context, this.propButtons[i].centerX(), this.propButtons[i].centerY());
                }
                else {
                    this.uiSprites.frame(30).draw(draw_context, this.propButtons[i].centerX(), this.propButtons[i].centerY());
                }
                // Buttons 0 to 2 get a yellow tint and 3 to 5 a red one. Their icons come from
                // animations 7 to 12.
                if (i < 3) {
                    draw_context.setColor(1.0F, 1.0F, 0.0F, 1.0F);
                }
                else {
                    draw_context.setColor(1.0F, 0.0F, 0.0F, 1.0F);
                }
                draw_context.setAdditive(true);
                this.hudSprites.animation(i + 7).frame(0).draw(draw_context, this.propButtons[i].centerX() - 2.0F, this.propButtons[i].centerY() - 2.0F);
                draw_context.setAdditive(false);
                draw_context.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                // Counts here are read through MULTI_PROP_IDS, the same mapping touchUp uses when
                // spending a multiplayer prop.
                int count = GameSession.tileBlockCache[MULTI_PROP_IDS[i]].get();
                JungleScreen.drawText(draw_context, "" + (count > 99 ? "99" : Integer.valueOf(count)),
                        this.propButtons[i].right() - 6.0F, this.propButtons[i].bottom() - 10.0F, 40, 16777215, JungleScreen.font.sized(16));
            }
        }
    }

    /**
     * Moves one stage on, or to stage 0 of the next chapter after stage 17. A next level flagged
     * in cellMarked costs the chapter price. Without enough coins a toast shows and, at a chapter
     * boundary, stage 17 of the previous chapter is selected again. Only after a move is the board
     * rebuilt and the music restarted.
     */
    private void nextLevel() {
        if (this.stage < 17) {
            // The play-order index of the level after this one.
            int levelIndex = this.chapter * LevelData.levelsPerWorld + 1 + this.stage;
            // A locked next level costs the chapter price and unlocks only if the coins cover it.
            // If they don't, a toast is shown and the player stays on this level.
            if (LevelData.cellMarked[levelIndex]) {
                if (Screen.instance.coins.get() >= GameSession.chapterPrices[this.chapter]) {
                    Screen.instance.coins.subtract(GameSession.chapterPrices[this.chapter]);
                    Screen.instance.showToast(Strings.unlockMessage.replace("*", "" + GameSession.chapterPrices[this.chapter]));
                    Screen.instance.saveGame();
                    SoundEffectManager.play("catch_coin");
                    this.selectLevel(this.chapter, this.stage + 1, this.gameMode);
                }
                else {
                    Screen.instance.showToast(Strings.notEnoughCoins);
                    return;
                }
            }
            else {
                this.selectLevel(this.chapter, this.stage + 1, this.gameMode);
            }
        }
        else {
            // Setting stage to -1 makes both the index below and the stage + 1 passed to
            // selectLevel land on stage 0 of the new chapter.
            ++this.chapter;
            this.stage = -1;
            int levelIndex = this.chapter * LevelData.levelsPerWorld + 1 + this.stage;
            if (LevelData.cellMarked[levelIndex]) {
                if (Screen.instance.coins.get() >= GameSession.chapterPrices[this.chapter]) {
                    Screen.instance.coins.subtract(GameSession.chapterPrices[this.chapter]);
                    Screen.instance.showToast(Strings.unlockMessage.replace("*", "" + GameSession.chapterPrices[this.chapter]));
                    Screen.instance.saveGame();
                    SoundEffectManager.play("catch_coin");
                    this.selectLevel(this.chapter, this.stage + 1, this.gameMode);
                }
                else {
                    Screen.instance.showToast(Strings.notEnoughCoins);
                    // Puts chapter and stage back, since both were already moved above, then
                    // returns without rebuilding the board.
                    this.selectLevel(this.chapter - 1, 17, this.gameMode);
                    return;
                }
            }
            else {
                this.selectLevel(this.chapter, this.stage + 1, this.gameMode);
            }
        }

        // Draw-path levels go back to the drawing phase, so loaded is cleared and setupLevel
        // leaves state 5. Data levels are rebuilt and play resumes in state 0.
        if (LevelData.drawLevels[this.levelId]) {
            this.loaded = false;
            this.setupLevel(true);
        }
        else {
            this.setupLevel(true);
            this.setState(0);
        }

        // Music is stopped and restarted after the switch, with danger cleared so playMusic picks
        // the chapter track.
        this.stopMusic();
        this.danger = false;
        this.playMusic();
        interstitialShown = false;
    }

    private void playClick() {
        SoundEffectManager.play("button");
    }

    /**
     * Goes back one stage, or to stage 17 of the previous chapter. Nothing here checks locks or
     * charges coins, and the music is left as it is.
     */
    private void previousLevel() {
        if (this.stage > 0) {
            this.selectLevel(this.chapter, this.stage - 1, this.gameMode);
        }
        else {
            --this.chapter;
            this.stage = 17;
            this.selectLevel(this.chapter, this.stage, this.gameMode);
        }

        if (LevelData.drawLevels[this.levelId]) {
            this.loaded = false;
            this.setupLevel(true);
        }
        else {
            this.setupLevel(true);
            this.setState(0);
        }
    }

    /**
     * Replays the current level. If its play-order entry is flagged in cellMarked, the chapter
     * price is charged first, and a shortfall only shows a toast without restarting. Timed mode
     * gets a fresh 7200-tick timer.
     */
    private void restartLevel() {
        int levelIndex = this.chapter * LevelData.levelsPerWorld + this.stage;
        boolean unlocked;
        if (LevelData.cellMarked[levelIndex]) {
            if (Screen.instance.coins.get() >= GameSession.chapterPrices[this.chapter]) {
                Screen.instance.coins.subtract(GameSession.chapterPrices[this.chapter]);
                Screen.instance.showToast(Strings.unlockMessage.replace("*", "" + GameSession.chapterPrices[this.chapter]));
                Screen.instance.saveGame();
                SoundEffectManager.play("catch_coin");
                unlocked = true;
            }
            else {
                Screen.instance.showToast(Strings.notEnoughCoins);
                unlocked = false;
            }
        }
        else {
            unlocked = true;
        }

        if (unlocked) {
            if (this.gameMode == 1) {
                this.timer = 7200;
            }
            else {
                this.timer = 0;
            }

            // Drawn tracks reload their art and return to drawing. Data levels keep their loaded
            // art and rebuild only the engines and frog.
            if (this.drawMode) {
                this.loaded = false;
                this.setupLevel(true);
            }
            else {
                this.setupLevel(false);
                this.setState(0);
            }

            this.stopMusic();
            this.danger = false;
            this.playMusic();
        }

        interstitialShown = false;
    }

    /**
     * Goes through effects, then treasures, then overlays. A finished entry is released, marked
     * inactive and removed, and --i keeps the loop on the element that shifts into its place.
     */
    private void updateEffects() {
        for (int i = 0; i < effects.size(); ++i) {
            Effect effect = effects.elementAt(i);
            if (effect.finished) {
                effect.release();
                effect.active = false;
                effects.removeElement(effect);
                --i;
            }
            else {
                effect.update();
            }
        }

        for (int i = 0; i < treasures.size(); ++i) {
            Effect effect = treasures.elementAt(i);
            if (effect.finished) {
                effect.release();
                effect.active = false;
                treasures.removeElement(effect);
                --i;
            }
            else {
                effect.update();
            }
        }

        for (int i = 0; i < overlays.size(); ++i) {
            Effect effect = overlays.elementAt(i);
            if (effect.finished) {
                effect.release();
                effect.active = false;
                overlays.removeElement(effect);
                --i;
            }
            else {
                effect.update();
            }
        }
    }

    /**
     * Result-screen update: widgets and effects keep moving, but engines and frog do not.
     */
    private void updateWidgets() {
        for (int i = 0; i < widgets.size(); ++i) {
            widgets.elementAt(i).update();
        }
        this.updateEffects();
    }

    /**
     * One game tick of 0.025 seconds, matching the 40 ticks per second the timer display assumes.
     */
    private void updateGame() {
        for (int i = 0; i < this.engines.length; ++i) {
            this.engines[i].update(0.025F);
        }

        this.frog.update(0.025F);

        for (int i = 0; i < widgets.size(); ++i) {
            widgets.elementAt(i).update();
        }

        this.updateEffects();
        // Because of Math.abs, treasures also spawn in normal mode, where the timer runs negative:
        // at -800, -1600 and so on. In timed mode they spawn at 6400, 5600 and on down.
        --this.timer;

        // Spawn a treasure at a random spot every 800 ticks
        if (Math.abs(this.timer) % 800 == 0 && this.treasureSpots != null && this.treasureSpots.length > 0) {
            treasures.clear();
            int index = GameUtils.random(this.treasureSpots.length);
            Region spot = this.treasureSpots[index];
            treasures.add(TreasureEffect.create(spot.centerX(), spot.centerY(), index));
        }
    }

    /**
     * Frees the level art and engines, empties the shared lists and the effect pools, stops the
     * music and ends the guide.
     */
    @Override
    public void dispose() {
        if (this.levelSprites != null) {
            this.levelSprites.dispose();
            this.levelSprites = null;
        }

        if (this.engines != null) {
            for (int i = 0; i < this.engines.length; ++i) {
                this.engines[i].dispose();
                this.engines[i] = null;
            }
            this.engines = null;
        }

        effects.clear();
        treasures.clear();
        overlays.clear();
        widgets.clear();

        SparkEffect.clearPool();
        TextEffect.clearPool();
        FlashEffect.clearPool();
        TreasureEffect.clearPool();
        TrailEffect.clearPool();
        ShineEffect.clearPool();
        StarEffect.clearPool();
        RingEffect.clearPool();
        BannerEffect.clearPool();
        PropEffect.clearPool();

        this.stopMusic();

        this.guide.finish(this.guideId);
    }

    // Maps a touch on the rotated screen back to game coordinates
    public void rotateTouch(float x, float y) {
        // Turns the touch a quarter turn into game coordinates. With zero offsets and height 1280,
        // a touch at (100, 200) becomes (200, 1180).
        float shifted_x = x - GameSettings.offsetX + GameSettings.offsetY;
        float shifted_y = y - GameSettings.offsetY + GameSettings.offsetX;
        this.rotatedTouch[0] = shifted_y;
        this.rotatedTouch[1] = GameSettings.height - shifted_x;
    }

    /**
     * Sets a step of length initial_velocity pointing from (x1, y1) toward (x2, y2). atan of |dy /
     * dx| gives the angle within the first quadrant, and each axis is negated when the target lies
     * below that coordinate. From (0, -100) toward (300, 300) at 40, the angle is about 53.13
     * degrees and the step about (24, 32).
     */
    public void computeStarVelocity(float x1, float y1, float x2, float y2, float initial_velocity) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // A vertical line has no slope, so the whole step goes on y; equal points give a zero
        // step.
        if (dx == 0.0F) {
            this.starVelocityX = 0.0F;
            if (dy == 0.0F) {
                this.starVelocityY = 0.0F;
            }
            else {
                this.starVelocityY = initial_velocity;
            }
        }
        else {
            double atan = Math.atan(Math.abs(dy / dx));
            this.starVelocityX = (float) (Math.cos(atan) * initial_velocity);
            this.starVelocityY = (float) (Math.sin(atan) * initial_velocity);
        }

        if (dx > 0.0F) {
            this.starVelocityX = -this.starVelocityX;
        }

        if (dy > 0.0F) {
            this.starVelocityY = -this.starVelocityY;
        }
    }

    @Override
    public void touchDragged(float absX, float absY, int pointer) {
        // Only the drawing phase reacts to drags. Each point is recorded and the targets are
        // checked, and once the path is longer than the stage allows it is either built into a
        // track or thrown away.
        if (GameSession.hardMode) {
            this.rotateTouch(absX, absY);
            absX = this.rotatedTouch[0];
            absY = this.rotatedTouch[1];
        }

        if (this.state == 5) {
            this.maxPathLength = this.pathLengths[this.levelId % LevelData.levelsPerWorld];
            this.lastTouchX = absX;
            this.lastTouchY = absY;

            this.drawnPath.add(new float[]{absX, absY});

            // all_hit starts true and stays true when there are no targets, so stages with a count
            // of 0 in targetCounts accept any path. A target counts as hit once any drag point
            // falls within 20 of it; the flags are cleared only when the path starts over.
            boolean all_hit = true;
            for (int i = 0; i < this.targets.length; ++i) {
                if (GameUtils.pointDistance(absX, absY, this.targets[i].x, this.targets[i].y) < 20.0F) {
                    this.targetsHit[i] = true;
                }

                if (!this.targetsHit[i]) {
                    all_hit = false;
                }
            }

            // Measured again over the whole path on every drag event, so the cost grows with the
            // number of points.
            this.pathLength = this.measurePath(this.drawnPath);
            if (this.pathLength > this.maxPathLength) {
                // A path that has passed every target becomes the level's track. Otherwise the
                // points and hit flags are cleared and drawing starts over.
                if (all_hit) {
                    // Build the track from the drawn points, one point about every 50 pixels
                    VectorLevel level = new VectorLevel();
                    // The resampled points; only these reach the level setup, while drawnPath
                    // keeps every raw point.
                    Vector<float[]> points = new Vector<>();

                    // On entry pathLength still holds the whole length, which is above 50, so
                    // point 0 is kept first and the sum is reset. After that each step adds the
                    // distance from point i to point i + 3, and point i is kept once the sum
                    // passes 50. The last three points are not examined.
                    for (int i = 0; i < this.drawnPath.size() - 3; ++i) {
                        float[] from = this.drawnPath.get(i);
                        float[] to = this.drawnPath.get(i + 3);

                        this.pathLength = this.pathLength + GameUtils.pointDistance(from[0], from[1], to[0], to[1]);

                        if (this.pathLength > 50.0F) {
                            this.pathLength = 0.0F;
                            points.add(from);
                        }
                    }

                    // The kept points go to the level setup together with the stage's mirror mode
                    // and the chapter and stage.
                    level.setup(points, this.mirrorModes[this.levelId % LevelData.levelsPerWorld], this.chapter, this.stage);

                    Ball.setPalette(Screen.chatOpen ? LevelData.multiplayerPalettes[this.chapter * LevelData.levelsPerWorld + this.stage]
                            : LevelData.palettes[this.chapter * LevelData.levelsPerWorld + this.stage]);

                    BallSpawner spawner = new BallSpawner();
                    ChainResolver resolver = new ChainResolver();
                    this.engineGroup = new RollEngine.Group();

                    RollEngine.EngineParams engine_params = level.createEngine();
                    int path_count = level.getRailCount();

                    this.engines = new RollEngine[path_count];
                    this.paths = new TrackPath[path_count];

                    // The engines are built as in setupLevel, except that computeRanges runs
                    // whatever LevelData.legacyMarks says.
                    for (int i = 0; i < this.paths.length; ++i) {
                        this.paths[i] = level.createPath(i);
                    }

                    for (int i = 0; i < this.engines.length; ++i) {
                        this.engines[i] = new RollEngine(this.paths[i], this.frog, spawner, resolver, this.engineGroup, engine_params);
                        this.paths[i].setEngine(this.engines[i]);
                        this.trackMarks = this.paths[i].computeRanges();
                    }

                    // playMusic runs here without a stopMusic call first.
                    this.playMusic();
                    this.setState(0);
                    // loaded is set last, so the touch handlers stay off until the track and
                    // engines exist.
                    this.loaded = true;
                }
                else {
                    // The toast reuses the same text as the target hint shown while drawing.
                    Screen.instance.showToast(Strings.passTargetsHint);

                    this.drawnPath.clear();
                    this.pathLength = 0.0F;

                    for (int i = 0; i < this.targets.length; ++i) {
                        this.targetsHit[i] = false;
                    }
                }
            }
        }
    }

    /**
     * levelNumber is chapter*18 + stage, the play order. levelId is looked up from it in
     * cellIndex and selects the art, level data and per-level tables. The timer is reset only for
     * timed mode.
     */
    public void selectLevel(int chapter, int stage, int mode) {
        this.chapter = chapter;
        this.stage = stage;
        this.levelNumber = chapter * LevelData.levelsPerWorld + stage;
        // stage % 9; for example stage 12 gives 3.
        this.stageColumn = this.stage % 9;
        this.levelId = LevelData.cellIndex[this.levelNumber];
        this.gameMode = mode;
        if (mode == 1) {
            this.timer = 7200;
        }
    }

    /**
     * Does nothing unless the roll controller is running; index is a GameSession.tileBlockCache slot. In
     * multiplayer with by_player set (this player tapped the prop), props 0, 6 and 7 skip their
     * effect on this board. In multiplayer without it, they first fly a PropEffect from the
     * opponent's avatar to the frog.
     */
    public void useProp(int index, boolean by_player) {
        // The controller check also guards the multiplayer opponent's props, which arrive with
        // by_player false.
        if (RollEngine.controller.isRunning()) {
            switch (index) {
                case 0:
                    if (!Screen.chatOpen || !by_player) {
                        if (Screen.chatOpen) {
                            addEffect(PropEffect.create(AssetPaths.animationPath + "UI_Game", index + 1, true, this.hudRegions[6].centerX(), this.hudRegions[6].centerY(),
                                    Frog.centerX, Frog.centerY));
                        }

                        for (int i = 0; i < this.engines.length; ++i) {
                            LinkedList<Ball> balls = this.engines[i].balls;
                            for (int b = 0; b < balls.size(); ++b) {
                                balls.get(b).setPaletteColor(GameUtils.random(GameSession.propColorCount));
                            }
                        }
                    }

                    // The sound plays even when prop 0 is skipped on this board.
                    SoundEffectManager.play("proppop");
                    break;
                case 1:
                    {
                        // Three random balls get a special kind from this pool, and the same ball
                        // can be picked twice. A track with no balls is skipped, since
                        // Random.nextInt(0) throws.
                        int[] pool = {1, 2, 3, 4, 5, 7, 10};
                        // With one track, all three picks come from it. Otherwise two come from
                        // track 0 and one from track 1, and any further tracks get none.
                        if (this.paths.length == 1) {
                            Random random = new Random();
                            LinkedList<Ball> balls = this.engines[0].balls;
                            if (balls.size() > 0) {
                                balls.get(random.nextInt(balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                                balls.get(random.nextInt(balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                                balls.get(random.nextInt(balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                            }
                        }
                        else {
                            Random random = new Random();
                            LinkedList<Ball> balls = this.engines[0].balls;
                            if (balls.size() > 0) {
                                balls.get(random.nextInt(balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                                balls.get(random.nextInt(balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                            }
                            LinkedList<Ball> second_balls = this.engines[1].balls;
                            if (second_balls.size() > 0) {
                                second_balls.get(random.nextInt(second_balls.size())).setSpecial(pool[random.nextInt(pool.length)]);
                            }
                        }

                        SoundEffectManager.play("propaim");
                        break;
                    }
                case 2:
                    {
                        // Prop 2 gives kind 8 to the first three entries of frog.shots; prop 3
                        // gives kind 6 to the first entry only.
                        this.frog.shots[0].setSpecial(8);
                        this.frog.shots[1].setSpecial(8);
                        this.frog.shots[2].setSpecial(8);

                        SoundEffectManager.play("proppop");
                        break;
                    }
                case 3:
                    {
                        this.frog.shots[0].setSpecial(6);

                        SoundEffectManager.play("proppop");
                        break;
                    }
                case 4:
                    // Props 4 to 7 call static RollEngine methods, with no loop over the engines
                    // here.
                    RollEngine.rewind();
                    break;
                case 5:
                    RollEngine.freeze();
                    break;
                case 6:
                    if (Screen.chatOpen && by_player) {
                        break;
                    }

                    if (Screen.chatOpen) {
                        addEffect(PropEffect.create(AssetPaths.animationPath + "UI_Game", index + 1, true, this.hudRegions[6].centerX(), this.hudRegions[6].centerY(),
                                Frog.centerX, Frog.centerY));
                    }

                    RollEngine.slowDown();
                    break;
                case 7:
                    if (Screen.chatOpen && by_player) {
                        break;
                    }

                    if (Screen.chatOpen) {
                        addEffect(PropEffect.create(AssetPaths.animationPath + "UI_Game", index + 1, true, this.hudRegions[6].centerX(), this.hudRegions[6].centerY(),
                                Frog.centerX, Frog.centerY));
                    }

                    RollEngine.speedUp();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void saveState(StateWriter state) {
    }

    @Override
    public void draw(DrawContext draw_context, float x, float y) {
        // States 0, 1 and 2 draw the board and the matching HUD, then their panel, then the
        // overlays. State 5 draws only the drawing phase, and any other value draws nothing.
        switch (this.state) {
            case 0:
                this.renderGame(draw_context, x, y);
                if (Screen.chatOpen) {
                    this.renderMultiplayerHud(draw_context);
                }
                else {
                    this.renderHud(draw_context);
                }
                this.renderOverlays(draw_context);
                break;
            case 1:
                this.renderGame(draw_context, x, y);
                if (Screen.chatOpen) {
                    this.renderMultiplayerHud(draw_context);
                }
                else {
                    this.renderHud(draw_context);
                }
                this.renderPauseMenu(draw_context);
                this.renderOverlays(draw_context);
                break;
            case 2:
                this.renderGame(draw_context, x, y);
                if (Screen.chatOpen) {
                    this.renderMultiplayerHud(draw_context);
                }
                else {
                    this.renderHud(draw_context);
                }
                if (Screen.chatOpen) {
                    this.renderMultiplayerResult(draw_context);
                }
                else {
                    this.renderResult(draw_context);
                }
                this.renderOverlays(draw_context);
                break;
            case 5:
                this.renderDrawMode(draw_context);
                break;
            default:
                break;
        }

        // Debug auto-fire is tied to draw calls, so it fires once per rendered frame.
        if (this.debugShooting) {
            this.frog.shoot();
        }
    }

    // Flies the earned stars into their slots, shaking the panel when each one lands
    public void drawStars(DrawContext draw_context, Region[] region, boolean show_stars) {
        // Earned stars use frame 19 and the others frame 18. Only the star at starIndex moves, one
        // step per call.
        for (int i = 0; i < 3; ++i) {
            if (i < GameSession.currentStars) {
                Frame star = this.uiSprites.frame(19);
                float star_x = this.starXs[i];
                float x = this.shakeX + star_x;
                float y = this.starYs[i];
                star.draw(draw_context, x, this.shakeY + y, 0.0F, this.dangerRising, this.starScales[i], this.starScales[i]);
            }
            else {
                Frame star = this.uiSprites.frame(18);
                float star_x = this.starXs[i];
                float x = this.shakeX + star_x;
                float y = this.starYs[i];
                star.draw(draw_context, x, this.shakeY + y, 0.0F, this.dangerRising, this.starScales[i], this.starScales[i]);
            }
        }

        // Both branches of the clamp leave the scale at 1, so a star keeps its 5.5 scale only
        // until its turn starts.
        if (this.starIndex < 3) {
            this.starScales[this.starIndex] -= 0.11F;
            if (this.starScales[this.starIndex] < 1.0F) {
                this.starScales[this.starIndex] = 1.0F;
            }
            else if (this.starScales[this.starIndex] > 1.0F) {
                this.starScales[this.starIndex] = 1.0F;
            }

            // A star that reaches its slot's y snaps into place. The panel then shakes for six
            // frames, going to -4 at tick 2, +4 at tick 4 and -4 at tick 6, before the next star
            // starts. The landing sound plays on each of those seven frames.
            if (this.starYs[this.starIndex] >= region[this.starIndex].centerY()) {
                this.starXs[this.starIndex] = region[this.starIndex].centerX();
                this.starYs[this.starIndex] = region[this.starIndex].centerY();
                if (this.shakeTicks < 6) {
                    ++this.shakeTicks;
                    if (this.shakeTicks % 4 == 0) {
                        this.shakeX = 4;
                        this.shakeY = 4;
                    }
                    else if (this.shakeTicks % 4 == 2) {
                        this.shakeX = -4;
                        this.shakeY = -4;
                    }
                }
                else {
                    ++this.starIndex;
                    this.shakeTicks = 0;
                    this.shakeX = 0;
                    this.shakeY = 0;
                }
                SoundEffectManager.play("stars_winfail");
            }
            else {
                // Moves 40 per frame toward the slot. Only y is compared, so a star that passes
                // its slot is snapped back onto it.
                this.computeStarVelocity(this.starXs[this.starIndex], this.starYs[this.starIndex], region[this.starIndex].centerX(),
                        region[this.starIndex].centerY(), 40.0F);
                this.starXs[this.starIndex] += this.starVelocityX;
                this.starYs[this.starIndex] += this.starVelocityY;
            }
        }
    }

    @Override
    public void pause() {
        // Clearing loaded makes touchDown, touchUp and the pointer handlers ignore input from now
        // on. loadStep sets it again only while levelSprites is null.
        this.loaded = false;
    }

    @Override
    public void touchDown(float absX, float absY, int pointer) {
        // Records which control a touch starts on; touchUp acts only when the release falls on the
        // same control. State 0 checks the pause button and the props, state 1 the pause buttons,
        // and state 2 the result buttons.
        if (this.loaded) {
            if (GameSession.hardMode) {
                this.rotateTouch(absX, absY);
                absX = this.rotatedTouch[0];
                absY = this.rotatedTouch[1];
            }

            if (this.state == 0) {
                if (this.hudRegions[4].contains(absX, absY)) {
                    this.pauseButtonPressed = true;
                    // consumeTouch keeps pointerUp from shooting when this touch ends.
                    this.consumeTouch = true;
                    this.playClick();
                }

                if (!Screen.chatOpen || Screen.instance.propsAllowed) {
                    for (int i = 0; i < this.propButtons.length; ++i) {
                        if (this.propButtons[i].contains(absX, absY)) {
                            this.pressedProp = i;
                            this.consumeTouch = true;
                            this.playClick();
                            return;
                        }
                    }
                }
            }
            else if (this.state == 1) {
                for (int i = 0; i < this.pauseButtons.length; ++i) {
                    if (this.pauseButtons[i].contains(absX, absY)) {
                        this.pressedButton = i;
                        this.playClick();
                        return;
                    }
                }
            }
            else if (this.state == 2) {
                // In multiplayer only the exit button, index 5, can be pressed.
                if (Screen.chatOpen) {
                    Region[] buttons = this.multiplayerResultButtons;
                    for (int i = 5; i < 6; ++i) {
                        if (buttons[i].contains(absX, absY)) {
                            this.pressedButton = i;
                            return;
                        }
                    }
                    return;
                }

                Region[] buttons = this.gameMode == 1 ? this.timedResultButtons : this.resultButtons;
                int btn_count = 6;
                // Uses the same 6 or 7 button range that renderResult draws.
                if (this.won && this.gameMode == 0) {
                    btn_count = 7;
                }
                for (int i = 4; i < btn_count; ++i) {
                    if (buttons[i].contains(absX, absY)) {
                        this.pressedButton = i;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void keyDown(int keycode) {
        // The key goes to ScreenLayer first; the handling below comes after.
        super.keyDown(keycode);

        // Back key opens or closes the pause menu
        if (keycode == Keys.BACK) {
            // From play, the back key opens the menu at step 0; from the menu it starts closing
            // from the last step. Other states ignore it.
            if (this.state == 0) {
                this.pauseMenuOpening = true;
                this.panelStep = 0;
                this.setState(1);
            }
            else if (this.state == 1) {
                this.pauseMenuOpening = false;
                this.panelStep = this.slideOffsets.length - 1;
            }
        }

        // This key toggles GameSession.debugKeys, and the shortcuts below work only while it is on.
        if (keycode == Keys.T) {
            GameSession.debugKeys = !GameSession.debugKeys;
        }

        // Debug shortcuts
        if (GameSession.debugKeys) {
            if (keycode == Keys.DPAD_RIGHT) {
                this.debugShooting = !this.debugShooting;
            }

            if (keycode == Keys.Z) {
                this.frozen = !this.frozen;
            }
            else if (keycode == Keys.X) {
                // X and M set the game loop to 40 or 10 frames per second.
                GameLoop.instance.setFps(40);
            }
            else if (keycode == Keys.M) {
                GameLoop.instance.setFps(10);
            }
            else if (keycode == Keys.J) {
                GameSession.musicEnabled = !GameSession.musicEnabled;
            }
            else if (keycode == Keys.K) {
                GameSession.paused = !GameSession.paused;
            }
            else if (keycode == Keys.L) {
                GameSession.soundMuted = !GameSession.soundMuted;
            }
            else if (keycode == Keys.Q) {
                this.frog.debugSetBall(7);
            }
            else if (keycode == Keys.W) {
                this.frog.debugSetBall(6);
            }
            else if (keycode == Keys.E) {
                this.frog.debugSetBall(8);
            }
            else if (keycode == Keys.R) {
                this.frog.debugSetBall(10);
            }
            else if (keycode == Keys.Y) {
                this.frog.debugSetMode(0);
            }
            else if (keycode == Keys.U) {
                this.frog.debugSetMode(1);
            }
            else if (keycode == Keys.I) {
                this.frog.debugSetMode(2);
            }
            else if (keycode == Keys.O) {
                this.frog.debugSetMode(3);
            }
            else if (keycode == Keys.P) {
                this.frog.debugSetMode(4);
            }
            else if (keycode == Keys.A) {
                // A and S each give five random balls on track 0 the kinds 1 to 5. The same ball
                // can be picked more than once, and then only its last kind stays.
                Random random = new Random();
                LinkedList<Ball> balls = this.engines[0].balls;
                if (balls.size() > 0) {
                    balls.get(random.nextInt(balls.size())).setSpecial(1);
                    balls.get(random.nextInt(balls.size())).setSpecial(2);
                    balls.get(random.nextInt(balls.size())).setSpecial(3);
                    balls.get(random.nextInt(balls.size())).setSpecial(4);
                    balls.get(random.nextInt(balls.size())).setSpecial(5);
                }
            }
            else if (keycode == Keys.S) {
                Random random = new Random();
                LinkedList<Ball> balls = this.engines[0].balls;
                if (balls.size() > 0) {
                    balls.get(random.nextInt(balls.size())).setSpecial(1);
                    balls.get(random.nextInt(balls.size())).setSpecial(2);
                    balls.get(random.nextInt(balls.size())).setSpecial(3);
                    balls.get(random.nextInt(balls.size())).setSpecial(4);
                    balls.get(random.nextInt(balls.size())).setSpecial(5);
                }
            }
            else if (keycode == Keys.NUM_1) {
                // Digit keys spawn on every track: 1 to 4 pass their own digit and 5 passes 9.
                for (int i = 0; i < this.engines.length; ++i) {
                    this.engines[i].debugSpawn(1);
                }
            }
            else if (keycode == Keys.NUM_2) {
                for (int i = 0; i < this.engines.length; ++i) {
                    this.engines[i].debugSpawn(2);
                }
            }
            else if (keycode == Keys.NUM_3) {
                for (int i = 0; i < this.engines.length; ++i) {
                    this.engines[i].debugSpawn(3);
                }
            }
            else if (keycode == Keys.NUM_4) {
                for (int i = 0; i < this.engines.length; ++i) {
                    this.engines[i].debugSpawn(4);
                }
            }
            else if (keycode == Keys.NUM_5) {
                for (int i = 0; i < this.engines.length; ++i) {
                    this.engines[i].debugSpawn(9);
                }
            }
            else if (keycode == Keys.NUM_0) {
                // 0, 9 and 8 go to the next level, restart, or go back a level. Next and restart
                // charge coins for locked levels just as in normal play.
                this.nextLevel();
            }
            else if (keycode == Keys.NUM_9) {
                this.restartLevel();
            }
            else if (keycode == Keys.NUM_8) {
                this.previousLevel();
            }
        }
    }

    @Override
    public void update() {
        // Counted on every call, whatever the state.
        ++frameCounter;

        switch (this.state) {
            case 0:
                if (!this.frozen) {
                    this.updateGame();
                }
                break;
            case 1:
                // Multiplayer keeps the board running behind the pause menu; single player stops
                // it.
                if (Screen.chatOpen && !this.frozen) {
                    this.updateGame();
                }
                break;
            case 2:
                this.updateWidgets();
                break;
            default:
                break;
        }
    }

    @Override
    public void touchUp(float absX, float absY, int pointer) {
        // Acts on a release that matches the control pressed in touchDown, then clears every
        // pressed flag at the end.
        if (this.loaded) {
            if (GameSession.hardMode) {
                this.rotateTouch(absX, absY);
                absX = this.rotatedTouch[0];
                absY = this.rotatedTouch[1];
            }

            if (this.state == 0) {
                // Opens the menu only when the press also began on the pause button.
                if (this.hudRegions[4].contains(absX, absY) && this.pauseButtonPressed) {
                    this.pauseMenuOpening = true;
                    this.panelStep = 0;
                    this.setState(1);
                }

                // The slot comes from pressedProp, so the loop matches only at i == pressedProp.
                // The stock must be above zero, and one unit is taken before useProp runs.
                if ((!Screen.chatOpen || Screen.instance.propsAllowed) && RollEngine.controller.isRunning() && this.pressedProp >= 0) {
                    for (int i = 0; i < this.propButtons.length; ++i) {
                        int index = (Screen.chatOpen ? MULTI_PROP_IDS : SINGLE_PROP_IDS)[this.pressedProp];
                        if (this.pressedProp == i && this.propButtons[i].contains(absX, absY) && GameSession.tileBlockCache[index].get() > 0) {
                            GameSession.tileBlockCache[index].subtract(1);
                            this.useProp(index, true);
                            Screen.instance.saveGame();
                            String path = AssetPaths.animationPath + "UI_Game";
                            // The flying effect uses the slot plus one as its animation index.
                            index++;
                            addEffect(PropEffect.create(path, index, true, this.propButtons[i].centerX(), this.propButtons[i].centerY(),
                                    Frog.centerX, Frog.centerY));
                            break;
                        }
                    }
                }
            }
            else if (this.state == 2) {
                if (Screen.chatOpen) {
                    // Result buttons work only after the counting phase has finished.
                    if (this.resultTicks >= this.resultTicksMax) {
                        Region[] buttons = this.multiplayerResultButtons;
                        for (int i = 5; i < 6; ++i) {
                            if (this.pressedButton == i && buttons[i].contains(absX, absY)) {
                                // Only button 5 leads anywhere here, to returnToMenu.
                                if (this.pressedButton != 4 && this.pressedButton == 5) {
                                    this.stopMusic();
                                    this.returnToMenu();
                                }
                                break;
                            }
                        }
                    }
                }
                else if (this.resultTicks >= this.resultTicksMax) {
                    Region[] buttons = this.gameMode == 1 ? this.timedResultButtons : this.resultButtons;
                    int btn_count = this.won && this.gameMode == 0 ? 7 : 6;
                    for (int i = 4; i < btn_count; ++i) {
                        if (this.pressedButton == i && buttons[i].contains(absX, absY)) {
                            if (this.pressedButton == 4) {
                                this.restartLevel();
                                break;
                            }
                            if (this.pressedButton == 5) {
                                this.stopMusic();
                                this.exitToMenu();
                                break;
                            }
                            if (this.pressedButton == 6) {
                                // 98 is the last play-order index, so on that level the next
                                // button shows a toast and goes to the menu instead.
                                if (this.levelNumber < 98) {
                                    this.nextLevel();
                                    break;
                                }
                                Screen.instance.showToast(Strings.lastLevelMessage);
                                this.stopMusic();
                                this.exitToMenu();
                            }
                            break;
                        }
                    }
                }
            }
            else if (this.state == 1) {
                // Resume starts the slide-out; renderPauseMenu sets state 0 when the panel reaches
                // step 0.
                if (this.pauseButtons[0].contains(absX, absY) && this.pressedButton == 0) {
                    this.pauseMenuOpening = false;
                    this.panelStep = this.slideOffsets.length - 1;
                }
                else if (this.pauseButtons[1].contains(absX, absY) && this.pressedButton == 1) {
                    if (Screen.chatOpen) {
                        Screen.instance.platform.showToast("You can't restart a multiplayer game.");
                    }
                    else {
                        this.restartLevel();
                        this.consumeTouch = true;
                    }
                }
                else if (this.pauseButtons[2].contains(absX, absY) && this.pressedButton == 2) {
                    if (Screen.chatOpen) {
                        Screen.instance.platform.showConfirmDialog(new String[]{"Confirm",
                                "The game is not finished, do you still want to quit?", "Yes", "No"},
                                new ConfirmDialog() {});
                    }
                    else {
                        this.exitToMenu();
                    }
                }
                else if (this.pauseButtons[3].contains(absX, absY) && this.pressedButton == 3) {
                    GameSettings.soundEnabled = !GameSettings.soundEnabled;
                    this.jungleScreen.menuScreen.saveGame();
                }
                else if (this.pauseButtons[4].contains(absX, absY) && this.pressedButton == 4) {
                    this.jungleScreen.menuScreen.platform.shareGame();
                }
                else if (this.pauseButtons[5].contains(absX, absY) && this.pressedButton == 5) {
                    // GameSession.vibrateEnabled is also the switch playMusic checks, so turning
                    // it off stops the music and turning it on restarts it.
                    GameSession.vibrateEnabled = !GameSession.vibrateEnabled;
                    if (GameSession.vibrateEnabled) {
                        this.playMusic();
                    }
                    else {
                        this.stopMusic();
                    }
                    this.jungleScreen.menuScreen.saveGame();
                }
            }

            // Cleared after every release while loaded, whatever the release hit.
            this.pressedProp = -1;
            this.pressedButton = -1;
            this.pauseButtonPressed = false;
        }
    }

    /**
     * Does nothing when the state is unchanged. Entering state 2 resets the counter and the panel
     * step and sets the delay, 100 frames after a win and 5 after a loss, so won has to be set
     * before the call. The banner is hidden for every state except 1 and 2.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (state == 2) {
                this.resultTicks = 0;
                if (this.won) {
                    this.resultTicksMax = 100;
                }
                else {
                    this.resultTicksMax = 5;
                }
                this.panelStep = 0;
            }

            if (state != 1 && state != 2) {
                JungleGame.instance2.platform.showBannerAd(false);
            }
            else if (!GameSession.adsRemoved) {
            }
        }
    }

    /**
     * Puts the three result stars back above the screen, at the left, at offsetX and at the right,
     * and restarts the fly-in from the first star.
     */
    public void resetStars() {
        this.resultReady = false;

        for (int i = 0; i < this.starScales.length; ++i) {
            this.starScales[i] = 5.5F;
        }

        this.starXs[0] = -45.0F;
        this.starXs[1] = GameSettings.offsetX;
        this.starXs[2] = GameSettings.width + 45;

        this.starYs[0] = -100.0F;
        this.starYs[1] = -100.0F;
        this.starYs[2] = -100.0F;

        this.starIndex = 0;
        this.shakeTicks = 0;
        this.shakeX = 0;
        this.shakeY = 0;
    }

    @Override
    public void pointerDown(float absX, float absY, int pointer) {
        // Aims while playing, and also during the result count-down, unless the touch began on a
        // HUD button.
        if (this.loaded && !this.consumeTouch && (this.state == 0 || this.state == 2 && this.resultTicks < this.resultTicksMax)) {
            // Moving out of the aim radius cancels a pending tap on the frog.
            if (GameUtils.pointDistance(absX, absY, Frog.centerX, Frog.centerY) >= GameSession.aimRadius) {
                this.frog.cancelTap();
            }

            // aimMode 0 aims straight at the touch. aimMode 1 keeps one coordinate on the rail's
            // axis and moves only when canAimX or canAimY accepts the other.
            if (this.frog.aimMode == 0) {
                Vector3 touch = new Vector3();
                touch.set(absX, absY, 0.0F);
                this.frog.aimAt(touch);
            }
            else if (this.frog.aimMode == 1) {
                if (Frog.railHorizontal) {
                    if (this.frog.canAimX(absX)) {
                        this.frog.aimAt(absX, Frog.centerY);
                    }
                }
                else if (this.frog.canAimY(absY)) {
                    this.frog.aimAt(Frog.centerX, absY);
                }
            }

            // The last touch point is stored on the frog whichever aim mode is used.
            this.frog.touchX = absX;
            this.frog.touchY = absY;
        }
    }

    /**
     * Unlike returnToMenu, this hides the banner, shows an interstitial and resets the menu's fade.
     * screenId is set after showLayer.
     */
    public void exitToMenu() {
        JungleGame.instance2.platform.showBannerAd(false);
        JungleGame.instance2.platform.showInterstitialAd();

        // Cleared so the next result panel can show its interstitial again.
        interstitialShown = false;

        this.jungleScreen.menuScreen.transitioning = false;
        this.jungleScreen.menuScreen.fadeAlpha = 0.0F;
        this.jungleScreen.menuScreen.saveGame();

        this.jungleScreen.showLayer(this.jungleScreen.menuScreen, -1, true, true, true);

        this.jungleScreen.menuScreen.screenId = 2;
    }

    @Override
    public void pointerDragged(float absX, float absY, int pointer) {
        // Same aiming as pointerDown, repeated on every move.
        if (this.loaded && !this.consumeTouch && (this.state == 0 || this.state == 2 && this.resultTicks < this.resultTicksMax)) {
            if (GameUtils.pointDistance(absX, absY, Frog.centerX, Frog.centerY) >= GameSession.aimRadius) {
                this.frog.cancelTap();
            }

            if (this.frog.aimMode == 0) {
                Vector3 touch = new Vector3();
                touch.set(absX, absY, 0.0F);
                this.frog.aimAt(touch);
            }
            else if (this.frog.aimMode == 1) {
                if (Frog.railHorizontal) {
                    if (this.frog.canAimX(absX)) {
                        this.frog.aimAt(absX, Frog.centerY);
                    }
                }
                else if (this.frog.canAimY(absY)) {
                    this.frog.aimAt(Frog.centerX, absY);
                }
            }

            this.frog.touchX = absX;
            this.frog.touchY = absY;
        }
    }

    /**
     * Saves, shows the menu, then clears LoadState.adActive. The multiplayer result exit uses it.
     */
    public void returnToMenu() {
        this.jungleScreen.menuScreen.saveGame();
        this.jungleScreen.showLayer(this.jungleScreen.menuScreen, -1, true, true, true);
        LoadState.adActive = false;
    }

    @Override
    public void pointerUp(float absX, float absY, int pointer) {
        // A release that ends a HUD press only clears consumeTouch. Otherwise a tap inside
        // aimRadius of the frog swaps balls and a release anywhere else shoots; this also works
        // during the result count-down.
        if (this.loaded) {
            if (this.consumeTouch) {
                this.consumeTouch = false;
            }
            else if (this.state == 0 || this.state == 2 && this.resultTicks < this.resultTicksMax) {
                // A tap on the frog swaps balls, anywhere else shoots
                if (GameUtils.pointDistance(absX, absY, Frog.centerX, Frog.centerY) < GameSession.aimRadius) {
                    this.frog.swap();
                }
                else {
                    this.frog.cancelTap();
                    this.frog.shoot();
                    this.frog.touchX = absX;
                    this.frog.touchY = absY;
                }
            }
        }
    }

    /**
     * End of a timed round: sets won and the stars from the score, raises the stored rank, and
     * merges the score into the level's top three.
     */
    public void finishTimedLevel() {
        if (this.gameMode == 1) {
            if (GameSession.getInstance().totalScore > LevelData.starThresholds[2][this.levelId]) {
                GameSession.currentStars = 3;
                if (GameSession.cellTypes[this.levelId] < 3) {
                    GameSession.cellTypes[this.levelId] = 3;
                }
                this.won = true;
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[1][this.levelId]) {
                GameSession.currentStars = 2;
                if (GameSession.cellTypes[this.levelId] < 2) {
                    GameSession.cellTypes[this.levelId] = 2;
                }
                this.won = true;
            }
            else if (GameSession.getInstance().totalScore > LevelData.starThresholds[0][this.levelId]) {
                GameSession.currentStars = 1;
                if (GameSession.cellTypes[this.levelId] < 1) {
                    GameSession.cellTypes[this.levelId] = 1;
                }
                this.won = true;
            }
            else {
                GameSession.currentStars = 0;
                this.won = false;
            }

            // newRecord is set when the score beats any of the three stored scores, not only the
            // best one.
            this.newRecord = false;
            if (this.won) {
                for (int i = 0; i < 3; ++i) {
                    int best = GameSession.cellFlags[this.levelId * 3 + i];
                    if (GameSession.getInstance().totalScore > best) {
                        this.newRecord = true;
                    }
                }
            }

            // Insert the score into the level's top three, highest first
            int[] scores = {GameSession.getInstance().totalScore, GameSession.cellFlags[this.levelId * 3],
                    GameSession.cellFlags[this.levelId * 3 + 1], GameSession.cellFlags[this.levelId * 3 + 2]};
            // Sorts the four values highest first and keeps the top three. A score of 3000 merged
            // into 5000, 2000, 1000 stores 5000, 3000, 2000.
            for (int i = 0; i < scores.length; ++i) {
                for (int j = i + 1; j < scores.length; ++j) {
                    int first = scores[i];
                    int second = scores[j];
                    if (first <= second) {
                        scores[i] = second;
                        scores[j] = first;
                    }
                }
            }

            for (int i = 0; i < 3; ++i) {
                GameSession.cellFlags[this.levelId * 3 + i] = scores[i];
            }
        }
    }

    /**
     * Normal mode, once every ball of the level is cleared: stars by score (at least one) raise
     * the level's stored stars, the first locked level opens, and the result panel follows.
     */
    public void onLevelWon() {
        if (this.gameMode == 0) {
            int score = GameSession.getInstance().totalScore;
            // With thresholds 1000, 2500 and 4000, a score of 3000 earns 2 stars, and a score of
            // 500 still earns 1.
            GameSession.currentStars = score > LevelData.starThresholds[2][this.levelId] ? 3 : score > LevelData.starThresholds[1][this.levelId] ? 2 : 1;
            GameSession.cellStates[this.levelId] = Math.max(GameSession.cellStates[this.levelId], GameSession.currentStars);
            // Scans the first 99 levels in play order and sets the first entry with a negative
            // state to 0.
            for (int i = 0; i < 99; ++i) {
                if (GameSession.cellStates[LevelData.cellIndex[i]] < 0) {
                    GameSession.cellStates[LevelData.cellIndex[i]] = 0;
                    break;
                }
            }
            this.won = true;
            // won is set before setState, so the 100-frame delay applies.
            this.setState(2);
        }
    }

    public void onLevelFailed() {
        if (this.gameMode == 0) {
            this.won = false;
            this.setState(2);
            // Reports the failure as "fail_level" with "level = " plus levelNumber padded to two
            // digits, for example "level = 07".
            PlatformBridge platform = JungleGame.instance2.platform;
            String[] params = {"fail_level", null};
            params[1] = new StringBuilder("level = ").append(this.levelNumber < 10 ? "0" : "").append(this.levelNumber).toString();
            platform.notifyEvents(params);
        }
        else {
            // In timed mode a failure zeroes the timer, so the next renderHud shows 00: 00 and
            // ends the round through setState(2).
            this.timer = 0;
        }
    }

    // Loads one resource per call, then the level
    public void loadStep() {
        // Each call loads at most one item, in a fixed order. uiSprites comes after hudSprites
        // because its branch reads button regions from hudSprites. The last branch runs
        // setupLevel, and only a data level then sets loaded and starts the music. A draw-path
        // level leaves loaded false and state 5, and later calls do nothing because levelSprites
        // is then set.
        if (!this.loaded) {
            if (this.bombSprites == null) {
                this.bombSprites = new FrameAnimation(AssetPaths.animationPath + "Bomb", true, true);
                this.bombSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            else if (this.hudSprites == null) {
                // hintSprites, hudSprites and uiSprites are separate loads of the same UI_Game
                // animation.
                this.hintSprites = new FrameAnimation(AssetPaths.animationPath + "UI_Game", true, true);
                this.hintSprites.setAnimation(0, -1);
                this.hudSprites = new FrameAnimation(AssetPaths.animationPath + "UI_Game", true, true);
                this.hudSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            else if (this.treasureSprites == null) {
                this.treasureSprites = new FrameAnimation(AssetPaths.animationPath + "treasures", true, true);
                this.treasureSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            else if (this.uiSprites == null) {
                this.uiSprites = new FrameAnimation(AssetPaths.animationPath + "UI_Game", true, true);
                this.pauseButtons = this.hudSprites.frame(1).getRegions();
                this.timedResultButtons = this.hudSprites.frame(20).getRegions();
                this.resultButtons = this.hudSprites.frame(25).getRegions();
                this.multiplayerResultButtons = this.hudSprites.frame(32).getRegions();
            }
            else if (this.ballSprites == null) {
                this.ballSprites = new FrameAnimation(AssetPaths.animationPath + "Balls", true, true);
            }
            else if (this.levelSprites == null && this.setupLevel(true)) {
                this.playMusic();
                this.setState(0);
                this.loaded = true;
            }
        }
    }

    /**
     * Plays nothing while GameSession.vibrateEnabled is off. In danger it stops the chapter track
     * and plays the danger track instead.
     */
    public void playMusic() {
        if (GameSession.vibrateEnabled) {
            if (!this.danger) {
                MusicManager.play(this.musicTracks[this.chapter]);
            }
            else {
                MusicManager.stop(this.musicTracks[this.chapter]);
                MusicManager.play("bgm_danger");
            }
        }
    }

    /**
     * Stops both the current chapter's track and the danger track, so it works whichever one is
     * playing.
     */
    public void stopMusic() {
        MusicManager.stop(this.musicTracks[this.chapter]);
        MusicManager.stop("bgm_danger");
    }
}
