// STAND-IN for the game service (the online leaderboard), which cannot be had here (README,
// "Stand-ins"). It keeps the submitted scores in memory.
package com.pribenia.services;

import android.util.Log;

import java.util.List;
import java.util.Vector;

public class GameService {
    /** Every submitted score, in order. */
    public final List<Integer> scores = new Vector<>();

    public void submitScore(int score) {
        Log.d("GameService", "score " + score);
        scores.add(score);
    }
}
