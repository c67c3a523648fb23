package com.dratetro.pdfsign.bean;

/**
 * <p>
 * 标题: LocateModeLeftUp
 * </p>
 * <p>
 * 描述: 印章左上定位
 * </p>
 */
class LocateModeLeftUp extends LocateMode {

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
		return yPosition - imageHeight;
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
		return yPosition;
	}

}
