package com.bravalix.marble.jungle.core;

/** Per-slot values of a level with legacy marks (LevelData primaryValues and secondaryValues). */
public class SlotConfig {
    public int secondary;
    public int primary;
}
