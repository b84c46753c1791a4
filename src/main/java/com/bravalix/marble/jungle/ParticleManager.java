package com.bravalix.marble.jungle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.render.batch.DrawContext;

public class ParticleManager
{
  public static ParticleEffectPool pool = null;
  public static ParticleEffectPool.PooledEffect spawned = null;
  public static ParticleEffect template = new ParticleEffect();
  public static Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<ParticleEffectPool.PooledEffect>();
  
  /**
   * Loads the template, builds a pool of one and starts exactly one effect. Calling it again
   * restarts with a fresh list.
   */
  public static void load()
  {
    template.load(Gdx.files.internal(AssetPaths.rootPath + "particle/end.p"), Gdx.files.internal(AssetPaths.rootPath + "particle/"));
    pool = new ParticleEffectPool(template, 1, 1);
    spawned = pool.obtain();
    activeEffects.clear();
    activeEffects.add(spawned);
  }
  
  public static void render(DrawContext dc, float x, float y)
  {
    dc.beginClip(0, 0, 800, 480);
    // Walks backwards so removeIndex does not skip the next effect. Every effect is moved to the
    // same x, y; y comes flipped (height - y) and the batch is y-down, so it is flipped back.
    for (int i = activeEffects.size - 1; i >= 0; i--)
    {
      ParticleEffectPool.PooledEffect effect = activeEffects.get(i);
      effect.setPosition(x, GameSettings.height - y);
      effect.draw(dc, Gdx.graphics.getDeltaTime());
      if (effect.isComplete())
      {
        // Returns the effect to the pool. Nothing is drawn after that until load runs again.
        effect.free();
        activeEffects.removeIndex(i);
      }
    }
    dc.endClip();
  }
}
