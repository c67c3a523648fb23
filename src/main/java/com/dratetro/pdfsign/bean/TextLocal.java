/*
 * Immutable result of a keyword search: start point on the baseline, horizontal extent from first
 * to last character, and page number.
 */
package com.dratetro.pdfsign.bean;

/**
 * 关键字在PDF页面上的位置
 */
public class TextLocal {
	/** 关键字起点X坐标 */
	private float x;
	/** 关键字基线Y坐标 */
	private float y;
	/** 关键字宽度 */
	private float length;
	/** 页码，从1开始 */
	private int pageNum;

	public TextLocal(float x, float y, float length, int pageNum) {
		this.x = x;
		this.y = y;
		this.length = length;
		this.pageNum = pageNum;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLength() {
		return length;
	}

	public int getPageNum() {
		return pageNum;
	}
}
