/*
 * Draws the texture region chosen by frameIndex, sized width by height, at the entity position
 * plus the given offset while the entity is active.
 */
package com.bravalix.marble.entity;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.batch.DrawContext;
import com.badlogic.gdx.graphics.Texture;

public class ImageEntity extends Entity {
   public Texture texture;
   public byte frameIndex;
   public String name;

   @Override
   public void dispose() {
      // The null check lets dispose run more than once without error.
      if (this.texture != null) {
         this.texture.dispose();
         this.texture = null;
      }

   }

   @Override
   public void draw(DrawContext batch, float offsetX, float offsetY) {
      if (this.isActive()) {
         TextRenderer.drawRegion(batch, this.texture, offsetX + this.x, offsetY + this.y, 0.0F, 0.0F, (float)this.width, (float)this.height, this.frameIndex);
      }

      // The debug line along getBottom is drawn even when the entity is inactive.
      if (AssetPaths.showDebug) {
         batch.setColor(-2013200640);
         batch.drawLine(this.x + offsetX, this.getBottom() + offsetY, this.x + offsetX + (float)this.width, this.getBottom() + offsetY);
      }

   }
}
