/*
 * Lets a tween engine read and write a Frog's values by tween type. Type 5 is the angle, type 6 is
 * the x, y position, and types 3 and 4 carry no values. The engine calls getValues for start
 * values and setValues with interpolated values on each step.
 */
package com.bravalix.marble.jungle.core;

import aurelienribon.tweenengine.TweenAccessor;

public class FrogTweenAccessor implements TweenAccessor<Frog> {

    @Override
    public int getValues(Frog target, int tweenType, float[] returnValues) {
        // Returns how many slots of returnValues were filled; types 3 and 4 report a count of 2
        // and 3 but write nothing.
        switch (tweenType) {
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                returnValues[0] = target.getAngle();
                return 1;
            case 6:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            default:
                // Unknown types fail the assertion when assertions are on; otherwise -1 is
                // returned.
                assert false;

                return -1;
        }
    }

    @Override
    public void setValues(Frog target, int tweenType, float[] newValues) {
        // Types 3 and 4 leave the target unchanged, and type 6 also refreshes the transform after
        // moving.
        switch (tweenType) {
            case 5:
                target.setAngle(newValues[0]);
                break;
            case 6:
                target.setPosition(newValues[0], newValues[1]);
                // The transform is rebuilt from the new position on every step. Control then falls
                // into the empty 3/4 case and breaks.
                target.updateTransform();
            case 3:
            case 4:
                break;
            default:
                assert false;
        }

    }
}
