package com.dratetro.pdfsign.bean;

/**
 * <p>
 * 标题: LocateModeCenter
 * </p>
 * <p>
 * 描述: 印章中心定位
 * </p>
 */
class LocateModeCenter extends LocateMode {

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getLowerLeftX()
	 */
	@Override
	public float getLowerLeftX() {
		return xPosition - imageWidth/2;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getLowerLeftY()
	 */
	@Override
	public float getLowerLeftY() {
		return yPosition - imageHeight/2;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getUpperLeftX()
	 */
	@Override
	public float getUpperLeftX() {
		return xPosition + imageWidth  /2f;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getUpperLeftY()
	 */
	@Override
	public float getUpperLeftY() {
		return yPosition + imageHeight/2f;
	}

}
