package com.dratetro.seal.draw;

import java.awt.image.BufferedImage;

/**
 * 印章绘制
 */
public abstract class SealDraw {

	/**
	 * 绘制印章图片
	 * @return 印章图片
	 */
	public abstract BufferedImage draw();
}
