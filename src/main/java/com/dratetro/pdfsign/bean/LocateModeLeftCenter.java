package com.dratetro.pdfsign.bean;

/**
 * <p>
 * 标题: LocateModeLeftCenter
 * </p>
 * <p>
 * 描述: 印章左侧定位
 * </p>
 */
class LocateModeLeftCenter extends LocateMode {

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getLowerLeftX()
	 */
	@Override
	float getLowerLeftX() {
		return xPosition;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getLowerLeftY()
	 */
	@Override
	float getLowerLeftY() {
		return yPosition - imageHeight/2;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getUpperLeftX()
	 */
	@Override
	float getUpperLeftX() {
		return xPosition + imageWidth;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.bean.LocateMode#getUpperLeftY()
	 */
	@Override
	float getUpperLeftY() {
		return yPosition + imageHeight/2;
	}

}
