/*
 * Maps a seal location mode code from StaticParam to a LocateMode object, building a fresh
 * instance on every call.
 */
package com.dratetro.pdfsign.bean;

import com.dratetro.pdfsign.StaticParam;

class LocateModeFactory {

	/**
	 * <p>
	 * 标题: getLocateModeInstance
	 * </p>
	 * <p>
	 * 描述: 返回印章定位方式类
	 * </p>
	 * 
	 * @param locateModeType
	 *            印章定位方式类型
	 * @return LocateMode
	 */
	public static LocateMode getLocateModeInstance(int locateModeType) {
		LocateMode locateMode = null;
		switch (locateModeType) {
		case StaticParam.LOCATE_MODE_CERNTER:
			locateMode = new LocateModeCenter();
			break;
		 case StaticParam.LOCATE_MODE_LEFT_DOWN:
			 locateMode = new LocateModeLeftDown();
	         break;
		 case StaticParam.LOCATE_MODE_LEFT_CENTER:
			 locateMode = new LocateModeLeftCenter();
	         break;
		 case StaticParam.LOCATE_MODE_LEFT_UP:
			 locateMode = new LocateModeLeftUp();
	         break;
		// Any other code, such as 0 or 5, gets the centre mode, so the method never returns null.
		default:
			locateMode = new LocateModeCenter();
			break;
		}
		return locateMode;
	}
}
