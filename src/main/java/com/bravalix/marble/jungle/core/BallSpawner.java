package com.bravalix.marble.jungle.core;

import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.jungle.GameSession;

import java.util.LinkedList;

public class BallSpawner {
    public void spawnBalls(LinkedList<Ball> balls) {
        // An empty list rolls nothing and gets no bonus.
        if (!balls.isEmpty()) {
            GameUtils.random(1000);
            // Each of bonuses 1 to 5 gets its own roll. A bonus is applied when the roll beats
            // 1000 minus its bonusBallChances entry, so a larger entry makes it likelier.
            if (GameUtils.random(1000) > 1000 - GameSession.bonusBallChances[GameSession.getUpgradeLevel(1)]) {
                Ball.applyBonus(balls, 1);
            }

            if (GameUtils.random(1000) > 1000 - GameSession.bonusBallChances[GameSession.getUpgradeLevel(2)]) {
                Ball.applyBonus(balls, 2);
            }

            if (GameUtils.random(1000) > 1000 - GameSession.bonusBallChances[GameSession.getUpgradeLevel(3)]) {
                Ball.applyBonus(balls, 3);
            }

            if (GameUtils.random(1000) > 1000 - GameSession.bonusBallChances[GameSession.getUpgradeLevel(4)]) {
                Ball.applyBonus(balls, 4);
            }

            if (GameUtils.random(1000) > 1000 - GameSession.bonusBallChances[GameSession.getUpgradeLevel(5)]) {
                Ball.applyBonus(balls, 5);
            }
        }

    }
}
