package com.dratetro.pdfsign.bean;

abstract class LocateMode {
    /**定位X坐标*/
	protected float xPosition;
	/**定位Y坐标*/
	protected float yPosition;
	/**图片宽度*/
	protected float imageWidth;
	/**图片高度*/
	protected float imageHeight;

	/**定位X坐标*/
	protected void setxPosition(float xPosition) {
		this.xPosition = xPosition;
	}

	/**定位Y坐标*/
	protected void setyPosition(float yPosition) {
		this.yPosition = yPosition;
	}

	/**图片宽度*/
	protected void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**图片高度*/
	protected void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * <p>标题: getLowerLeftX</p>
	 * <p>描述: 图章对象下角X坐标</p>
	 * @return float 图章对象下角X坐标
	 */
	abstract float getLowerLeftX();
	
	/**
	 * <p>标题: getLowerLeftY</p>
	 * <p>描述: 图章对象下角Y坐标</p>
	 * @return float 图章对象下角Y坐标
	 */
	abstract float getLowerLeftY();
	
	/**
	 * <p>标题: getUpperLeftX</p>
	 * <p>描述: 图章对象上角X坐标</p>
	 * @return float 图章对象上角X坐标
	 */
	abstract float getUpperLeftX();
	
	/**
	 * <p>标题: getUpperLeftY</p>
	 * <p>描述: 图章对象上角Y坐标</p>
	 * @return float 图章对象上角Y坐标
	 */
	abstract float getUpperLeftY();
	
}
