package com.solvorio.games.tangram.geometry;

/**
 * The line a*x + b*y + c = 0.
 */
public class Line {
	public float a;
	public float b;
	public float c;

	public Line(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
