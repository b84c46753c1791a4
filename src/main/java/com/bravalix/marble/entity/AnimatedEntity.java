/*
 * Draws a frame-based animation anchored at the entity's horizontal centre and bottom edge. load
 * builds the FrameAnimation and sizes the entity from frame 0 of the chosen animation, and draw
 * plays it on each call. While pending is set, draw first plays an intro animation in mode 1, then
 * moves on to animIndex. When the main animation finishes, the entity disposes it and deactivates
 * itself.
 */
package com.bravalix.marble.entity;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.render.batch.DrawContext;

public class AnimatedEntity extends Entity {
   public FrameAnimation animation;
   public boolean pending;
   public int animIndex;
   public String path;
   private int playMode;

   public AnimatedEntity() {
      this.playMode = -1;
   }

   public AnimatedEntity(String path, int index, int playMode) {
      this.playMode = playMode;
      this.load(path, index);
   }

   @Override
   public void dispose() {
      if (this.animation != null) {
         this.animation.dispose();
         this.animation = null;
      }

   }

   @Override
   public void draw(DrawContext batch, float offsetX, float offsetY) {
      if (this.isActive()) {
         if (!this.pending) {
            this.animation.setAnimation(this.animIndex, this.playMode);
            if (this.animation.isFinished()) {
               this.dispose();
               this.setActive(false);
            } else {
               this.animation.draw(batch, this.getX() + offsetX, this.y + offsetY + (float)this.height);
            }
         } else {
            // The intro is the animation at the same offset in the second half of the list: with 8
            // animations and animIndex 2 this plays index 6. Once it finishes, pending clears and
            // the next draw shows animIndex.
            this.animation.setAnimation((this.animation.getAnimationCount() >> 1) + this.animIndex, 1);
            if (this.animation.isFinished()) {
               this.pending = false;
            }

            this.animation.draw(batch, this.getX() + offsetX, this.y + offsetY + (float)this.height);
         }
      }

   }

   @Override
   public float getX() {
      // Returns the horizontal centre; for example, x 10 and width 30 give 25.
      return this.x + (float)(this.width >> 1);
   }

   public void load(String path, int animIndex) {
      // Stores the full prefixed path so reload can rebuild the same animation without calling
      // load again.
      this.path = AssetPaths.animationPath + path;
      this.animIndex = animIndex;
      if (this.animation != null) {
         this.dispose();
      }

      this.animation = new FrameAnimation(AssetPaths.animationPath + path);
      this.animation.setAnimation(animIndex, this.playMode);
      com.bravalix.marble.core.anim.sprite.Region size = this.animation.animation(animIndex).frame(0).getBounds();
      this.width = (int)size.width;
      this.height = (int)size.height;
   }

   public void reload() {
      if (this.animation != null) {
         this.dispose();
      }

      this.animation = new FrameAnimation(this.path);
   }
}
