/*
 * Turns a chain of control points into a dense list of evenly spaced track points, each holding x,
 * y, heading angle in degrees and a spare zero slot, and maps point indices to speed zones. The
 * constructor builds the points first and then the zones, because zone end indices are fractions
 * of the point count. setEngine must be called before selectZone, which reads the engine's head
 * and tail positions. Cut segments, stored as start and end point-index pairs, and the gaps
 * between them live in static lists shared by every instance, so they keep growing across paths
 * until clearSegments is called.
 */
package com.bravalix.marble.jungle.core;

import com.bravalix.lib.math.geom.curve.Curve;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;

import java.util.ArrayList;
import java.util.Vector;

public class TrackPath {
   public ArrayList<float[]> points = new ArrayList();
   private RollEngine engine;
   public boolean complete;
   /**
    * selectZone only scans zones 0 to 3, so zones[4] is touched only by initZones and resetZones.
    */
   private TrackPath.Zone[] zones = new TrackPath.Zone[5];
   /**
    * Travelled curve length between two emitted points; with step 1, stepCount comes out as 36.
    */
   private static int step = 1;
   private static int stepCount;
   private Vector<double[]> controlPoints;
   private static ArrayList<int[]> segments;
   private static ArrayList<int[]> ranges;
   /**
    * True while selectZone hands out finalZone instead of scanning the regular zones.
    */
   private boolean reversed;
   public int offsetX;
   public int offsetY;
   private TrackPath.Zone finalZone;

   public TrackPath(Vector<double[]> controlPoints, boolean diagonal) {
      // offsetY is the negation of offsetX; e.g. width 800 and height 480 give offsetX 160 and
      // offsetY -160. They are only applied in hard mode with a non-diagonal path.
      this.offsetX = (GameSettings.width - GameSettings.height) / 2;
      this.offsetY = (GameSettings.height - GameSettings.width) / 2;
      this.controlPoints = controlPoints;
      if (GameSession.hardMode && !diagonal) {
         this.buildPoints(this.offsetX, this.offsetY);
      } else {
         this.buildPoints(0.0F, 0.0F);
      }

      this.initZones();
   }

   public static int getLimit() {
      return 36;
   }

   /**
    * Samples each four-point group of control points in small parameter steps and
    * emits a point (x, y, angle) every {@code step} units of travelled length.
    * Control points flagged with z == 1 mark the start and end of a cut segment.
    */
   private void buildPoints(float offsetX, float offsetY) {
      double vx = 0.0D;
      double vy = 0.0D;
      double distance = 0.0D;
      boolean cutEnd = false;
      boolean cutStart = false;
      double cutDistance = step;
      // -1 means no cut segment has recorded its start index yet.
      int segIndex = -1;
      int cpCount = this.controlPoints.size();
      double currentX = 0.0D;
      double currentY = 0.0D;
      double[] xArr = new double[4];
      double[] yArr = new double[4];

      segmentLoop:
      for(int i = 0; i < cpCount && cpCount - i >= 4; i += 3) {
         double[] p1 = this.controlPoints.elementAt(i + 0);
         double[] p2 = this.controlPoints.elementAt(i + 1);
         double[] p3 = this.controlPoints.elementAt(i + 2);
         double[] p4 = this.controlPoints.elementAt(i + 3);
         if (p1[2] == 1.0D && !cutEnd && !cutStart) {
            cutEnd = true;
         }

         // A second flagged group closes the cut only after a start index exists, so a single
         // flagged group cannot open and close a cut at once.
         if (p1[2] == 1.0D && cutEnd && !cutStart && segIndex >= 0) {
            cutStart = true;
         }

         xArr[0] = p1[0];
         xArr[1] = p2[0];
         xArr[2] = p3[0];
         xArr[3] = p4[0];
         yArr[0] = p1[1];
         yArr[1] = p2[1];
         yArr[2] = p3[1];
         yArr[3] = p4[1];
         Curve curveX = new Curve(Curve.DEFAULT_TYPE, xArr);
         Curve curveY = new Curve(Curve.DEFAULT_TYPE, yArr);
         // About 2e-5, so each group is sampled in roughly 50,000 small chords.
         final double sampleStep = 1.9999999494757503E-5D;
         double oT = 0.0D;

         while(true) {
            while(true) {
               if (oT >= 1.0D) {
                  // Once t reaches 1, control jumps to the next group; distance is not reset, so
                  // spacing carries across group boundaries.
                  continue segmentLoop;
               }

               double t0 = oT;
               double t1 = oT + sampleStep;
               vx = curveX.valueAt(t0);
               vy = curveY.valueAt(t0);
               currentX = curveX.valueAt(t1);
               currentY = curveY.valueAt(t1);
               distance += Math.sqrt((vx - currentX) * (vx - currentX) + (vy - currentY) * (vy - currentY));
               if (distance >= cutDistance) {
                  // Distance is reset to zero rather than reduced by step, so each gap is step
                  // plus at most one chord's overshoot.
                  distance = 0.0D;
                  float x = (float)((vx + currentX) / 2.0D + offsetX);
                  float y = (float)((vy + currentY) / 2.0D + offsetY);
                  // Heading of the chord in degrees; a chord pointing straight along +y gives 90.
                  float angle = (float)(Math.atan2(currentY - vy, currentX - vx) * 180.0D / 3.1415927410125732D);
                  if (cutEnd && !cutStart && segIndex < 0) {
                     // The cut's start index is the index of the first point emitted after the
                     // opening group.
                     segIndex = this.points.size();
                  }

                  float[] point = new float[]{x, y, angle, 0.0F};
                  this.points.add(point);
               }

               // The cut closes on the first sample of the closing group, with the current point
               // count as its end.
               if (cutStart && segIndex >= 0) {
                  this.addSegment(segIndex, this.points.size());
                  segIndex = -1;
                  cutEnd = false;
                  cutStart = false;
               }

               oT += sampleStep;
            }
         }
      }

      // The closing point sits at the last sampled position with angle 0. With fewer than four
      // control points no group runs, so this single point lands at the offset itself.
      float[] point = new float[]{(float)currentX + offsetX, (float)currentY + offsetY, 0.0F, 0.0F};
      this.points.add(point);
   }

   public static int getStepCount() {
      return stepCount;
   }

   public static ArrayList<int[]> getSegments() {
      return segments;
   }

   /**
    * Segments and ranges are static, so this must run before a new level's paths are built, or old
    * cuts remain.
    */
   public static void clearSegments() {
      segments.clear();
      ranges.clear();
   }

   private void initZones() {
      // Most zone ends are fractions of the point count, e.g. 1000 points and a factor of 0.8 give
      // index 800. Zone 3 ends at 0 and zone 4 at slowStartLength.
      this.zones[0] = new TrackPath.Zone(Ball.fastSpeed, 0.025F, (int)(this.points.size() * GameSession.dangerZoneStart));
      this.zones[1] = new TrackPath.Zone(Ball.mediumSpeed, 0.025F, (int)(this.points.size() * GameSession.mediumZoneStart));
      this.zones[2] = new TrackPath.Zone(Ball.normalSpeed, 0.025F, (int)(this.points.size() * GameSession.normalZoneStart));
      this.zones[3] = new TrackPath.Zone(2.0F * Ball.normalSpeed, 0.025F, 0);
      this.zones[4] = new TrackPath.Zone(Ball.slowSpeed, 0.025F, GameSession.slowStartLength);
      // finalZone's end is used only as the point index that cancels reversed mode in selectZone.
      this.finalZone = new TrackPath.Zone(Ball.slowSpeed, 0.025F, (int)(this.points.size() * GameSession.slowZoneEnd));
   }

   public void addSegment(int start, int end) {
      segments.add(new int[]{start, end});
   }

   public void setEngine(RollEngine engine) {
      this.engine = engine;
   }

   /**
    * The distance is truncated to an index; a negative value, or one past the end, yields the
    * first point.
    */
   public float[] getPoint(float distance) {
      float[] point;
      if (distance < this.points.size() && distance >= 0.0F) {
         point = this.points.get((int)distance);
      } else {
         point = this.points.get(0);
      }

      return point;
   }

   /**
    * Picks the speed zone for the given point index and raises the alert once the
    * chain has passed the first zone's end index.
    */
   public TrackPath.Zone selectZone(float currentPointIndex) {
      TrackPath.Zone preset = null;
      int slowStart = GameSession.slowStartLength;
      // Hysteresis: a head below slowStartLength turns reversed on. When both tests hold in one
      // call, the clearing test below wins.
      if (this.engine.headPosition < slowStart) {
         this.reversed = true;
      }

      if (currentPointIndex > this.finalZone.endIndex || this.engine.tailPosition > slowStart) {
         this.reversed = false;
      }

      if (!this.reversed) {
         preset = this.zones[2];

         // The first of zones 0 to 3 whose end index is at or below the current index wins. If the
         // ends were 900, 700 and 500, index 750 would pick zone 1. Zone 3 ends at 0, so the
         // zones[2] default only survives for a negative index.
         for(int i = 0; i < this.zones.length - 1; ++i) {
            if (currentPointIndex >= this.zones[i].endIndex) {
               preset = this.zones[i];
               break;
            }
         }
      } else {
         preset = this.finalZone;
      }

      // playMusic runs once per activation because danger is never cleared here.
      if (this.engine.headPosition > this.zones[0].endIndex) {
         if (!GameScreen.instance.danger) {
            GameScreen.instance.danger = true;
            GameScreen.instance.playMusic();
         }

         // complete follows the danger condition on every call, while GameScreen's danger flag
         // stays set.
         if (!this.complete) {
            this.complete = true;
         }
      } else {
         this.complete = false;
      }

      return preset;
   }

   public int getPointCount() {
      return this.points.size();
   }

   public ArrayList<float[]> getPoints() {
      return this.points;
   }

   /**
    * Builds the gaps between cut segments. For segments [100,200] and [300,400] with 500 points,
    * it appends [0,100], [200,300] and [400,500]. With no segments, nothing is appended.
    */
   public ArrayList<int[]> computeRanges() {
      int pCount = this.getPointCount();

      for(int i = 0; i < segments.size(); ++i) {
         if (i == 0) {
            ranges.add(new int[]{0, segments.get(i)[0]});
            if (segments.size() == 1) {
               ranges.add(new int[]{segments.get(i)[1], pCount});
            }
         } else if (i >= 1) {
            if (segments.size() > 1) {
               ranges.add(new int[]{segments.get(i - 1)[1], segments.get(i)[0]});
            }
            if (i == segments.size() - 1) {
               ranges.add(new int[]{segments.get(i)[1], pCount});
            }
         }
      }

      return ranges;
   }

   /**
    * Only speeds are refreshed from Ball's current values; end indices and gravity keep their
    * constructed values.
    */
   public void resetZones() {
      this.zones[0].speed = Ball.fastSpeed;
      this.zones[1].speed = Ball.mediumSpeed;
      this.zones[2].speed = Ball.normalSpeed;
      this.zones[3].speed = 2.0F * Ball.normalSpeed;
      this.zones[4].speed = Ball.slowSpeed;
      this.finalZone.speed = Ball.slowSpeed;
   }

   static {
      // Derived from the same 36 that getLimit returns.
      stepCount = 36 / step;
      segments = new ArrayList();
      ranges = new ArrayList();
   }

   /**
    * The speed is public and mutable so resetZones can overwrite it in place; endIndex is the
    * point-index threshold used by selectZone.
    */
   public static class Zone {
      public float speed;
      public float gravity;
      public int endIndex;

      public Zone(float speed, float gravity, int endIndex) {
         this.speed = speed;
         this.gravity = gravity;
         this.endIndex = endIndex;
      }
   }
}
