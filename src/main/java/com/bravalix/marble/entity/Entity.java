/*
 * Base for drawable board objects: it holds a position, an integer size, an active flag that
 * starts true and a roleId that defaults to -1. Subclasses supply drawing and disposal and may
 * redefine getX, getBottom and overlaps.
 */
package com.bravalix.marble.entity;

import com.bravalix.marble.render.batch.DrawContext;

public abstract class Entity {
   private boolean active = true;
   public int roleId = -1;
   public float x;
   public float y;
   public int width;
   public int height;
   public float bottomPad;

   public abstract void dispose();

   public abstract void draw(DrawContext ctx, float offsetX, float offsetY);

   public void setPosition(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * The test is inclusive on every side, so boxes that only touch along an edge count as
    * overlapping.
    */
   public boolean overlaps(float otherX, float otherY, float otherW, float otherH) {
      return this.x + (float)this.width >= otherX && this.x <= otherX + otherW && this.y + (float)this.height >= otherY && this.y <= otherY + otherH;
   }

   public float getX() {
      return this.x;
   }

   public float getBottom() {
      return this.y + (float)this.height + this.bottomPad;
   }

   public boolean isActive() {
      return this.active;
   }
}
