/*
 * Reads a level stored as one-line JSON and builds engine parameters, a Frog and track paths from
 * it. loadLevel must succeed first: it records the world and level indices, and it fills
 * levelData, whose first element is a map keyed by "engine", "frog", "rail1" and so on. Per-level
 * numbers come from LevelData tables indexed by world times levelsPerWorld plus level. Numeric
 * fields go through toString and a parse, so JSON numbers and numeric strings are read alike.
 */
package com.bravalix.marble.jungle.level;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.LevelData;
import com.bravalix.marble.jungle.Screen;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.core.RollEngine;
import com.bravalix.marble.jungle.core.TrackPath;
import com.bravalix.marble.jungle.level.json.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JsonLevel {
    private List levelData;
    public int levelIndex;
    public int worldIndex;

    /**
     * Throws NullPointerException for a missing key and NumberFormatException for non-numeric
     * text.
     */
    public float toFloat(Object str) {
        return Float.parseFloat(str.toString());
    }

    public RollEngine.EngineParams createEngine() {
        Map engineData = (Map) ((Map) this.levelData.get(0)).get("engine");
        RollEngine.EngineParams params = new RollEngine.EngineParams();
        // The table index flattens world and level; e.g. with 10 levels per world, world 2 level 3
        // reads entry 23.
        params.setSpeed(LevelData.speeds[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
        // Game mode 1 removes the ball limit. Otherwise an open chat raises it to 1000000, and in
        // every other case the per-level table applies.
        if (GameScreen.instance.gameMode == 1) {
            params.setBallLimit(Integer.MAX_VALUE);
        } else {
            params.setBallLimit(Screen.chatOpen ? 1000000 : LevelData.ballLimits[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
        }

        params.setColorCount(LevelData.colorCounts[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
        return params;
    }

    public Frog createFrog(GameScreen gs) {
        Map frogData = (Map) ((Map) this.levelData.get(0)).get("frog");
        float startY = 0.0F;
        float y2 = 0.0F;
        int type = 0;

        // The && binds tighter than ||, so type is 1 when a nonzero x2 exists or when any y2 key
        // exists.
        if (frogData.get("x2") != null && this.toFloat(frogData.get("x2")) != 0.0F
                || frogData.get("y2") != null) {
            type = 1;
        }

        // startY is passed below both to the constructor and to the first stop.
        if (LevelData.useRawY) {
            if (frogData.get("y") != null) {
                startY = this.toFloat(frogData.get("y"));
            }

            if (frogData.get("y2") != null) {
                y2 = this.toFloat(frogData.get("y2"));
            }
        } else if (frogData.get("y2") != null) {
            // When y2 is present, y and y2 are both flipped against the screen height.
            if (frogData.get("y") != null) {
                startY = GameSettings.height - this.toFloat(frogData.get("y"));
            }

            if (frogData.get("y2") != null) {
                y2 = GameSettings.height - this.toFloat(frogData.get("y2"));
            }
        } else if (frogData.get("y") != null) {
            // Without useRawY, y is flipped as height - y; e.g. height 480 and y 100 give
            // 380.
            startY = GameSettings.height - this.toFloat(frogData.get("y"));
        }

        // The constructor's x includes the per-level frogOffsets entry, while the first stop uses
        // the raw x.
        Frog frog = new Frog(gs, type, this.toFloat(frogData.get("x")) + LevelData.frogOffsets[LevelData.levelsPerWorld * this.worldIndex + this.levelIndex], startY);
        frog.reset();
        frog.addStop(this.toFloat(frogData.get("x")), startY);
        // A second stop is added only with both y2 and a nonzero x2. Otherwise each present value
        // becomes a target on its own.
        if (frogData.get("y2") != null && frogData.get("x2") != null
                && this.toFloat(frogData.get("x2")) != 0.0F) {
            frog.addStop(this.toFloat(frogData.get("x2")), y2);
        } else {
            if (frogData.get("x2") != null && this.toFloat(frogData.get("x2")) != 0.0F) {
                frog.setTargetX(this.toFloat(frogData.get("x2")));
            }

            if (frogData.get("y2") != null) {
                frog.setTargetY(y2);
            }
        }

        return frog;
    }

    public TrackPath createPath(int index) {
        // Rail keys are 1-based, so index 0 reads "rail1". A missing rail returns null instead of
        // a path.
        List pathPoints = (List) ((Map) this.levelData.get(0)).get("rail" + (index + 1));
        if (pathPoints == null) {
            return null;
        } else {
            Vector controlPoints = new Vector();
            int i = 0;

            for (Map point : (List<Map>) pathPoints) {
                // Each control point is {x, y, z}; z carries the cut flag that TrackPath reads as
                // 1.
                double[] controlPoint = new double[]{0.0D, 0.0D, 0.0D};
                controlPoint[0] = this.toFloat(point.get("x"));
                // Coordinates beyond +/-10000 are shifted by fixed offsets that alternate per point
                if (index > 1) {
                    if (!(this.toFloat(point.get("x")) > 10000.0F) && !(this.toFloat(point.get("x")) < -10000.0F)) {
                        controlPoint[1] = this.toFloat(point.get("y"));
                    } else if (i % 2 == 0) {
                        controlPoint[0] = 335210.0D + this.toFloat(point.get("x"));
                        controlPoint[1] = 528880.0D + this.toFloat(point.get("y"));

                    } else {
                        controlPoint[0] = 521330.0D + this.toFloat(point.get("x"));
                        controlPoint[1] = 888520.0D + this.toFloat(point.get("y"));
                    }
                } else if (!(this.toFloat(point.get("x")) > 10000.0F) && !(this.toFloat(point.get("x")) < -10000.0F)) {
                    controlPoint[1] = this.toFloat(point.get("y"));
                } else if (i % 2 == 0) {
                    controlPoint[0] = 335210.0D + this.toFloat(point.get("x"));
                    controlPoint[1] = 528880.0D + this.toFloat(point.get("y"));
                } else {
                    controlPoint[0] = 521330.0D + this.toFloat(point.get("x"));
                    controlPoint[1] = 888520.0D + this.toFloat(point.get("y"));
                }

                // The height flip happens after any offset has been added.
                if (!LevelData.useRawY) {
                    controlPoint[1] = GameSettings.height - controlPoint[1];
                }

                if (point.get("z") != null) {
                    controlPoint[2] = this.toFloat(point.get("z"));
                } else {
                    controlPoint[2] = 0.0D;
                }

                ++i;
                controlPoints.addElement(controlPoint);
            }

            // Passing true keeps TrackPath from applying its hard-mode offsets.
            return new TrackPath(controlPoints, true);
        }
    }

    public boolean loadLevel(int worldId, int levelId) {
        this.worldIndex = worldId;
        this.levelIndex = levelId;

        try {
            // The level number is zero-padded to two digits; e.g. world 3 level 7 opens levelsPath
            // + "3/level07.json", and level 12 opens "level12.json".
            DataInputStream fstream = GameUtils.openAsset(AssetPaths.levelsPath + worldId
                    + "/level" + (levelId < 10 ? "0" : "") + levelId + ".json");
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
            StringBuilder json = new StringBuilder();
            // Only the first line is read, so the whole JSON must be on one line. An empty file
            // parses an empty string.
            String strLine = br.readLine();
            br.close();
            if (strLine == null) {
                this.levelData = JsonParser.parse(json.toString());
            } else {
                this.levelData = JsonParser.parse(json.append(strLine).toString());
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a parse error, is printed and leads to false; the indices set
            // above are left in place.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only rail1 and rail2 are counted, so the result ranges from 0 to 2.
     */
    public int getRailCount() {
        List rail1 = (List) ((Map) this.levelData.get(0)).get("rail1");
        List rail2 = (List) ((Map) this.levelData.get(0)).get("rail2");
        int count = 0;
        if (rail1 != null) {
            ++count;
        }

        if (rail2 != null) {
            ++count;
        }

        return count;
    }

    public int toInt(Object str) {
        return Integer.parseInt(str.toString());
    }
}
