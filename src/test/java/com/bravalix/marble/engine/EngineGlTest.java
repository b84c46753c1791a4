/*
 * Runs GameLoop, FrameAnimation, DrawContext, DesktopStateWriter and SoundEffectManager inside the
 * shared GdxTestHarness window and checks each against exact expected values. Work that needs GL
 * runs through GdxTestHarness.call or run, and most assertions run afterwards on the test thread.
 * Files go under target/gltest and into a gltest-save external directory.
 */
package com.bravalix.marble.engine;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ScreenUtils;
import com.bravalix.marble.GdxTestHarness;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.anim.sprite.Region;
import com.bravalix.marble.core.storage.DesktopStateWriter;
import com.bravalix.marble.core.storage.StateWriter;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.render.batch.DrawContext;

/** The engine in the LWJGL3 backend (run under xvfb-run). */
public class EngineGlTest
{
	/** Records what GameLoop hands on. */
	static class Probe extends GameLoop
	{
		/**
		 * The last coordinates each stage received, or null if it got none. keyUp and keyDown stay
		 * 0 until a key arrives.
		 */
		float[] press, drag, release, pointer;
		int keyUp, keyDown;

		public void onLoad() { }
		public void renderScene(DrawContext batch) { }
		public boolean onPress(float x, float y, int p) { press = new float[] { x, y }; return false; }
		public boolean onDrag(float x, float y, int p) { drag = new float[] { x, y }; return false; }
		public boolean onRelease(float x, float y, int p) { release = new float[] { x, y }; return false; }
		public void onTouchDown(float x, float y, int p) { pointer = new float[] { x, y }; }
		public void onKeyUp(int k) { keyUp = k; }
		public void onKeyDown(int k) { keyDown = k; }
	}

	@Test
	public void touchesReachBothStagesYDownAndKeysAreRemapped()
	{
		Probe probe = new Probe();
		GdxTestHarness.host(probe);
		// Input is fed straight to the processor the probe installed, on the GL thread, so no real
		// window events are needed.
		GdxTestHarness.run(() -> {
			GdxTestHarness.input().touchDown(100, 50, 0, 0);
			GdxTestHarness.input().touchDragged(120, 70, 0);
			// y 400 arrives as 400: coordinates keep the window's y-down origin, with no flip.
			GdxTestHarness.input().touchUp(130, 400, 0, 0);
			GdxTestHarness.input().keyUp(Keys.DEL);
			GdxTestHarness.input().keyDown(244);
		});
		GdxTestHarness.unhost();
		assertArrayEquals(new float[] { 100, 50 }, probe.press, 0.01f);
		assertArrayEquals(new float[] { 120, 70 }, probe.drag, 0.01f);
		assertArrayEquals(new float[] { 130, 400 }, probe.release, 0.01f);
		// The touchDown also reached the pointer stage, at the same point as the press.
		assertArrayEquals(new float[] { 100, 50 }, probe.pointer, 0.01f);
		// DEL reaches the game as BACK, and the key code sent to keyDown is expected to arrive as
		// MENU.
		assertEquals(Keys.BACK, probe.keyUp);
		assertEquals(Keys.MENU, probe.keyDown);
	}

	@Test
	public void aPinchHeldStillZoomsByItsRatioOnce()
	{
		Probe probe = new Probe();
		GdxTestHarness.host(probe);
		GdxTestHarness.run(() -> {
			probe.setFollowCamera(true);
			// The two fingers start 100 apart on one horizontal line.
			GdxTestHarness.input().touchDown(300, 240, 0, 0);
			GdxTestHarness.input().touchDown(400, 240, 1, 0);
		});
		for (int i = 0; i < 4; i++)
		{
			// The second finger moves to 450, 150 from the first, and the move is re-sent at the
			// same spot four times. The expected zoom of 1.5, rather than a multiple of it, shows
			// that a still pinch is applied only once.
			GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(450, 240, 1));
			GdxTestHarness.frames(5);
		}
		// 40 more frames pass before the read, so the value asserted is the settled one.
		GdxTestHarness.frames(40);
		// An orthographic camera magnifies as zoom shrinks, so the reciprocal is the
		// magnification: 150 / 100 = 1.5.
		float zoom = GdxTestHarness.call(() -> 1 / probe.viewCamera.zoom);
		GdxTestHarness.unhost();
		assertEquals("fingers 100 apart, then 150", 1.5f, zoom, 0.01f);
	}

	/** Writes a sheet: images A (20x10, origin 10,5) and B (4x4, origin 2,2), three frames, two animations. */
	private static void writeSheet(File bin, String png) throws IOException
	{
		// DataOutputStream writes the path with writeUTF and every short big-endian.
		bin.getParentFile().mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(png);
		short[] data = { 2, 0, 0, 20, 10, 10, 5, 21, 0, 4, 4, 2, 2,
				3, 1, 0, 0, 0, 2, 1, 2, 3, 4, 5, 6, 7, 8,
				1, 1, 10, -3, 0,
				2, 0, 0, 0, 1, 5, 5, 0,
				2, 3, 0, 1, 2, 2, 2, 1 };
		for (short s : data) out.writeShort(s);
		try (FileOutputStream f = new FileOutputStream(bin))
		{
			f.write(bytes.toByteArray());
		}
	}

	@Test
	public void sheetLoadsAsWrittenAndAnimationsPlayOnceOrLoop() throws IOException
	{
		// A blank 32x16 PNG is enough, since the test checks the data that was read, not pixels.
		new File("target/gltest/res").mkdirs();
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", new File("target/gltest/res/t.png").getAbsoluteFile());
		// The sheet names its image relative to its own folder, and the loader is given the
		// sheet's path without ".bin".
		writeSheet(new File("target/gltest/levels/lev.bin"), "../res/t.png");
		FrameAnimation fa = GdxTestHarness.call(() -> new FrameAnimation("target/gltest/levels/lev"));
		FrameAnimation.Image b = fa.data.images[1];
		assertEquals(4, b.width, 0);
		assertEquals(2, b.originX, 0);
		assertEquals(21, b.region.getRegionX());
		Region r = fa.frame(0).getRegions()[1];
		assertArrayEquals(new float[] { 5, 6, 7, 8 }, new float[] { r.x, r.y, r.width, r.height }, 0);
		Region bounds = fa.frame(2).getBounds();
		assertArrayEquals(new float[] { -10, -5, 20, 12 }, new float[] { bounds.x, bounds.y, bounds.width, bounds.height }, 0);
		// Animation 1's first frame is the same object as frame 2, not a copy.
		assertSame(fa.frame(2), fa.animation(1).frame(0));
		assertEquals(0, fa.frame(1).getRegions().length);

		// Animation 0 plays once: the frame advances 0, 1, 2 and then holds on 2.
		GdxTestHarness.run(() -> fa.setAnimation(0, 1));
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++)
		{
			GdxTestHarness.run(fa::update);
			seen[i] = fa.currentFrame;
		}
		assertArrayEquals(new int[] { 0, 1, 2, 2, 2 }, seen);
		assertTrue(fa.isFinished());
		// Setting the same finished animation again does not restart it.
		GdxTestHarness.run(() -> fa.setAnimation(0, 1));
		assertTrue("asking again keeps it", fa.isFinished());

		GdxTestHarness.run(() -> fa.setAnimation(1, -1));
		for (int i = 0; i < 4; i++)
		{
			// The looping animation is set again before every update to show that doing so does
			// not reset it: the frames still alternate 0, 1, 0, 1.
			GdxTestHarness.run(() -> {
				fa.setAnimation(1, -1);
				fa.update();
			});
			seen[i] = fa.currentFrame;
		}
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, new int[] { seen[0], seen[1], seen[2], seen[3] });
		assertSame(fa.frame(1), fa.getCurrentFrame());
		assertFalse(fa.isFinished());
		// Disposed on the GL thread, where its GL resources live.
		GdxTestHarness.run(fa::dispose);
	}

	@Test
	public void drawingIsYDownFilledAndClipped()
	{
		// Drawing and reading pixels happen in one call, before the frame is swapped, so the read
		// sees exactly what was drawn.
		byte[][] px = GdxTestHarness.call(() -> {
			DrawContext dc = new DrawContext();
			Gdx.gl.glViewport(0, 0, 800, 480);
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			dc.begin();
			dc.resetTransform();
			// Only the first byte, red, is checked per pixel, and -1 is 0xff as a signed byte.
			dc.setColor(0xffff0000);
			dc.fillRect(0, 0, 100, 50);
			dc.beginClip(200, 0, 50, 50);
			// The rectangle spans x 150 to 350, but the clip allows only 200 to 250, so x 160
			// stays black and x 220 turns red.
			dc.fillRect(150, 0, 200, 50);
			dc.endClip();
			dc.end();
			byte[][] at = { pixel(10, 10), pixel(10, 70), pixel(160, 10), pixel(220, 10) };
			dc.dispose();
			return at;
		});
		assertEquals(-1, px[0][0]);
		assertEquals("below the rectangle", 0, px[1][0]);
		assertEquals("outside the clip", 0, px[2][0]);
		assertEquals("inside the clip", -1, px[3][0]);
	}

	/** RGBA at design point x, y (y-down). */
	private static byte[] pixel(int x, int y)
	{
		// Frame buffer rows count from the bottom, so y is flipped: at height 480, y 10 reads row
		// 469.
		return ScreenUtils.getFrameBufferPixels(x, Gdx.graphics.getHeight() - 1 - y, 1, 1, false);
	}

	@Test
	public void stateWriterRoundTrips() throws IOException
	{
		// The expected bytes come from DataOutputStream, so the writer must use the same
		// big-endian layout: 4 + 4 + 1 + 1 + 1 = 11 bytes.
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(expected);
		out.writeInt(108);
		out.writeInt(-1);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.write(7);
		byte[][] read = GdxTestHarness.call(() -> {
			try
			{
				// load reports false for a save that does not exist.
				assertFalse(new DesktopStateWriter("gltest-save/", "none").load());
				StateWriter w = new DesktopStateWriter("gltest-save/", "state");
				w.writeInt(108);
				w.writeInt(-1);
				w.writeBoolean(true);
				w.writeBoolean(false);
				w.write(7);
				w.save();
				StateWriter r = new DesktopStateWriter("gltest-save/", "state");
				assertTrue(r.load());
				return new byte[][] { r.data() };
			}
			finally
			{
				// The save folder is deleted even when an assertion fails, so the next run starts
				// without it.
				Gdx.files.external("gltest-save").deleteDirectory();
			}
		});
		assertArrayEquals(expected.toByteArray(), read[0]);
	}

	@Test
	public void soundsPlayAndStopByName()
	{
		GdxTestHarness.run(() -> {
			SoundEffectManager.setExtension(".ogg");
			// Both names load from the sound folder as .ogg. Lengths of 60 s keep every started
			// instance counted as playing for the whole test.
			SoundEffectManager.load(new String[] { AssetPaths.soundPath + "button", AssetPaths.soundPath + "btn" });
			SoundEffectManager.setLengths(new long[] { 60000, 60000 });
			// Sound 0 may have two instances at once, and sound 1 must wait 60 s between plays.
			SoundEffectManager.setMaxInstances(0, 2);
			SoundEffectManager.minIntervals[1] = 60000;
		});
		boolean[] played = GdxTestHarness.call(() -> {
			boolean[] p = { SoundEffectManager.play("button"), SoundEffectManager.play("button"), SoundEffectManager.play("button"), false, false, false, false, true };
			SoundEffectManager.stop("button");
			p[3] = SoundEffectManager.play("button");
			p[4] = SoundEffectManager.play("btn");
			p[5] = SoundEffectManager.play("btn");
			p[6] = SoundEffectManager.play("nothing");
			SoundEffectManager.stopAll();
			// Switched back right after, because the setting is static and later tests expect
			// sound on.
			GameSettings.soundEnabled = false;
			p[7] = SoundEffectManager.play("button");
			GameSettings.soundEnabled = true;
			return p;
		});
		// two instances at most, stop frees them, the minimum interval, unknown names, sound off
		assertArrayEquals(new boolean[] { true, true, false, true, true, false, false, false }, played);
	}
}
