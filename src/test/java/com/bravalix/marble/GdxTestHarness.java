/*
 * Starts one LWJGL3 application on first use and forwards its frames to whichever listener a test
 * has hosted. The harness itself stays the real ApplicationListener for the life of the JVM.
 * Anything that touches GL or Gdx state goes through call or run, which post to the GL thread and
 * block the test thread until the work is done. frames is read only through call, on the GL thread
 * that writes it.
 */
package com.bravalix.marble;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Test host: one LWJGL3 application (800x480 window, run under xvfb-run) per JVM, on a daemon
 * thread. Tests run code on its GL thread with call/run, host a listener (e.g. a JungleGame) whose
 * render then runs every frame, wait for frames, and post input through input(). Test classes
 * using it are named *GlTest (their own surefire run, apart from Robolectric).
 */
public final class GdxTestHarness implements ApplicationListener
{
	private static GdxTestHarness app;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile ApplicationListener guest;
	private long frames;

	/**
	 * synchronized so that parallel first calls start only one window. Later calls return at once.
	 */
	public static synchronized void start()
	{
		if (app != null) return;
		app = new GdxTestHarness();
		// The Lwjgl3Application constructor runs the render loop and does not return, so it gets a
		// thread of its own. The thread is a daemon so it never keeps the JVM alive after the
		// tests.
		Thread thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(800, 480);
			// 0 removes the frame cap, so frame waits pass as fast as the machine renders.
			config.setForegroundFPS(0);
			new Lwjgl3Application(app, config);
		}, "gdx-test");
		thread.setDaemon(true);
		thread.start();
		// Blocks until create runs on the GL thread, so Gdx.app is set before any call posts to
		// it.
		await(app.started);
	}

	/** Runs c on the GL thread and returns its result (its exception is rethrown). */
	public static <T> T call(Callable<T> c)
	{
		// start comes first because Gdx.app is null until the window exists.
		start();
		FutureTask<T> task = new FutureTask<T>(c);
		Gdx.app.postRunnable(task);
		try
		{
			// A task that does not finish within 30 s surfaces as a RuntimeException wrapping the
			// TimeoutException.
			return task.get(30, TimeUnit.SECONDS);
		}
		catch (java.util.concurrent.ExecutionException e)
		{
			// Unwraps the task's own failure, so an assertion error thrown on the GL thread fails
			// the test as itself.
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void run(Runnable r)
	{
		call(() -> {
			r.run();
			return null;
		});
	}

	/** Makes listener the application: create and resize now, render every frame after. */
	public static void host(ApplicationListener listener)
	{
		run(() -> {
			// Cleared first so no frame renders a half-set-up listener or the previous one. It is
			// set again only after create and resize.
			app.guest = null;
			listener.create();
			// Passes the window's current size, so the listener starts laid out for 800x480
			// without waiting for a real resize event.
			listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			app.guest = listener;
		});
	}

	/** Stops rendering the hosted listener and clears the input processor. */
	public static void unhost()
	{
		run(() -> {
			app.guest = null;
			Gdx.input.setInputProcessor(null);
		});
	}

	/** Waits until n more frames were rendered. */
	public static void frames(int n)
	{
		// Reads the count on the GL thread: at 120 frames with n of 5, it waits until 125. After
		// 30 s it returns without failing, so callers must check their own outcome.
		long until = call(() -> app.frames) + n;
		long end = System.currentTimeMillis() + 30000;
		while (call(() -> app.frames) < until && System.currentTimeMillis() < end)
			Thread.yield();
	}

	/** The input processor the hosted code set (call it inside run to stay on the GL thread). */
	public static InputProcessor input()
	{
		return Gdx.input.getInputProcessor();
	}

	private static void await(CountDownLatch latch)
	{
		try
		{
			if (!latch.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("no GL window (run under xvfb-run)");
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void create()
	{
		started.countDown();
	}

	@Override
	public void render()
	{
		// The count rises even with no guest, so frames() also works between hosted listeners.
		if (guest != null) guest.render();
		frames++;
	}

	@Override
	public void resize(int width, int height)
	{
		if (guest != null) guest.resize(width, height);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void dispose()
	{
	}
}
