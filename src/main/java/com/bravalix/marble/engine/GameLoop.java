/*
 * Runs the frame cycle of a libGDX game and turns touches into camera panning and pinch zoom.
 * create builds a UI stage sized to the viewport and a main stage sized to the world. Both stages
 * unproject their touches through the main camera: the UI stage passes them to the float touch
 * methods, and the main stage passes them to the pointer hooks. render clears the screen, eases
 * zoom toward targetZoom, updates the stages and calls the hooks in a fixed order, then sleeps to
 * hold the frame rate. Per-pointer touch state is capped at maxPointers, and updateCamera clamps
 * the view camera and writes an offset and scale into the UI batch.
 */
package com.bravalix.marble.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.bravalix.marble.engine.audio.MusicManager;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.gdx.scenes.scene2d.StageUtils;
import com.bravalix.marble.gdx.scenes.scene2d.ViewportStage;

abstract public class GameLoop implements ApplicationListener {

    /**
     * When true, vertical drag deltas are applied to the view camera; freezeX does the same for
     * the x axis.
     */
    public boolean freezeY;
    /**
     * The most render changes zoom in one frame on its way to targetZoom.
     */
    public float zoomStep;
    public float maxZoom;

    public boolean freezeX;
    public float minZoom;
    /**
     * Zoom that render moves toward; touch handlers set it and clamp pinch values to
     * minZoom..maxZoom.
     */
    public float targetZoom;
    /**
     * Holds the most recently constructed loop, assigned at the end of the constructor.
     */
    public static GameLoop instance;
    public GameStage mainStage;
    public OrthographicCamera camera;
    /**
     * Count of pointers down, kept within 0..maxPointers.
     */
    public int touchCount;
    /**
     * Turns on drag panning and pinch zoom, and makes touchDown store camera-shifted points in
     * worldTouches.
     */
    public boolean followCamera;
    public int viewHeight;
    public int viewWidth;
    public int viewX;
    public int viewY;
    public static boolean fitScreen = true;
    public GameStage uiStage;
    /**
     * Pixel offsets computed by updateCamera and passed to the UI batch.
     */
    public int offsetX;
    public int offsetY;
    public OrthographicCamera viewCamera;
    final Matrix4 projMatrix;
    private long lastFpsLog;

    /**
     * Extra stages that render updates last in each frame.
     */
    public java.util.Vector<ViewportStage> stages;
    private InputRouter inputMux;
    private long lastFrameTime;
    private int targetFps;
    private float zoom;
    /**
     * Frame budget in whole milliseconds: 1000 / 60 gives 16.
     */
    private int frameMillis;
    private float pinchDistance;
    private int pinchIndex;
    private int maxPointers;
    /**
     * Distance between slots 0 and 1 when the second pointer went down. pinchZoom holds the zoom
     * at that moment.
     */
    private float initialPinchDistance;
    private float pinchZoom;
    /**
     * Set true in the constructor and read by updateCamera.
     */
    private boolean clampCamera;
    /**
     * Per-pointer slots indexed by pointer id. startTouches holds down positions, worldTouches
     * holds the last camera-shifted positions, and touchPoints holds the points used for pinch
     * distance.
     */
    public Vector2[] startTouches;
    public Vector2[] worldTouches;
    public Vector2[] touchPoints;
    public Vector2 lastTouch;
    public Vector2 dragPoint;
    public Vector2 releasePoint;
    private boolean panX;
    private boolean panY;
    public static boolean debugFps = false;

    public boolean keyTyped(char character) {
        // Receives the raw character; unlike key codes it is not remapped.
        onKeyTyped(character);
        return false;
    }

    public void onKeyTyped(char character) {

    }

    public boolean keyDown(int keycode) {
        // Hooks receive the remapped code, so overrides see BACK rather than DEL.
        keycode = remapKeycode(keycode);
        onKeyDown(keycode);
        return false;
    }

    public void onKeyDown(int keycode) {

    }

    public boolean keyUp(int keycode) {
        keycode = remapKeycode(keycode);
        onKeyUp(keycode);
        // On desktop only, M after remapping also calls into the sound and music players,
        // after onKeyUp has run.
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            if (keycode == Keys.M) {
                SoundEffectManager.stopAll();
                MusicManager.stopAll();
            }
        }
        return false;
    }

    public void onKeyUp(int keycode) {

    }

    /**
     * Called each unpaused frame after renderScene and before the main stage updates.
     */
    public void onUpdate() {

    }


    public void onSceneDrawn(DrawContext batch) {

    }

    public void onOverlay() {

    }

    /**
     * Receives the UI stage batch, which carries the offset and zoom scale set by updateCamera.
     */
    public abstract void renderScene(DrawContext batch);

    /**
     * DEL becomes BACK and the three numeric codes become MENU, HOME and SEARCH; any other code is
     * returned unchanged.
     */
    public int remapKeycode(int keycode) {
        switch (keycode) {
            case Keys.DEL:
                keycode = Keys.BACK;
                break;
            case 244:
                keycode = Keys.MENU;
                break;
            case 245:
                keycode = Keys.HOME;
                break;
            case 246:
                keycode = Keys.SEARCH;
                break;
        }
        return keycode;
    }

    public GameLoop() {
        super();
        // targetFps must be set before frameMillis is derived from it, and maxPointers before the
        // touch arrays are sized.
        targetFps = 60;
        clampCamera = true;
        projMatrix = new Matrix4();
        inputMux = new InputRouter();
        zoom = 1;
        stages = new java.util.Vector<ViewportStage>();
        frameMillis = 1000 / targetFps;
        maxPointers = 10;
        startTouches = new Vector2[maxPointers];
        worldTouches = new Vector2[maxPointers];
        touchPoints = new Vector2[maxPointers];

        for (int i = 0; i < startTouches.length; i++) {
            startTouches[i] = new Vector2();
        }
        for (int i = 0; i < worldTouches.length; i++) {
            worldTouches[i] = new Vector2();
        }
        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i] = new Vector2();
        }

        lastTouch = new Vector2();
        dragPoint = new Vector2();
        releasePoint = new Vector2();
        freezeX = true;
        freezeY = true;
        panX = true;
        panY = true;
        zoomStep = 0.025f;
        maxZoom = 5f;
        minZoom = 1f;
        targetZoom = 1;
        instance = this;
    }

    /**
     * Returning true skips clearing, zooming and stage updates in render, but frame pacing still
     * runs.
     */
    public boolean isPaused() {
        return false;
    }

    public void setFps(int fps) {
        targetFps = fps;
        // A value of 0 turns pacing off; 30 gives 33 ms.
        frameMillis = fps == 0 ? 0 : 1000 / fps;
    }

    @Override
    public void create() {

        // onLoad runs before any stage or camera exists, so these fields are still null inside it.
        onLoad();

        // Only this stage forwards key events to the loop's key methods, so keys reach the hooks
        // through it.
        uiStage = new GameStage(GameSettings.viewportWidth, GameSettings.viewportHeight, fitScreen) {

            // Scratch vectors reused by every touch event on this stage.
            final Vector2 localPoint = new Vector2();
            final Vector2 worldPoint = new Vector2();

            @Override
            public boolean keyTyped(char character) {
                GameLoop.this.keyTyped(character);
                return super.keyTyped(character);
            }

            @Override
            public boolean keyDown(int keycode) {
                GameLoop.this.keyDown(keycode);
                return super.keyDown(keycode);
            }

            @Override
            public boolean keyUp(int keycode) {
                GameLoop.this.keyUp(keycode);
                return super.keyUp(keycode);
            }

            @Override
            public final boolean touchUp(int screenX, int screenY, int pointer,
                    int button) {
                // Pointers at or above maxPointers are dropped, since the per-pointer arrays only
                // have that many slots.
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();
                    // Converts the screen point to stage coordinates, then unprojects it through
                    // the main camera, not this stage's camera.
                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    GameLoop.this.touchUp(worldPoint.x, worldPoint.y, pointer);
                }
                return false;
            }

            @Override
            public final boolean touchDown(int screenX, int screenY,
                    int pointer, int button) {
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();
                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    GameLoop.this.touchDown(worldPoint.x, worldPoint.y, pointer);
                }
                return false;
            }

            @Override
            public final boolean touchDragged(int screenX, int screenY,
                    int pointer) {
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();
                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    GameLoop.this.touchDragged(worldPoint.x, worldPoint.y, pointer);
                }
                return false;
            }
        };

        // Zoom and panning move this camera, not the main stage camera.
        viewCamera = uiStage.getCamera();

        mainStage = new GameStage(GameSettings.worldWidth, GameSettings.worldHeight, fitScreen) {

            final Vector2 localPoint = new Vector2();
            final Vector2 worldPoint = new Vector2();

            @Override
            public final boolean touchUp(int screenX, int screenY, int pointer,
                    int button) {
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();

                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    // Hooks receive y measured down from the world height: height 480 and
                    // unprojected y 100 give 380.
                    GameLoop.this.onPointerUp(worldPoint.x, GameSettings.worldHeight - worldPoint.y,
                            pointer);
                }
                return false;
            }

            @Override
            public final boolean touchDown(int screenX, int screenY,
                    int pointer, int button) {
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();
                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    GameLoop.this.onTouchDown(worldPoint.x, GameSettings.worldHeight - worldPoint.y,
                            pointer);
                }
                return false;
            }

            @Override
            public final boolean touchDragged(int screenX, int screenY,
                    int pointer) {
                if (pointer < maxPointers) {
                    GameLoop.this.viewCamera.update();
                    screenToLocal(screenX, screenY, localPoint);
                    StageUtils.unproject(GameLoop.this.camera, localPoint.x, localPoint.y,
                            worldPoint);
                    GameLoop.this.onPointerDrag(worldPoint.x, GameSettings.worldHeight - worldPoint.y,
                            pointer);
                }
                return false;
            }
        };

        camera = mainStage.getCamera();

        camera.position.x = GameSettings.cameraX;
        // The camera's y is measured down from the viewport height.
        camera.position.y = GameSettings.viewportHeight - GameSettings.cameraY;

        // Only the router is installed. The main stage is added before the UI stage, so it sees
        // each event first, and both see every event.
        Gdx.input.setInputProcessor(inputMux);

        addInputProcessor(mainStage);

        addInputProcessor(uiStage);

        // Must follow stage creation because updateCamera writes into the UI stage batch.
        setViewport(0, 0, GameSettings.viewportWidth, GameSettings.viewportHeight);
    }

    /**
     * viewCamera.zoom receives the reciprocal: factor 2 stores 0.5.
     */
    public void setZoom(float factor) {
        zoom = factor;

        viewCamera.zoom = 1.0f / factor;

        // Re-clamps the view camera and recomputes the offsets for the new zoom.
        updateCamera();
    }

    public void onTouchDown(float worldX, float worldY, int pointer) {

    }

    @Override
    public void resize(int width, int height) {

        GameSettings.setScreenSize(width, height);

        // Reapplying the current zoom recomputes the offsets from the new screen size.
        setZoom(zoom);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;

        // Viewport width 800 with a view width of 1600 gives a minZoom of 0.5.
        minZoom = (float) GameSettings.viewportWidth / (float) viewWidth;

        updateCamera();
    }

    public void addInputProcessor(InputProcessor input) {
        inputMux.addProcessor(input);
    }

    public void setFollowCamera(boolean follow) {
        followCamera = follow;
    }

    @Override
    public void render() {
        onFrameStart();

        if (!isPaused()) {

            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                GL20 gl20 = Gdx.graphics.getGL20();
                gl20.glClear(
                        GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                gl20.glEnable(GL20.GL_BLEND);
            } else {
                GL20 gl20 = Gdx.graphics.getGL20();
                gl20.glClear(
                        GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                gl20.glEnable(GL20.GL_BLEND);
            }

            // Moves at most zoomStep per frame, then snaps. Going from 1 toward 1.06 gives 1.025,
            // then 1.05, then 1.06 once the gap is within the step.
            if (Math.abs(targetZoom - zoom) > zoomStep) {
                setZoom(zoom + (targetZoom > zoom ? zoomStep : -zoomStep));
            } else if (targetZoom != zoom) {
                setZoom(targetZoom);
            }


            // Order each frame: UI stage, renderScene, onUpdate, main stage, onSceneDrawn,
            // onOverlay, then the extra stages.
            uiStage.update();

            renderScene(uiStage.getBatch());

            onUpdate();


            mainStage.update();

            onSceneDrawn(mainStage.getBatch());

            onOverlay();

            for (int i = 0; i < stages.size(); i++) {
                stages.get(i).update();
            }

        }

        // lastFrameTime is 0 before the first frame, so the first elapsed value is large and no
        // sleep happens.
        long elapsed = System.currentTimeMillis() - lastFrameTime;

        if (targetFps > 0) {
            // With a 16 ms budget and 10 ms elapsed, the thread sleeps 6 ms.
            if (elapsed < frameMillis) {
                try {
                    Thread.sleep(frameMillis - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    try {
                        // When over budget, non-iOS platforms still yield with a one-nanosecond
                        // sleep.
                        Thread.sleep(0, 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        lastFrameTime = System.currentTimeMillis();


        if (debugFps) {
            // Logs at most once every 10 seconds.
            if (System.currentTimeMillis() - lastFpsLog > 10 * 1000) {
                Gdx.app.debug("cat-engine", "fps=" + Gdx.graphics.getFramesPerSecond());
                lastFpsLog = System.currentTimeMillis();
            }
        }
    }

    public void onFrameStart() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Requests application exit whenever the listener is disposed.
        Gdx.app.exit();
    }

    public final boolean touchDown(float x, float y, int pointer) {

        if (pointer >= maxPointers) return false;

        y = GameSettings.viewportHeight - y;// invert y by viewport height

        // Height 480 turns y 100 into 380 before it is stored here.
        lastTouch.set(x, y);

        startTouches[pointer].set(x, y);
        // The stored point is shifted by viewCamera.position.x minus half the viewport width. At 600 with
        // width 800, x moves by -200.
        if (followCamera) {
            worldTouches[pointer].set(x - (viewCamera.position.x - GameSettings.viewportWidth / 2),
                    viewCamera.position.y - GameSettings.viewportHeight / 2 + y);
        } else {
            worldTouches[pointer].set(x, y);
        }

        // Stores the flipped point without the camera shift; touchDragged later stores the shifted
        // point in the same slot.
        touchPoints[pointer].set(x, y);

        touchCount++;


        // Unmatched downs could push the count past the number of slots, so it is capped.
        if (touchCount > maxPointers) {
            touchCount = maxPointers;
        }

        if (followCamera) {
            // One finger cancels any pending zoom change. A second finger records the starting
            // pinch value from slots 0 and 1, and the zoom it starts from.
            if (touchCount == 1) {

                targetZoom = zoom;

            } else if (touchCount == 2) {

                initialPinchDistance = touchPoints[0].dst(touchPoints[1]);

                pinchZoom = zoom;
                targetZoom = zoom;
            }
        }

        // The hook's result is returned, though both stage wrappers discard it.
        return onPress(x, y, pointer);
    }

    public final boolean touchUp(float x, float y, int pointer) {
        if (pointer >= maxPointers) return false;

        y = GameSettings.viewportHeight - y;// invert y by viewport height

        releasePoint.set(x, y);

        // Released slots are set to the origin, so a pinch measured from slots 0 and 1 sees 0,0
        // for a lifted pointer.
        startTouches[pointer].set(0, 0);
        touchPoints[pointer].set(0, 0);

        touchCount--;

        // Floors the count at 0 when an up arrives without a matching down.
        if (touchCount < 0) touchCount = 0;

        if (followCamera) {
            if (touchCount == 1) {

                // With one pointer left, the pinch start is recomputed and targetZoom is pinned to
                // the current zoom, which stops zoom easing.
                initialPinchDistance = touchPoints[0].dst(touchPoints[1]);

                targetZoom = zoom;
            }
        }

        return onRelease(x, y, pointer);
    }

    public final boolean touchDragged(float x, float y, int pointer) {
        if (pointer >= maxPointers) return false;

        y = GameSettings.viewportHeight - y;// invert y by viewport height

        // onDrag gets the flipped point before the camera shift, and its result is ignored.
        onDrag(x, y, pointer);

        float translatedX = x - (viewCamera.position.x - GameSettings.viewportWidth / 2);
        // Camera y 340 with viewport height 480 adds 100 to y.
        float translatedY = y + (viewCamera.position.y - GameSettings.viewportHeight / 2);

        dragPoint.set(translatedX, translatedY);

        if (followCamera) {
            if (touchCount == 1) {
                // pinchIndex is assigned here and read nowhere in this class.
                pinchIndex = pointer;

                // Holds this pointer's previous shifted position from touchDown or the last drag.
                Vector2 touch = worldTouches[pointer];

                //check now if we have some panning on either axis

                float diffX = 0, diffY = 0;


                if (panX) {
                    diffX = touch.x - translatedX;
                }

                if (panY) {
                    diffY = translatedY - touch.y;
                }
                // x moves by the previous minus the new position and y by the new minus the
                // previous. panX and panY decide whether a delta is computed, and freezeX and
                // freezeY decide whether it is applied.
                viewCamera.position.add(freezeX ? diffX : 0, freezeY ? diffY : 0, 0);
                updateCamera();

            } else if (touchCount == 2) {

                // The pinch always uses slots 0 and 1, whichever pointers are down. With zoom 1 when
                // the pinch began, a start value of 100 and a current value of 150, the target is
                // 1.5, clamped to minZoom..maxZoom. A zero start with a nonzero current value gives
                // infinity, which clamps to maxZoom.
                pinchDistance = touchPoints[0].dst(touchPoints[1]);

                // Divides by the distance recorded when the second pointer went down.
                targetZoom = pinchZoom * pinchDistance / initialPinchDistance;

                if (targetZoom > maxZoom) {
                    targetZoom = maxZoom;
                } else if (targetZoom < minZoom) {
                    targetZoom = minZoom;
                }

            }
        }


        // Stored after panning so the next drag measures from this point.
        worldTouches[pointer].set(translatedX, translatedY);
        touchPoints[pointer].set(translatedX, translatedY);

        return false;
    }

    /**
     * Called by the main stage with y measured down from the world height; onPointerDrag receives
     * the same coordinates.
     */
    public void onPointerUp(float x, float y, int pointer) {
    }

    public void onPointerDrag(float x, float y, int pointer) {
    }

    /**
     * Its result becomes touchDown's return value; onRelease does the same for touchUp.
     */
    public boolean onPress(float x, float y, int pointer) {

        return false;
    }

    public boolean onRelease(float x, float y, int pointer) {

        return false;
    }

    public boolean onDrag(float x, float y, int pointer) {

        return false;
    }

    public void updateCamera() {
        // With viewport and view both 800x480 at zoom 2, position.x is kept in 200..600 and position.y in
        // 120..360. At zoom 1 both ranges shrink to single points, 400 and 240.
        if (clampCamera) {
            // keep the view camera within the configured viewport bounds
            float minX = viewX + (GameSettings.viewportWidth / 2) / zoom;
            // maxX mirrors minX around the view's centre: it equals twice (viewX + viewWidth / 2)
            // minus minX.
            float maxX = viewX + (viewWidth / 2) - minX
                    + viewX + (viewWidth / 2);

            float maxY = GameSettings.viewportHeight - (GameSettings.viewportHeight / 2) / zoom - viewY;
            // minY sits below maxY by the view height minus the visible height viewportHeight /
            // zoom.
            float minY = maxY - (viewHeight - GameSettings.viewportHeight / zoom);

            if (viewCamera.position.x < minX) {
                viewCamera.position.x = minX;
            }
            else if (viewCamera.position.x > maxX) {
                viewCamera.position.x = maxX;
            }

            if (viewCamera.position.y > maxY) {
                viewCamera.position.y = maxY;
            }
            else if (viewCamera.position.y < minY) {
                viewCamera.position.y = minY;
            }

        }
        // Example: screen width 1600, viewport width 800, zoom 2 and position.x 200 give 800 - (1600 -
        // 800) = 0.
        offsetX = GameSettings.screenWidth / 2 - (int) (GameSettings.screenWidth / 2 * zoom + (viewCamera.position.x - GameSettings.viewportWidth / 2)
                * GameSettings.screenWidth / GameSettings.viewportWidth * zoom);
        offsetY = GameSettings.screenHeight / 2 - (int) (GameSettings.screenHeight / 2 * zoom + (viewCamera.position.y - GameSettings.viewportHeight / 2)
                * GameSettings.screenHeight / GameSettings.viewportHeight * zoom);

        // Both axes are scaled by zoom, so renderScene draws panned and zoomed through this batch.
        uiStage.getBatch().setOffsetAndScale(offsetX, offsetY, zoom, zoom);
    }

    /**
     * Called first in create, before the stages are built.
     */
    public abstract void onLoad();
}
