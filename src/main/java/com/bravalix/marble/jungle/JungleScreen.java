/*
 * Top-level screen of the game: it owns the shared font, the menu and game layers, and the startup
 * loading bar. onCreate builds both layers and shows the menu. render then draws the loading bar
 * until loadProgress reaches 100, and after that either a transition between layers or the current
 * layer alone. During loading, drawLoading drives gameScreen.loadStep on every fifth step and,
 * once progress stops at 99, fades the bar out over the menu.
 */
package com.bravalix.marble.jungle;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.ScreenLayer;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.GameFont;
import com.bravalix.marble.engine.GameLoop;

public class JungleScreen extends BaseScreen
{
  public static GameFont font;
  private boolean promoteShown;
  private FrameAnimation loadingAnimation;
  private float fadeAlpha;
  public Screen menuScreen;
  public GameScreen gameScreen;
  public static int MODE_ONE = 1;
  public static int MODE_ZERO = 0;
  public static int MODE_TWO = 2;
  public static JungleScreen instance;

  static
  {
    // Runs once when the class is loaded, before any instance exists.
    GameSettings.initialize();
  }

  /**
   * Each construction replaces the static font and instance.
   */
  public JungleScreen()
  {
    super();
    instance = this;
    JungleScreen.font = new GameFont(DrawContext.defaultFontFile);
    JungleScreen.font.setShadowOffset(0.0F, -16.0F);
    JungleScreen.font.setSpacing(-5);
  }

  public static final void drawShadowedText(DrawContext dc, String text, float x, float y, int style, int color1, int color2, GameFont font)
  {
    dc.setFont(font);
    // The color1 copy is drawn first, offset by 2 on both axes, so the color2 text drawn next
    // lands on top of it as a shadow.
    TextRenderer.drawText(dc, text, x + 2.0F, y + 2.0F, style, color1);
    TextRenderer.drawText(dc, text, x, y, style, color2);
  }

  public static final void drawText(DrawContext dc, String text, float x, float y, int style, int color, GameFont font)
  {
    dc.setFont(font);
    TextRenderer.drawText(dc, text, x, y, style, color);
  }

  public static final void drawPlainText(DrawContext dc, String text, float x, float y, int style, int color1, int color2, GameFont font)
  {
    dc.setFont(font);
    // Draws a single pass, in color2 only.
    TextRenderer.drawText(dc, text, x, y, style, color2);
  }

  @Override
  public void showLayer(ScreenLayer screen, int id, boolean tint, boolean cache, boolean initNow)
  {
    // The id argument is replaced by -1 on every call.
    super.showLayer(screen, -1, tint, cache, initNow);
    // The promote dialog appears at most once per screen, on the first plain Screen layer.
    // GameScreen layers never trigger it.
    // Marking the menu as well keeps its own request after the logo from asking a second time.
    if (!(screen instanceof GameScreen) && (screen instanceof Screen) && !promoteShown)
    {
      // menuScreen must already be assigned before the first showLayer call, as onCreate ensures.
      promoteShown = menuScreen.promoteShown = true;
      JungleGame.instance2.platform.showPromoteDialog();
    }
  }

  @Override
  public void drawLoading(DrawContext dc)
  {
    // While below 99, loadProgress climbs by one per call, and every fifth value runs one
    // gameScreen.loadStep and resets fadeAlpha to 1.
    if (loading)
    {
      if (loadProgress != 99)
      {
        if (loadProgress < 99) loadProgress += 1;
        if (loadingAnimation == null)
          loadingAnimation = new FrameAnimation(AssetPaths.animationPath + "UI_Loading", true, true);
        if ((loadProgress % 5) == 0)
        {
          gameScreen.loadStep();
          fadeAlpha = 1.0f;
        }
        menuScreen.menuAtlas.frame(33).drawFixed(dc);
        loadingAnimation.frame(0).drawFixed(dc);
        // Bar frames 1 to loadProgress/10 are drawn opaque and the next one fades in with the last
        // digit: at 37, frames 1 to 3 are opaque and frame 4 is drawn at alpha 0.7.
        for (int i = 0; i < (loadProgress / 10); i++)
          loadingAnimation.frame(i + 1).drawFixed(dc);
        dc.setColor(1, 1, 1, 0.1f * (loadProgress % 10));
        loadingAnimation.frame((loadProgress / 10) + 1).drawFixed(dc);
        dc.setColor(1, 1, 1, 1);
      }
      else
      {
        // fadeAlpha last reset to 1 at 95 and drops 0.02 per call, so after about 48 calls it
        // falls to 0.04 or below and loading ends with loadProgress at 100.
        if (fadeAlpha <= 0.04f)
        {
          loadProgress = 100;
          loading = false;
        }
        else
        {
          dc.setColor(0, 0, 0, fadeAlpha);
          dc.fillRect(-160, 0, 1280, 1440);
          dc.setColor(1, 1, 1, 1);
          fadeAlpha -= 0.02f;
          dc.setColor(1, 1, 1, fadeAlpha);
          menuScreen.menuAtlas.frame(33).drawFixed(dc);
          loadingAnimation.frame(0).drawFixed(dc);
          // Frame 11 is drawn in place of the partial bar while everything fades with fadeAlpha.
          loadingAnimation.frame(11).drawFixed(dc);
          dc.setColor(1, 1, 1, 1);
        }
      }
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    GameLoop.instance.setFollowCamera(false);
    // gameScreen must exist before drawLoading calls loadStep on it.
    menuScreen = new Screen(this);
    gameScreen = new GameScreen(this);
    showLayer(menuScreen, -1, true, true, false);
  }

  @Override
  public void render(DrawContext dc)
  {
    dc.setColor(0xff000000);
    dc.fillRect(0, 0, GameSettings.screenWidth, GameSettings.screenHeight);
    dc.setColor(-1);
    if (loadProgress < 100)
    {
      if (loadProgress == 99)
      {
        // At 99 the current layer is drawn first, so the fading loading screen reveals it
        // underneath.
        currentLayer.draw(dc, 0, 0);
      }
      drawLoading(dc);
    }
    else if (transitionFrames > 0)
    {
      beginTransition(dc);
      // Direction 2 swaps the two offsets when drawing the layer.
      if (transitionDirection == 2) currentLayer.draw(dc, offsetY, offsetX);
      else currentLayer.draw(dc, offsetX, offsetY);
      endTransition(dc);
    }
    else currentLayer.draw(dc, 0, 0);
  }

  @Override
  public void renderOverlay(DrawContext dc) {}
}
