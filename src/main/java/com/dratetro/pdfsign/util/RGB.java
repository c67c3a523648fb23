package com.dratetro.pdfsign.util;

/**
 * 颜色值，可作为 Map 的键
 */
public class RGB {

	public static final RGB WHITE = new RGB(255, 255, 255);

	private final int r;
	private final int g;
	private final int b;

	public RGB(int rgb) {
		this((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	public RGB(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}

	public int toInteger() {
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RGB)) {
			return false;
		}
		RGB other = (RGB) obj;
		return r == other.r && g == other.g && b == other.b;
	}

	@Override
	public int hashCode() {
		return (r << 16) | (g << 8) | b;
	}
}
