/*
 * Base for what a signature draws: a rectangle and 1-based page, plus an opacity that
 * addVisivleSignature overwrites with the appearance's current value.
 */
package com.dratetro.pdfsign.bean;

import com.itextpdf.text.Rectangle;

/**
 * 签章对象：在某页某位置显示的内容
 */
public abstract class SignBean {
	/** 在页面上的位置 */
	private Rectangle rectangle;
	/** 页码，从1开始 */
	private int page;
	/** 透明度 */
	private float opacity = 1.0F;

	protected SignBean(Rectangle rectangle, int page) {
		this.rectangle = rectangle;
		this.page = page;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public int getPage() {
		return page;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
}
