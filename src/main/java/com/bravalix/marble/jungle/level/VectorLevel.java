/*
 * Builds a level from control points handed over in memory instead of a file, reusing JsonLevel's
 * API. setup must run first: it records the world and level indices used for the LevelData table
 * lookups, converts the points to doubles and sets the mode. Modes 1 and 2 make rail index 1 a
 * mirror of the given points and report two rails. Mode 0 takes its rail count from
 * LevelData.railCounts.
 */
package com.bravalix.marble.jungle.level;

import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.LevelData;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.core.RollEngine;
import com.bravalix.marble.jungle.core.TrackPath;

import java.util.Vector;

public class VectorLevel extends JsonLevel {
   public int mode;
   /**
    * Control points as {x, y, 0} double arrays, filled by setup.
    */
   public Vector points;

   @Override
   public float toFloat(Object str) {
      return Float.parseFloat(str.toString());
   }

   @Override
   public RollEngine.EngineParams createEngine() {
      RollEngine.EngineParams params = new RollEngine.EngineParams();
      params.setSpeed(LevelData.speeds[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
      if (GameScreen.instance.gameMode == 1) {
         params.setBallLimit(Integer.MAX_VALUE);
      } else {
         // Unlike JsonLevel, an open chat does not change the ball limit here.
         params.setBallLimit(LevelData.ballLimits[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
      }

      params.setColorCount(LevelData.colorCounts[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex]);
      return params;
   }

   @Override
   public Frog createFrog(GameScreen gs) {
      // Each coordinate is a random value plus 90; e.g. width 800 gives random(620) + 90.
      return new Frog(gs, 0, GameUtils.random(GameSettings.width - 180) + 90, GameUtils.random(GameSettings.height - 180) + 90);
   }

   @Override
   public TrackPath createPath(int index) {
      int i;
      Vector railPoints;
      // Mirroring applies only to rail index 1 in modes 1 and 2; every other case falls through to
      // the unmirrored copy.
      if (this.mode == 1 && index == 1) {
         railPoints = new Vector();

         // Mirrored horizontally
         for(i = 0; i < this.points.size(); ++i) {
            railPoints.add(new double[]{GameSettings.width - ((double[])this.points.get(i))[0], ((double[])this.points.get(i))[1], 0.0});
         }

         return new TrackPath(railPoints, true);
      } else if (this.mode == 2 && index == 1) {
         railPoints = new Vector();

         // Mirrored on both axes
         for(i = 0; i < this.points.size(); ++i) {
            railPoints.add(new double[]{GameSettings.width - ((double[])this.points.get(i))[0], GameSettings.height - ((double[])this.points.get(i))[1], 0.0});
         }

         return new TrackPath(railPoints, true);
      } else {
         railPoints = new Vector();

         for(i = 0; i < this.points.size(); ++i) {
            // The same array objects from points are added, not copies, so all such rails share
            // them.
            railPoints.add(this.points.get(i));
         }

         return new TrackPath(railPoints, true);
      }
   }

   /**
    * Keeps x and y of each pair, as doubles, with z 0 (no tunnel); always returns true.
    */
   public boolean setup(Vector vector, int cpMode, int world, int level) {
      this.worldIndex = world;
      this.levelIndex = level;
      this.points = new Vector();

      for (float[] p : (Vector<float[]>) vector) {
         this.points.add(new double[]{p[0], p[1], 0.0});
      }

      this.mode = cpMode;
      return true;
   }

   @Override
   public int getRailCount() {
      // Any nonzero mode reports two rails, matching the mirrored second rail built by createPath.
      return this.mode != 0 ? 2 : LevelData.railCounts[this.worldIndex * LevelData.levelsPerWorld + this.levelIndex];
   }

   @Override
   public int toInt(Object str) {
      return Integer.parseInt(str.toString());
   }
}
