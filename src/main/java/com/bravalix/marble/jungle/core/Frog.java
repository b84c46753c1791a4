package com.bravalix.marble.jungle.core;

import com.badlogic.gdx.math.Vector3;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.jungle.effect.RingEffect;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.PhysicsWorld;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The shooter: aims at the touch, shoots shots[0] (shots[1] is the next ball), swaps the two on a
 * tap; a type 1 frog travels back and forth between its stops.
 */
public class Frog
{
	public static float centerX, centerY;
	public static boolean railHorizontal, railVertical, showGuides;
	public static float guideX1, guideY1, guideX2, guideY2;
	/** Font and scale of the chain and combo texts (GameSession.addScore). */
	public static PhysicsWorld textFont;
	public static float textScale = 1;
	public static Effect comboEffect;
	public int aimMode, type, mode;
	public Ball[] shots = new Ball[3];
	/** Blaster sheet: 0 the frog, 3-14 path dots, 21 target, 22+ hit target. */
	public FrameAnimation sprites;
	public float touchX, touchY;
	private float angle = -90, speed = 60;
	private boolean started;
	private int nextStop;
	private final GameScreen screen;
	private final ArrayList<float[]> stops = new ArrayList<>();
	private final LinkedList<Ball> flying = new LinkedList<>();
	private final FrameAnimation ballSheet;

	public Frog(GameScreen screen, int type, float x, float y)
	{
		this.screen = screen;
		this.type = type;
		centerX = x;
		centerY = y;
		textFont = GameSettings.outlineFont;
		comboEffect = RingEffect.create(x, y);
		sprites = new FrameAnimation(AssetPaths.animationPath + "Blaster", true, true);
		ballSheet = new FrameAnimation(AssetPaths.animationPath + "Balls", true, true);
		for (int i = 0; i < shots.length; i++) shots[i] = new Ball(Ball.randomColor());
	}

	public void reset()
	{
		stops.clear();
		nextStop = 0;
	}

	public void addStop(float x, float y)
	{
		stops.add(new float[] {x, y});
		railHorizontal = stops.get(0)[0] != x;
		railVertical = stops.get(0)[1] != y;
	}

	public void setTargetX(float x)
	{
		addStop(x, centerY);
	}

	public void setTargetY(float y)
	{
		addStop(centerX, y);
	}

	public void start()
	{
		started = true;
	}

	public void update(float dt)
	{
		if (started && type == 1 && stops.size() > 1)
		{
			float[] stop = stops.get(nextStop);
			float d = GameUtils.pointDistance(centerX, centerY, stop[0], stop[1]);
			if (d <= speed * dt) nextStop = (nextStop + 1) % stops.size();
			else setPosition(centerX + (stop[0] - centerX) * speed * dt / d, centerY + (stop[1] - centerY) * speed * dt / d);
		}
		for (int i = flying.size() - 1; i >= 0; i--)
		{
			Ball b = flying.get(i);
			b.x += b.vx * dt;
			b.y += b.vy * dt;
			if (hit(b)) flying.remove(i);
			else if (b.x < -50 || b.y < -50 || b.x > GameSettings.width + 50 || b.y > GameSettings.height + 50)
			{
				flying.remove(i);
				GameSession.getInstance().resetChain();
			}
		}
	}

	/** Joins b to the first chain ball it touches. */
	private boolean hit(Ball b)
	{
		if (screen.engines == null) return false;
		for (RollEngine engine : screen.engines)
			for (int i = 0; i < engine.balls.size(); i++)
			{
				float[] p = engine.track.getPoint(engine.balls.get(i).position);
				if (GameUtils.pointDistance(b.x, b.y, p[0], p[1]) < TrackPath.getLimit() - 4)
				{
					engine.insert(b, i);
					return true;
				}
			}
		return false;
	}

	public void render(DrawContext dc)
	{
		sprites.frame(0).draw(dc, centerX, centerY, angle + 90, false, 1, 1);
		ballSheet.frame(shots[0].color + 1).draw(dc, centerX, centerY);
		ballSheet.frame(shots[1].color + 1).draw(dc, centerX, centerY, 0, false, 0.5f, 0.5f);
		for (Ball b : flying) ballSheet.frame(b.color + 1).draw(dc, b.x, b.y);
		if (!comboEffect.finished) comboEffect.render(dc, 0, 0);
	}

	public void aimAt(Vector3 v)
	{
		aimAt(v.x, v.y);
	}

	public void aimAt(float x, float y)
	{
		angle = GameUtils.angle(centerX, centerY, x, y);
	}

	public boolean canAimX(float x)
	{
		return true;
	}

	public boolean canAimY(float y)
	{
		return true;
	}

	public void cancelTap()
	{
	}

	public void swap()
	{
		Ball b = shots[0];
		shots[0] = shots[1];
		shots[1] = b;
		SoundEffectManager.play("changeball");
	}

	public void shoot()
	{
		Ball b = shots[0];
		System.arraycopy(shots, 1, shots, 0, shots.length - 1);
		shots[shots.length - 1] = new Ball(Ball.randomColor());
		b.x = centerX;
		b.y = centerY;
		b.vx = (float) Math.cos(Math.toRadians(angle)) * 600;
		b.vy = (float) Math.sin(Math.toRadians(angle)) * 600;
		flying.add(b);
		SoundEffectManager.play("shoot");
	}

	public void celebrate()
	{
		comboEffect.start();
	}

	public void debugSetBall(int kind)
	{
		shots[0].setKind(kind);
	}

	public void debugSetMode(int mode)
	{
		this.mode = mode;
	}

	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public float getX()
	{
		return centerX;
	}

	public float getY()
	{
		return centerY;
	}

	public void setPosition(float x, float y)
	{
		centerX = x;
		centerY = y;
	}

	/** Keeps the combo ring on the frog. */
	public void updateTransform()
	{
		comboEffect.x = centerX;
		comboEffect.y = centerY;
	}
}
