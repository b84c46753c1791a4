package com.bravalix.marble.jungle.core;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.LinkedList;

/**
 * The chain on one track: balls roll in from the track's start, pushed from the tail at the zone
 * speed, until the level's ball limit has rolled in; a ball at the hole loses the level.
 */
public class RollEngine
{
	/** The group of the level in play; the props act on every engine through it. */
	public static Group controller = new Group();
	public TrackPath track;
	/** The chain, head (furthest along the track) first. */
	public LinkedList<Ball> balls = new LinkedList<>();
	public float headPosition, tailPosition;
	private final BallSpawner spawner;
	private final ChainResolver resolver;
	private final EngineParams params;
	private final FrameAnimation ballSheet;
	private int spawned, combo;
	private boolean failed;

	/** Shared by the engines of one level: the prop in effect and its remaining ticks. */
	public static class Group
	{
		float factor = 1;
		int ticks;

		public Group()
		{
			controller = this;
		}

		/** True while no prop is in effect. */
		public boolean isRunning()
		{
			return ticks == 0;
		}

		void start(float factor, int ticks, String sound)
		{
			this.factor = factor;
			this.ticks = ticks;
			SoundEffectManager.play(sound);
		}
	}

	public static class EngineParams
	{
		float speed = 1;
		int ballLimit = 50, colorCount = 4;

		public void setSpeed(float speed)
		{
			this.speed = speed;
		}

		public void setBallLimit(int limit)
		{
			ballLimit = limit;
		}

		public void setColorCount(int count)
		{
			colorCount = count;
		}
	}

	public RollEngine(TrackPath track, Frog frog, BallSpawner spawner, ChainResolver resolver, Group group, EngineParams params)
	{
		this.track = track;
		this.spawner = spawner;
		this.resolver = resolver;
		this.params = params;
		controller = group;
		Ball.colorCount = params.colorCount;
		ballSheet = new FrameAnimation(AssetPaths.animationPath + "Balls", true, true);
	}

	public static void rewind()
	{
		controller.start(-3, 60, "propback");
	}

	public static void freeze()
	{
		controller.start(0, 200, "proppause");
	}

	public static void slowDown()
	{
		controller.start(0.5f, 400, "propslow");
	}

	public static void speedUp()
	{
		controller.start(2, 400, "propfast");
	}

	/** One tick of dt seconds: spawn, push the tail segment, close gaps, check the hole. */
	public void update(float dt)
	{
		float spacing = TrackPath.getLimit();
		if (controller.ticks > 0 && --controller.ticks == 0) controller.factor = 1;
		if (spawned < params.ballLimit && (balls.isEmpty() || balls.getLast().position >= spacing))
		{
			LinkedList<Ball> fresh = new LinkedList<>();
			fresh.add(new Ball(Ball.randomColor()));
			spawner.spawnBalls(fresh);
			fresh.getFirst().position = balls.isEmpty() ? 0 : balls.getLast().position - spacing;
			balls.addAll(fresh);
			spawned++;
		}
		if (balls.isEmpty()) return;
		float step = track.selectZone(headPosition).speed * params.speed * controller.factor * dt;
		int k = balls.size() - 1;
		while (k > 0 && ChainResolver.touching(balls, k - 1)) k--;
		if (balls.getLast().position + step < 0) step = -balls.getLast().position;
		for (int j = k; j < balls.size(); j++) balls.get(j).position += step;
		// the tail segment reached the one ahead: push it, and a colour match there is a combo
		boolean closed = k > 0 && balls.get(k - 1).position - balls.get(k).position < spacing;
		for (int j = k - 1; j >= 0 && balls.get(j).position - balls.get(j + 1).position < spacing; j--)
			balls.get(j).position = balls.get(j + 1).position + spacing;
		if (closed && balls.get(k - 1).color == balls.get(k).color && resolver.resolve(this, k, combo + 1) > 0) combo++;
		if (balls.isEmpty()) return;
		headPosition = balls.getFirst().position;
		tailPosition = balls.getLast().position;
		if (headPosition >= track.points.size() - 2 && !failed)
		{
			failed = true;
			GameScreen.instance.onLevelFailed();
		}
	}

	/** Puts a shot ball in front of balls[index] and resolves the run it joins. */
	public void insert(Ball shot, int index)
	{
		shot.position = balls.get(index).position + TrackPath.getLimit();
		balls.add(index, shot);
		for (int j = index - 1; j >= 0 && balls.get(j).position - balls.get(j + 1).position < TrackPath.getLimit(); j--)
			balls.get(j).position = balls.get(j + 1).position + TrackPath.getLimit();
		combo = 0;
		SoundEffectManager.play("collision");
		if (resolver.resolve(this, index, 0) == 0) com.bravalix.marble.jungle.GameSession.getInstance().resetChain();
	}

	public void render(DrawContext dc)
	{
		for (Ball b : balls) drawBall(dc, b);
	}

	public void renderOverlay(DrawContext dc)
	{
	}

	/** Draws again the balls between the track points from and to, above the level's overlay. */
	public void renderMark(DrawContext dc, int from, int to)
	{
		for (Ball b : balls)
			if (b.position >= from && b.position < to) drawBall(dc, b);
	}

	private void drawBall(DrawContext dc, Ball b)
	{
		float[] p = track.getPoint(b.position);
		ballSheet.frame(b.color + 1).draw(dc, p[0], p[1]);
	}

	/** Percent of the level's balls not yet cleared. */
	public float getProgress()
	{
		return 100f * ((float) params.ballLimit - spawned + balls.size()) / params.ballLimit;
	}

	public void debugSpawn(int kind)
	{
		Ball b = new Ball(Ball.randomColor());
		b.kind = kind;
		b.position = balls.isEmpty() ? 0 : balls.getLast().position - TrackPath.getLimit();
		balls.addLast(b);
	}

	public void dispose()
	{
		balls.clear();
		ballSheet.dispose();
	}
}
