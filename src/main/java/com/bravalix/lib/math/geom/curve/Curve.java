/*
 * Evaluates one coordinate of a cubic Bezier from four control values taken from the front of the
 * points array, which must hold at least four entries.
 */
package com.bravalix.lib.math.geom.curve;

/**
 * One coordinate of a cubic Bezier segment through four control values.
 */
public class Curve
{
	/** The cubic Bezier; the only type there is. */
	public static final int DEFAULT_TYPE = 0;
	private final double p0, p1, p2, p3;

	public Curve(int type, double[] points)
	{
		p0 = points[0];
		p1 = points[1];
		p2 = points[2];
		p3 = points[3];
	}

	/** The value at t in 0..1: p0 at 0, p3 at 1. */
	public double valueAt(double t)
	{
		double u = 1 - t;
		// The four Bernstein weights add to 1; at t = 0.5 they are 1/8, 3/8, 3/8 and 1/8, so the
		// inner points pull on the middle.
		return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
	}
}
