package com.bravalix.marble.jungle;

import java.util.Random;

public class RandomUtil
{
  static Random r = new Random();
  
  // Returns a value from the smaller bound (inclusive) up to the larger bound (exclusive).
  public static final int randomRange(int min, int max)
  {
    if(min != max) {
      if(max > min) {
        int i = max;
        max = min;
        min = i;
      }
      // >>>1 clears the sign bit so the remainder is never negative. For (3, 7) this gives 3 + n %
      // 4, so 3 to 6.
      min = max + (r.nextInt()>>>1) % (min - max);
    }
    return min;
  }
}
