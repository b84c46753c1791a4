/*
 * A grid-walking character on a BoardMap. The moveUp, moveDown, moveLeft and moveRight methods,
 * called from handleInput or a behavior, add to the pending offsets pendX and pendY. move then
 * drains at most one speed step per axis each tick, checks collisions against the other roles
 * linked from level.roles, records a trail and refreshes the animation and cell. init must create
 * body before move, draw, setState or updateSize run, and level must be set for canMoveTo and
 * init. Task and emotion overlays are loaded lazily in draw and drawn above the body.
 */
package com.bravalix.marble.entity;

import com.badlogic.gdx.Gdx;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.anim.sprite.Shape;
import com.bravalix.marble.core.grid.Grid;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.core.world.entity.behavior.Behavior;
import com.bravalix.marble.core.world.entity.behavior.BehaviorFactory;
import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.Vector;

public class Role extends Entity {
   /**
    * Main animation, created by init and used directly by setState, playAnim, updateAnim, drawAt
    * and collidesWith.
    */
   public FrameAnimation body;
   public FrameAnimation taskAnim;
   public FrameAnimation emo;
   /**
    * Facing: the move methods use 0 for down, 1 for up, 2 for left and 3 for right. A value of 4
    * or more stops trySetState from changing it.
    */
   public int state;
   public BoardMap level;
   private boolean collidable;
   private boolean pixelCollide;
   public boolean alive;
   public boolean stopped;
   /**
    * Set by playAnim; while it is true, updateAnim runs the one-off animation to its end and
    * canChangeState returns false.
    */
   private boolean locked;
   public boolean completed;
   public int taskId;
   public int emoIndex;
   public boolean emoting;
   public int cellX;
   public int cellY;
   /**
    * True when the most recent updateCell moved the role into a different tile.
    */
   public boolean cellChanged;
   public Role leader;
   public boolean tracing;
   /**
    * Filled only while tracing, which setLeader turns on for the leader; setPosition resets it to
    * a single point.
    */
   public Vector trailX;
   public Vector trailY;
   public Grid grid;
   /**
    * Row is the state and column is step (0 idle, 1 moving); for example, a role facing left (2)
    * that is moving (1) shows animation 6.
    */
   private int[][] stepTable;
   public float baseSpeed;
   public int radius;
   public String label;
   public Behavior behavior;
   public int[] route;
   public int routeIndex;
   /**
    * Pixel offsets still to travel, signed by direction; they are added by the move methods and
    * drained by move.
    */
   public float pendX;
   public float pendY;
   /**
    * Direction from the last step on the dominant axis, reused as the facing when only a remainder
    * smaller than one step is left.
    */
   private int turnDir;
   /**
    * Index of body before playAnim, restored by resetBusy once the one-off animation ends.
    */
   private int savedAnim;
   protected float lastX;
   protected float lastY;
   public int defaultState;
   protected int maxStep;
   public float stepDist;
   protected int step;
   protected int moveStep;
   public Role prev;
   public Role next;
   private int edgeOffset;
   /** Body opacity, 0-255 (script opcode 53). */
   public int alpha = 255;

   public void setAlpha(int alpha) {
      this.alpha = alpha;
   }

   /**
    * Look-ahead distance for a move: positive for down and right, negative for up and left. With
    * the defaults it is 4 + 4 = 8, so a role checks the next tile once it is within 8 pixels of
    * that edge.
    */
   private float offsetFor(int dir) {
      switch(dir) {
      case 0:
         return this.stepDist + (float)this.edgeOffset;
      case 1:
         return -this.stepDist - (float)this.edgeOffset;
      case 2:
         return -this.stepDist - (float)this.edgeOffset;
      case 3:
         return this.stepDist + (float)this.edgeOffset;
      default:
         return 0.0F;
      }
   }

   private void resetBusy() {
      this.locked = false;
      this.body.setAnimation(this.savedAnim, -1);
   }

   private void resetPending() {
      this.pendX = 0.0F;
      this.pendY = 0.0F;
   }

   /**
    * stepDist is copied from baseSpeed here, so changing baseSpeed later does not change stepDist.
    */
   protected Role() {
      this.maxStep = 4;
      this.moveStep = 4;
      this.collidable = true;
      this.stopped = false;
      this.completed = false;
      this.baseSpeed = 4.0F;
      this.defaultState = 2;
      this.stepDist = this.baseSpeed;
      this.cellChanged = true;
      this.stepTable = new int[][]{{0, 4}, {1, 5}, {2, 6}, {3, 7}};
      this.edgeOffset = 4;
   }

   @Override
   public void dispose() {
      if (this.taskAnim != null) {
         this.taskAnim.dispose();
         this.taskAnim = null;
      }

      if (this.emo != null) {
         this.emo.dispose();
         this.emo = null;
      }

      if (this.body != null) {
         this.body.dispose();
         this.body = null;
      }

   }

   @Override
   public void setPosition(float x, float y) {
      // Also updates the cell and last position, and if a trail exists, reduces it to this one
      // point so a leader's followers do not trace an old path.
      super.setPosition(x, y);
      this.updateCell();
      if (this.trailX != null) {
         this.trailX.removeAllElements();
         this.trailY.removeAllElements();
         this.trailX.addElement(x);
         this.trailY.addElement(y);
      }

      this.setLast(x, y);
   }

   public void setState(int direction) {
      this.state = direction;
      // Unlike trySetState, this ignores locked and state limits and swaps the body animation at
      // once.
      this.body.setAnimation(this.state, -1);
   }

   /**
    * Saves the current index first so resetBusy can return to it.
    */
   public void playAnim(int animIndex, int playMode) {
      this.savedAnim = this.body.currentIndex;
      this.locked = true;
      this.body.setAnimation(animIndex, playMode);
   }

   /**
    * The first call only turns the role to face down; later calls queue movement. If the bottom
    * edge plus the look-ahead stays inside the current tile, the role moves freely; otherwise the
    * tile below must be enterable. If it is blocked and tryAdjust is set, the role slides one step
    * toward the free neighbouring column, chosen by which half of the tile x lies in. A role
    * exactly at the tile centre does not slide.
    */
   public void moveDown(BoardMap ctx, boolean tryAdjust) {
      if (this.state != 0) {
         this.trySetState(0);
      } else {
         int col = (int)this.x / BoardMap.tileSize;
         int row = (int)this.getBottom() / BoardMap.tileSize;
         int subX = (int)this.x % BoardMap.tileSize;
         int subY = (int)this.getBottom() % BoardMap.tileSize;
         if (row < ctx.rowCount()) {
            if ((float)subY + this.offsetFor(0) < (float)BoardMap.tileSize) {
               this.pendY += this.stepDist;
            } else if (ctx.canEnter(this, col, row + 1)) {
               this.pendY += this.stepDist;
            } else if (tryAdjust) {
               boolean slideLeft = subX < BoardMap.tileSize >> 1 && col > 0 && ctx.canEnter(this, col - 1, row + 1);
               boolean slideRight = subX > BoardMap.tileSize >> 1 && col < ctx.cols - 1;
               if (slideLeft) {
                  this.pendX -= this.stepDist;
               } else if (slideRight && ctx.canEnter(this, col + 1, row + 1)) {
                  this.pendX += this.stepDist;
               }
            }
         }
      }

   }

   public void drawLabel(DrawContext ctx) {
      // Draws the label horizontally centred on the screen width; null and empty labels are
      // skipped.
      if (AssetPaths.showLabels && this.label != null && !this.label.equals("")) {
         ctx.setColor(-1);
         TextRenderer.drawText(ctx, this.label, GameSettings.width >> 1, 5.0F + AssetPaths.labelOffsetY, 17, 0xffffff);
      }

   }

   @Override
   public final void draw(DrawContext ctx, float offsetX, float offsetY) {
      if (AssetPaths.showDebug) {
         ctx.setColor(-2013200640);
         ctx.drawRect(this.cellX * BoardMap.tileSize + offsetX - 2.0F, this.cellY * BoardMap.tileSize + offsetY - 2.0F, BoardMap.tileSize + 4, BoardMap.tileSize + 4);
         if (this.route != null) {
            ctx.setColor(-65536);

            // each route entry holds the column in the low 16 bits and the row in the high 16 bits
            for(int idx = 0; idx < this.route.length - 1; ++idx) {
               ctx.drawLine((this.route[idx] & 0xffff) * BoardMap.tileSize + (BoardMap.tileSize >> 1) + offsetX,
                       (this.route[idx] >>> 16) * BoardMap.tileSize + (BoardMap.tileSize >> 1) + offsetY,
                       (this.route[idx + 1] & 0xffff) * BoardMap.tileSize + (BoardMap.tileSize >> 1) + offsetX,
                       (this.route[idx + 1] >>> 16) * BoardMap.tileSize + (BoardMap.tileSize >> 1) + offsetY);
            }
         }
      }

      if (this.isActive()) {
         this.drawAt(ctx, offsetX, offsetY);
         if (this.taskId != 0) {
            if (this.taskAnim == null) {
               this.taskAnim = new FrameAnimation(AssetPaths.animationPath + "Task");
            }

            // taskId starts at 1 for the first animation, so taskId 1 shows animation 0.
            this.taskAnim.setAnimation(this.taskId - 1, -1);
            this.taskAnim.draw(ctx, this.x + offsetX, this.getBottom() + offsetY - (float)this.height);
         }

         if (this.emoting) {
            if (this.emo == null) {
               this.emo = new FrameAnimation(AssetPaths.animationPath + "Emo");
            }

            this.emo.setAnimation(this.emoIndex, 1);
            this.emo.draw(ctx, this.x + offsetX, this.getBottom() + offsetY - (float)this.height);
            // When the emotion finishes it is disposed, so the next setEmo loads it again.
            if (this.emo.isFinished()) {
               this.emoting = false;
               this.emo.dispose();
               this.emo = null;
            }
         }
      }

   }

   @Override
   public boolean overlaps(float otherX, float otherY, float otherW, float otherH) {
      return this.x + (float)(this.width >> 1) >= otherX && this.x - (float)(this.width >> 1) <= otherX + otherW && this.getBottom() - this.bottomPad >= otherY && this.getBottom() - this.bottomPad - (float)this.height <= otherY + otherH;
   }

   /**
    * Hook for subclasses: when it returns true, move skips all movement but still updates the
    * animation and cell.
    */
   protected boolean blockedBy(BoardMap ctx) {
      return false;
   }

   public boolean isNear(Role other) {
      return this.isFacing(other) && this.distanceTo(other) < AssetPaths.nearDistance;
   }

   /**
    * Tests whether other could enter any of the four tiles next to this role's cell; other's own
    * position is not checked.
    */
   public boolean isAdjacent(Role other, BoardMap ctx) {
      return ctx.canEnter(other, this.cellX - 1, this.cellY) || ctx.canEnter(other, this.cellX + 1, this.cellY) || ctx.canEnter(other, this.cellX, this.cellY - 1) || ctx.canEnter(other, this.cellX, this.cellY + 1);
   }

   protected void setLast(float lastX, float lastY) {
      this.lastX = lastX;
      this.lastY = lastY;
   }

   public void trySetState(int direction) {
      if (this.canChangeState()) {
         this.state = direction;
      }

   }

   /**
    * Runs the behavior only when no offset is pending, so each behavior decision is acted out in
    * full first. diffX and diffY are taken before any draining and decide the facing: a full
    * horizontal step overrides the vertical facing when diffX >= diffY. For example, pendX 8 and
    * pendY 4 at speed 4 move the role by 4 on each axis, set facing and turnDir to 3, and leave
    * pendX 4 and pendY 0.
    */
   public final void move(BoardMap ctx) {
      int order = -1;
      if (!this.blockedBy(ctx)) {
         if (this.isAligned() && this.behavior != null) {
            this.behavior.update(ctx);
         }

         float startX = this.x;
         float startY = this.y;
         float baseX = this.x;
         float baseY = this.y;
         float diffX = Math.abs(this.pendX);
         float diffY = Math.abs(this.pendY);
         float stepLength = this.getSpeed();
         int moveDir;
         boolean canStep;
         // Each tick consumes at most one speed step per axis from the pending offsets. For
         // example, pendY 10 at speed 4 moves 4 now and leaves 6.
         if (this.pendY >= stepLength) {
            baseY += stepLength;
            ctx.push(this, true);
            this.pendY -= stepLength;
            float diff = diffY - diffX;
            if (diff == 0.0F) {
               order = 0;
            } else if (!(diff < 0.0F)) {
               order = 1;
            }

            if (order >= 0) {
               this.turnDir = 0;
            }

            moveDir = 0;
            canStep = true;
         } else if (this.pendY <= -stepLength) {
            baseY -= stepLength;
            ctx.push(this, false);
            this.pendY += stepLength;
            float diff = diffY - diffX;
            if (diff == 0.0F) {
               // An upward step sets the facing to up only when the vertical offset is at least as
               // large as the horizontal one; otherwise the facing is set to 0.
               order = 0;
            } else if (!(diff < 0.0F)) {
               order = 1;
            }

            if (order >= 0) {
               this.turnDir = 1;
               moveDir = 1;
            } else {
               moveDir = 0;
            }

            canStep = true;
         } else if (this.pendY > 0.0F) {
            // A remainder smaller than one step is taken whole, and the facing falls back to
            // turnDir.
            baseY += this.pendY;
            this.pendY = 0.0F;
            moveDir = this.turnDir;
            canStep = true;
         } else if (this.pendY < 0.0F) {
            baseY += this.pendY;
            this.pendY = 0.0F;
            moveDir = this.turnDir;
            canStep = true;
         } else {
            // With nothing pending on Y, the facing stays as it is unless X changes it below.
            moveDir = this.state;
            canStep = false;
         }

         if (this.pendX >= stepLength) {
            baseX += stepLength;
            this.pendX -= stepLength;
            if (diffX >= diffY) {
               moveDir = 3;
               this.turnDir = 3;
            }

            canStep = true;
         } else if (this.pendX <= -stepLength) {
            baseX -= stepLength;
            this.pendX += stepLength;
            if (diffX >= diffY) {
               moveDir = 2;
               this.turnDir = 2;
            }

            canStep = true;
         } else if (this.pendX > 0.0F) {
            baseX += this.pendX;
            this.pendX = 0.0F;
            moveDir = this.turnDir;
            canStep = true;
         } else if (this.pendX < 0.0F) {
            baseX += this.pendX;
            this.pendX = 0.0F;
            moveDir = this.turnDir;
            canStep = true;
         }

         this.trySetState(moveDir);
         if (canStep) {
            // step 1 selects the walking column of stepTable; step 0 selects the idle one.
            this.step = 1;
            if (this.canMoveTo(startX, startY, baseX, baseY)) {
               this.x = baseX;
               this.y = baseY;
               if (this.tracing) {
                  this.trailX.addElement(baseX);
                  this.trailY.addElement(baseY);
                  // The trail is capped at tileSize / speed points; at speed 4 it covers about one
                  // tile of travel.
                  if ((float)this.trailX.size() > (float)BoardMap.tileSize / stepLength) {
                     this.trailX.removeElementAt(0);
                     this.trailY.removeElementAt(0);
                  }
               }

               // Any successful step by the role whose id matches GameSettings.playerRoleId sets
               // ctx.won.
               if (GameSettings.playerRoleId == this.roleId) {
                  ctx.won = true;
               }
            } else {
               // On a collision the role returns to where it started the tick, and the drained
               // pending amounts are not restored.
               this.x = startX;
               this.y = startY;
            }
         } else {
            this.step = 0;
         }
      }

      // These run even when blockedBy returns true, so the animation and cell stay current.
      this.updateAnim(ctx);
      this.updateCell();
   }

   /**
    * The first call only turns the role left. Leaving the tile (subX minus the look-ahead below 0)
    * needs the column to the left to be enterable, or with tryAdjust a vertical slide toward a
    * free diagonal. Movement inside the tile is allowed only when col is above 0.
    */
   public void moveLeft(BoardMap ctx, boolean tryAdjust) {
      if (this.state != 2) {
         this.trySetState(2);
      } else {
         int col = (int)this.x / BoardMap.tileSize;
         int row = (int)this.getBottom() / BoardMap.tileSize;
         int subX = (int)this.x % BoardMap.tileSize;
         int subY = (int)this.getBottom() % BoardMap.tileSize;
         if (col > -1) {
            if ((float)subX + this.offsetFor(2) < 0.0F) {
               if (ctx.canEnter(this, col - 1, row)) {
                  this.pendX -= this.stepDist;
               } else if (tryAdjust) {
                  boolean slideUp = subY < BoardMap.tileSize >> 1 && row > 0 && ctx.canEnter(this, col - 1, row - 1);
                  boolean slideDown = subY > BoardMap.tileSize >> 1 && row < ctx.rows - 1;
                  if (slideUp) {
                     this.pendY -= this.stepDist;
                  } else if (slideDown && ctx.canEnter(this, col - 1, row + 1)) {
                     this.pendY += this.stepDist;
                  }
               }
            } else if (col > 0) {
               this.pendX -= this.stepDist;
            }
         }
      }

   }

   public void drawAt(DrawContext ctx, float offsetX, float offsetY) {
      // Places alpha in the top byte over white: alpha 128 gives 0x80ffffff. The colour is reset
      // to opaque white so later draws are not tinted.
      ctx.setColor(this.alpha << 24 | 0xffffff);
      this.body.draw(ctx, this.x + offsetX, this.getBottom() + offsetY);
      ctx.setColor(-1);
   }

   /**
    * The new position is set before the scan so that other.collidesWith(this) sees it. Roles for
    * which canMove is false neither block nor are checked, and if this role cannot move, any
    * position is accepted. The scan uses level, not the board passed to move.
    */
   protected boolean canMoveTo(float lastX, float lastY, float newX, float newY) {
      this.x = newX;
      this.y = newY;
      Role other = this.level.roles.head;
      if (this.canMove()) {
         for(; other != null; other = other.next) {
            if (other.canMove() && !this.equals(other) && other.collidesWith(this)) {
               this.x = lastX;
               this.y = lastY;
               return false;
            }
         }
      }

      return true;
   }

   public boolean hasRoleAt(int col, int row) {
      return this.grid.at(this, col, row) != null;
   }

   /**
    * In pixel mode the current frame shapes are compared. Otherwise positions are compared in tile
    * units against this role's radius on each axis: with radius 1, roles half a tile apart on both
    * axes collide.
    */
   public boolean collidesWith(Role other) {
      if (this.pixelCollide) {
         Shape[] shapes = this.body.getCurrentFrame().getRegions();
         Shape[] otherShapes = other.body.getCurrentFrame().getRegions();
         return FrameAnimation.intersects(shapes, this.x, this.y, 0, otherShapes, other.x, other.y, 0);
      } else {
         float cmp = Math.abs(other.x / (float)BoardMap.tileSize - this.x / (float)BoardMap.tileSize) - (float)this.radius;
         if (cmp < 0.0F) {
            cmp = Math.abs(other.y / (float)BoardMap.tileSize - this.y / (float)BoardMap.tileSize) - (float)this.radius;
            return cmp < 0.0F;
         } else {
            return false;
         }
      }
   }

   public void clearRoute() {
      this.resetPending();
      this.route = null;
      this.routeIndex = 0;
   }

   public void setBehavior(int type) {
      // Clears pending offsets and the route so the new behavior starts aligned and can act on the
      // next move.
      this.clearRoute();
      this.behavior = BehaviorFactory.create(type, this);
   }

   protected void updateAnim(BoardMap ctx) {
      // While locked, the body advances its own frames; otherwise stepTable picks the idle or
      // walking animation for the current state.
      if (this.locked) {
         this.body.update();
         if (this.body.isFinished()) {
            this.resetBusy();
         }
      } else {
         this.body.setAnimation(this.stepTable[this.state][this.step], -1);
      }

   }

   /**
    * The first call only turns the role right. Moving past the right edge plus the look-ahead
    * needs the next column to be enterable, or with tryAdjust a vertical slide; movement inside
    * the tile is always allowed while col is below colCount.
    */
   public void moveRight(BoardMap ctx, boolean tryAdjust) {
      if (this.state != 3) {
         this.trySetState(3);
      } else {
         int col = (int)this.x / BoardMap.tileSize;
         int row = (int)this.getBottom() / BoardMap.tileSize;
         int subX = (int)this.x % BoardMap.tileSize;
         int subY = (int)this.getBottom() % BoardMap.tileSize;
         if (col < ctx.colCount()) {
            if ((float)subX + this.offsetFor(3) >= (float)BoardMap.tileSize) {
               if (ctx.canEnter(this, col + 1, row)) {
                  this.pendX += this.stepDist;
               } else if (tryAdjust) {
                  boolean slideUp = subY < BoardMap.tileSize >> 1 && row > 0 && ctx.canEnter(this, col + 1, row - 1);
                  boolean slideDown = subY > BoardMap.tileSize >> 1 && row < ctx.rows - 1;
                  if (slideUp) {
                     this.pendY -= this.stepDist;
                  } else if (slideDown && ctx.canEnter(this, col + 1, row + 1)) {
                     this.pendY += this.stepDist;
                  }
               }
            } else {
               this.pendX += this.stepDist;
            }
         }
      }

   }

   public boolean isFacing(Role other) {
      // Compares coordinates strictly along the facing axis only; a role level with this one on
      // that axis is not faced.
      switch(this.state) {
      case 0:
         if (other.y > this.y) {
            return true;
         }
         break;
      case 1:
         if (other.y < this.y) {
            return true;
         }
         break;
      case 2:
         if (other.x < this.x) {
            return true;
         }
         break;
      case 3:
         if (other.x > this.x) {
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   @Override
   public float getBottom() {
      return this.y + this.bottomPad;
   }

   /**
    * Euclidean distance in pixels, truncated toward zero.
    */
   public int distanceTo(Role other) {
      return (int)Math.sqrt((this.x - other.x) * (this.x - other.x) + (this.y - other.y) * (this.y - other.y));
   }

   public void setEmo(int emoIndex) {
      this.emoting = true;
      this.emoIndex = emoIndex;
   }

   /**
    * Mirrors moveDown upward, but a role in row 0 cannot move up at all, even inside its tile.
    */
   public void moveUp(BoardMap ctx, boolean tryAdjust) {
      if (this.state != 1) {
         this.trySetState(1);
      } else {
         int col = (int)this.x / BoardMap.tileSize;
         int row = (int)this.getBottom() / BoardMap.tileSize;
         int subX = (int)this.x % BoardMap.tileSize;
         int subY = (int)this.getBottom() % BoardMap.tileSize;
         if (row > 0) {
            if ((float)subY + this.offsetFor(1) >= 0.0F) {
               this.pendY -= this.stepDist;
            } else if (ctx.canEnter(this, col, row - 1)) {
               this.pendY -= this.stepDist;
            } else if (tryAdjust) {
               boolean slideLeft = subX < BoardMap.tileSize >> 1 && col > 0 && ctx.canEnter(this, col - 1, row - 1);
               boolean slideRight = subX > BoardMap.tileSize >> 1 && col < ctx.cols - 1;
               if (slideLeft) {
                  this.pendX -= this.stepDist;
               } else if (slideRight && ctx.canEnter(this, col + 1, row - 1)) {
                  this.pendX += this.stepDist;
               }
            }
         }
      }

   }

   /**
    * Makes this role follow leader.
    */
   public void setLeader(Role leader) {
      this.leader = leader;
      // The leader gets fresh trails and starts tracing. Passing null leaves any previous
      // leader still tracing.
      if (leader != null) {
         this.leader.trailX = new Vector();
         this.leader.trailY = new Vector();
         this.leader.tracing = true;
      }

   }

   public boolean canMove() {
      // movesEnabled is global, so clearing it stops collision checks for every role.
      return this.isActive() && this.collidable && AssetPaths.movesEnabled;
   }

   public boolean canChangeState() {
      return this.state < 4 && !this.locked;
   }

   public boolean isSpecial() {
      return false;
   }

   public int getState() {
      return this.state;
   }

   public int getDirection() {
      // Maps the facing to a different numbering: up gives 0, left 3, right 2, and down or any
      // other state 1.
      switch(this.state) {
      case 1:
         return 0;
      case 2:
         return 3;
      case 3:
         return 2;
      default:
         return 1;
      }
   }

   /**
    * move uses this as the step length, so subclasses can change the travel speed by overriding
    * it.
    */
   public float getSpeed() {
      return this.baseSpeed;
   }

   public boolean hasPathLeft() {
      return this.route != null && this.routeIndex < this.route.length;
   }

   /**
    * Does nothing unless roleId is at least 0; the label and animation file come from
    * GameSettings.roleDefs[roleId]. updateAnim needs state in the range 0 to 3 to index stepTable.
    */
   public void init() {
      if (this.roleId > -1) {
         this.label = GameSettings.roleDefs[this.roleId].label;
         if (this.body != null) {
            this.body.dispose();
            Gdx.app.debug("cat-engine", "============clear while init");
         }

         this.body = new FrameAnimation(AssetPaths.animationPath + GameSettings.roleDefs[this.roleId].file);
         Gdx.app.debug("cat-engine", "==================================================Role.init()");
         this.updateAnim(this.level);
         this.updateSize();
      }
   }

   public boolean isAlive() {
      return this.alive;
   }

   public boolean isAligned() {
      return this.pendX == 0.0F && this.pendY == 0.0F;
   }

   public void handleInput() {
      // Handles only one input per call, in the order up, down, left, right, then action; the
      // result of isSpecial is discarded.
      if (GameSettings.isUpPressed()) {
         this.moveUp(this.level, true);
      } else if (GameSettings.isDownPressed()) {
         this.moveDown(this.level, true);
      } else if (GameSettings.isLeftPressed()) {
         this.moveLeft(this.level, true);
      } else if (GameSettings.isRightPressed()) {
         this.moveRight(this.level, true);
      } else if (GameSettings.isActionPressed()) {
         this.isSpecial();
      }

   }

   public void restart() {
      this.init();
   }

   public void updateSize() {
      // Size comes from frame 0 of the body, not from the frame on screen.
      com.bravalix.marble.core.anim.sprite.Region size = this.body.frame(0).getBounds();
      this.width = (int)size.width;
      this.height = (int)size.height;
   }

   protected void updateCell() {
      // Uses y, while the move methods take their row from getBottom, so the two differ when
      // bottomPad spans a tile boundary.
      int gridX = (int)this.x / BoardMap.tileSize;
      int gridY = (int)this.y / BoardMap.tileSize;
      if (this.cellX == gridX && this.cellY == gridY) {
         this.cellChanged = false;
      } else {
         this.cellChanged = true;
         this.cellX = gridX;
         this.cellY = gridY;
      }

   }
}
