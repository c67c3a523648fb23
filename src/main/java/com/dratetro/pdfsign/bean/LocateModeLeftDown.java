package com.dratetro.pdfsign.bean;

/**
 * <p>
 * 标题: LocateModeLeftDown
 * </p>
 * <p>
 * 描述: 印章左下定位方式类
 * </p>
 */
class LocateModeLeftDown extends LocateMode {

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
		return yPosition;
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
		return yPosition + imageHeight;
	}

}
