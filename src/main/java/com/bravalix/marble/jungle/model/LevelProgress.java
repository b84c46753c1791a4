package com.bravalix.marble.jungle.model;

import com.bravalix.marble.jungle.GameSession;

/** The player's race progress in a multiplayer game: the energy, 0 to 100, the HUD bar shows. */
public class LevelProgress {
    public static void setEnergy(int energy) {
        GameSession.playerProgress = energy;
    }
}
