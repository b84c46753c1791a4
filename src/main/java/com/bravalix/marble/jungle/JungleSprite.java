/*
 * One-shot effect sprite: its numeric type picks an animation file, a start and an end frame, and
 * whether it is a UI sprite. draw plays the animation at x, y on each call, with additive blending
 * for most handled types. It sets finished once the animation's current frame equals endFrame, and
 * after that draw returns at once. Types 1 to 3 and 22 are UI sprites; type 17 uses the Towermod
 * file, and every other configured type except 22 uses the Bullet file.
 */
package com.bravalix.marble.jungle;

import com.badlogic.gdx.graphics.GL20;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.render.batch.DrawContext;

public class JungleSprite
{
  /**
   * Null for any type outside 1 to 22, since configure leaves it unset.
   */
  private FrameAnimation animation;
  private float         scaleX;
  private float         scaleY;
  /**
   * Passed to setAnimation on every draw, together with 1.
   */
  private int           startFrame;
  /**
   * Compared with animation.currentFrame rather than used as a range end; it can be smaller than
   * startFrame, as with type 6 (8 and 3).
   */
  private int           endFrame;
  private int           counter;
  public int            type;
  float                 x, y;
  /**
   * True only for types 1, 2, 3 and 22.
   */
  public boolean        ui;
  
  /**
   * Once true, draw does nothing more; no shown code clears it.
   */
  boolean finished;
  public JungleSprite(int type, float x, float y) {
    scaleX = 1;
    scaleY = 1;
    this.type = type;
    this.x = x;
    this.y = y;
    counter = 0;
    // configure runs once here; changing type later does not load a new animation.
    configure();
  }
  
  private void configure() {
    // Each case creates its own FrameAnimation, so two sprites of the same type hold separate
    // animation objects.
    switch (type) {
      case 1:
        ui = true;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"UIcontrol", true, true);
        startFrame = 1;
        endFrame = 7;
        break;
      case 2:
        ui = true;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"UIcontrol", true, true);
        startFrame = 0;
        endFrame = 6;
        break;
      case 3:
        ui = true;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"UIcontrol", true, true);
        startFrame = 2;
        endFrame = 9;
        break;
      case 4:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 3;
        endFrame = 4;
        break;
      case 5:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 5;
        endFrame = 5;
        break;
      case 6:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 8;
        endFrame = 3;
        break;
      case 7:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 10;
        endFrame = 3;
        break;
      case 8:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 12;
        endFrame = 2;
        break;
      case 9:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 13;
        endFrame = 3;
        break;
      case 10:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 14;
        endFrame = 5;
        break;
      case 11:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 17;
        endFrame = 4;
        break;
      case 12:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 18;
        endFrame = 0;
        break;
      case 13:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 19;
        endFrame = 2;
        break;
      case 14:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 21;
        endFrame = 4;
        break;
      case 15:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 22;
        endFrame = 10;
        break;
      case 16:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 15;
        endFrame = 5;
        break;
      case 17:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Towermod", true, true);
        startFrame = 13;
        endFrame = 3;
        break;
      case 18:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 1;
        endFrame = 16;
        break;
      case 19:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 23;
        endFrame = 4;
        break;
      case 20:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 24;
        endFrame = 5;
        break;

      case 21:
        ui = false;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"Bullet", true, true);
        startFrame = 25;
        endFrame = 11;
        break;
      case 22:
        ui = true;
        this.animation = new FrameAnimation(AssetPaths.animationPath+"UIlibao", true, true);
        startFrame = 1;
        endFrame = 19;
        break;
    }
  }
  
  /**
   * Types without a case below (3, 4, 5, 7, 8, 9, 12, 14, 19, 20) draw nothing and never become
   * finished.
   */
  public void draw(DrawContext dc) {
    if (finished) return;
    switch (type) {
      case 1:
      case 2:
      case 6:
      case 10:
      case 11:
      case 13:
      case 15:
      case 17:
      case 18:
      case 22:
        animation.setAnimation(startFrame, 1);
        // Additive is switched off right after the draw so sprites drawn later use normal
        // blending.
        dc.setAdditive(true);
        animation.draw(dc, x, y);
        dc.setAdditive(false);
        // For type 6, with endFrame 3, this ends the sprite on the first draw where the animation
        // shows frame 3.
        if (animation.currentFrame == endFrame) finished = true;
        break;
      case 16:
        // additive pass, then back to regular alpha blending
        dc.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        animation.setAnimation(startFrame, 1);
        dc.setAdditive(true);
        // Drawn at 0.3 alpha and scaled by scaleX, scaleY, which the constructor sets to 1; color
        // and scale are reset right after.
        dc.setColor(1,1,1, 0.3f);
        dc.setScale(scaleX, scaleY);
        animation.draw(dc, x, y);
        dc.setScale(1,1);
        dc.setColor(1,1,1,1);
        dc.setAdditive(false);
        // Leaving GL_ONE in place would make every later draw additive.
        dc.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (animation.currentFrame == endFrame) finished = true;
        break;
      case 21:
        // Type 21 is the only handled type drawn without additive blending.
        animation.setAnimation(startFrame, 1);
        animation.draw(dc, x, y);
        if (animation.currentFrame == endFrame) finished = true;
        break;
    }
  }
}
