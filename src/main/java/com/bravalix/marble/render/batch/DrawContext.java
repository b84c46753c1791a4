/*
 * Wraps SpriteBatch as the one drawing surface: a y-down projection over the design size, a
 * transform built from the offset and zoom GameLoop pushes, and a 1x1 white texture used to draw
 * rectangles and lines. setOffsetAndScale must come before resetTransform, which is called after
 * begin each frame. beginClip and endClip map design rectangles to window pixels for the GL
 * scissor test. The static alignX and alignY turn the anchor bits into a box's top-left corner,
 * and the flip and frame-scale fields carry settings for the frames drawn next.
 */
package com.bravalix.marble.render.batch;

import java.nio.IntBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.render.canvas.GameFont;

/**
 * The batch every layer draws with. Coordinates are y-down in the stage's world size (origin top
 * left); resetTransform applies the offset and zoom GameLoop pushes with setOffsetAndScale.
 * Anchors are J2ME style: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32.
 */
public class DrawContext extends SpriteBatch
{
	/** Linear filtering for the textures, sheets and fonts loaded after it is set. */
	public static boolean smoothing;
	/** The font file JungleScreen's font is made from. */
	public static String defaultFontFile = AssetPaths.rootPath + "font/font.fnt";
	/** The font TextRenderer draws with (setFont). */
	public static GameFont font;

	/** Horizontal mirror and scale applied to the frames drawn next (setFlip, setScale). */
	public boolean flip;
	/**
	 * Frame scale set by setScale; 1 means unscaled.
	 */
	public float frameScaleX = 1, frameScaleY = 1;

	/**
	 * A white pixel; tinted by the batch colour and stretched, it fills any rectangle or line.
	 */
	private final Texture pixel;
	/**
	 * The design size; 800x480 until setViewportSize is called.
	 */
	private int viewWidth = 800, viewHeight = 480;
	/**
	 * The screen-pixel offset, y-up as GameLoop gives it; resetTransform converts it to design
	 * units.
	 */
	private int offsetX, offsetY;
	private float scaleX = 1, scaleY = 1;
	/**
	 * One matrix reused for both the projection and the transform in resetTransform.
	 */
	private final Matrix4 matrix = new Matrix4();
	private final Vector3 corner = new Vector3();
	/**
	 * Receives the GL viewport (x, y, width, height) that toWindow scales into.
	 */
	private final IntBuffer glViewport = BufferUtils.newIntBuffer(16);

	public DrawContext()
	{
		super();
		// A 1x1 RGBA pixmap filled opaque white.
		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor(1, 1, 1, 1);
		p.fill();
		pixel = new Texture(p);
		// Once the texture exists the pixmap is no longer needed.
		p.dispose();
	}

	public void setViewportSize(int w, int h)
	{
		viewWidth = w;
		viewHeight = h;
	}

	/** GameStage hands over its camera; the batch needs none: resetTransform projects with GameLoop's offset and zoom. */
	public void setCamera(OrthographicCamera camera)
	{
	}

	/** Screen-pixel offset of the design origin and the zoom, as GameLoop.updateCamera computes them. */
	public void setOffsetAndScale(int offX, int offY, float sx, float sy)
	{
		offsetX = offX;
		offsetY = offY;
		scaleX = sx;
		scaleY = sy;
	}

	/** y-down projection over the viewport size, then the pushed offset and zoom. */
	public void resetTransform()
	{
		// Top 0 and bottom viewHeight flip the axis, so y grows downward from the top-left.
		setProjectionMatrix(matrix.setToOrtho(0, viewWidth, viewHeight, 0, -1, 1));
		// A screen size of 0 or less means unknown, so the design size is used and the offsets
		// pass through unscaled.
		float sw = GameSettings.screenWidth > 0 ? GameSettings.screenWidth : viewWidth;
		float sh = GameSettings.screenHeight > 0 ? GameSettings.screenHeight : viewHeight;
		// The offsets are y-up screen pixels; turn them into design units and y-down.
		float ox = offsetX * viewWidth / sw;
		// Example: offsetY 40 on a 960-pixel-high screen with a 480 design height gives oy 20.
		float oy = offsetY * viewHeight / sh;
		// Keeps the zoomed content's bottom oy above the bottom edge: viewHeight 480, scaleY 0.5,
		// oy 20 gives a y-translate of 480 - 20 - 240 = 220, so content spans 220..460.
		setTransformMatrix(matrix.idt().translate(ox, viewHeight - oy - viewHeight * scaleY, 0).scale(scaleX, scaleY, 1));
	}

	/** Colour as 0xAARRGGBB (-1 is opaque white). */
	public void setColor(int argb)
	{
		// Alpha uses >>> so the sign bit is not smeared: 0x80FF0000 gives red 1, green 0, blue 0,
		// alpha 128/255 ≈ 0.5.
		setColor(((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
	}

	/** Fills a rectangle with the current colour. */
	public void fillRect(float x, float y, float w, float h)
	{
		// The pixel texture stretched to w x h in the current colour.
		draw(pixel, x, y, w, h);
	}

	public void drawRect(float x, float y, int w, int h)
	{
		// Four 1-pixel strips along the edges; the corners are drawn twice. With w 10 the right
		// strip sits at x + 9.
		fillRect(x, y, w, 1);
		fillRect(x, y + h - 1, w, 1);
		fillRect(x, y, 1, h);
		fillRect(x + w - 1, y, 1, h);
	}

	public void drawLine(float x1, float y1, float x2, float y2)
	{
		float dx = x2 - x1, dy = y2 - y1;
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		// A 1-pixel-high strip rotated about its left-middle point (origin 0, 0.5), so it stays
		// centred on the line; length is the distance between the points.
		draw(pixel, x1, y1 - 0.5f, 0, 0.5f, (float) Math.sqrt(dx * dx + dy * dy), 1, 1, 1, angle, 0, 0, 1, 1, false, false);
	}

	/** Draws only inside the rectangle until endClip; a second beginClip replaces the first. */
	public void beginClip(float x, float y, float w, float h)
	{
		// Flushes first so sprites queued before the clip are not cut by the new scissor.
		flush();
		// The viewport is read on every call, so the clip follows window resizes.
		Gdx.gl.glGetIntegerv(GL20.GL_VIEWPORT, glViewport);
		toWindow(x, y);
		float x1 = corner.x, y1 = corner.y;
		toWindow(x + w, y + h);
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// min and abs because y-down design corners land the other way up in y-up window pixels.
		Gdx.gl.glScissor(Math.round(Math.min(x1, corner.x)), Math.round(Math.min(y1, corner.y)),
				Math.round(Math.abs(corner.x - x1)), Math.round(Math.abs(corner.y - y1)));
	}

	public void endClip()
	{
		// Flushes while the scissor is still on, so sprites queued inside the clip stay clipped.
		flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	private void toWindow(float x, float y)
	{
		// Design point through the transform, then the projection, into normalised device
		// coordinates -1..1.
		corner.set(x, y, 0).mul(getTransformMatrix()).prj(getProjectionMatrix());
		// Device to window pixels: device x 0 in an 800-wide viewport at 0 gives 400.
		corner.x = glViewport.get(0) + (corner.x + 1) / 2 * glViewport.get(2);
		corner.y = glViewport.get(1) + (corner.y + 1) / 2 * glViewport.get(3);
	}

	/** Additive blending on, or back to normal alpha blending. */
	public void setAdditive(boolean additive)
	{
		// GL_ONE adds the source onto what is drawn; GL_ONE_MINUS_SRC_ALPHA is ordinary blending.
		setBlendFunction(GL20.GL_SRC_ALPHA, additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setFlip(boolean flip)
	{
		this.flip = flip;
	}

	public void setScale(float sx, float sy)
	{
		frameScaleX = sx;
		frameScaleY = sy;
	}

	/** Selects the font for the following TextRenderer calls. */
	public static void setFont(GameFont font)
	{
		DrawContext.font = font;
	}

	public void drawTexture(GameTexture texture, float x, float y, int anchor)
	{
		drawTexture(texture, x, y, texture.getWidth(), texture.getHeight(), anchor);
	}

	public void drawTexture(GameTexture texture, float x, float y, float w, float h, int anchor)
	{
		// Draws the whole texture, flipped vertically so its rows match the y-down projection.
		draw(texture, alignX(x, w, anchor), alignY(y, h, anchor), w, h, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
	}

	/** Left edge of a box of width w anchored at x. */
	public static float alignX(float x, float w, int anchor)
	{
		// HCENTER wins over RIGHT; LEFT or no horizontal bit leaves x unchanged. Anchor 17
		// (HCENTER|TOP), x 100, w 40 gives 80.
		return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
	}

	/** Top edge of a box of height h anchored at y. */
	public static float alignY(float y, float h, int anchor)
	{
		// VCENTER wins over BOTTOM; TOP or no vertical bit leaves y unchanged.
		return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
	}

	@Override
	public void dispose()
	{
		// The pixel texture is owned here, so it is freed with the batch.
		super.dispose();
		pixel.dispose();
	}
}
