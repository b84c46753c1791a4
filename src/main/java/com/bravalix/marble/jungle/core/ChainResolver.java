package com.bravalix.marble.jungle.core;

import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameSession;

import java.util.LinkedList;

/**
 * Removes runs of three or more touching balls of one colour and scores them.
 */
public class ChainResolver
{
	/**
	 * Checks the run through balls[index]; comboLevel 0 for a shot ball, above 0 for a closing gap.
	 * Returns the number of balls removed.
	 */
	public int resolve(RollEngine engine, int index, int comboLevel)
	{
		LinkedList<Ball> balls = engine.balls;
		if (index < 0 || index >= balls.size()) return 0;
		int color = balls.get(index).color;
		int from = index, to = index;
		while (from > 0 && balls.get(from - 1).color == color && touching(balls, from - 1)) from--;
		while (to < balls.size() - 1 && balls.get(to + 1).color == color && touching(balls, to)) to++;
		int count = to - from + 1;
		if (count < 3) return 0;
		for (int i = to; i >= from; i--) balls.remove(i);
		GameSession.getInstance().addScore(count, comboLevel);
		if (comboLevel == 0) GameSession.getInstance().singleHits++;
		SoundEffectManager.play(comboLevel > 0 ? "combo" : "clearsame");
		return count;
	}

	/** Whether balls i and i + 1 touch. */
	static boolean touching(LinkedList<Ball> balls, int i)
	{
		return balls.get(i).position - balls.get(i + 1).position <= TrackPath.getLimit() + 1;
	}
}
