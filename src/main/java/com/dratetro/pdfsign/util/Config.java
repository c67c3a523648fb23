/*
 * Provides fixed resolution constants and typed lookups of settings held by the GlobalConfig
 * singleton; every getter asks the singleton again on each call, so nothing is cached here. The
 * integer lookup turns a missing or empty value into 0, the boolean lookup passes "false" as the
 * default, and the float lookup hands the raw string straight to Float.valueOf.
 */
package com.dratetro.pdfsign.util;

/**
 * 读取配置项
 *
 */
public class Config {
	 
	 /**
     * PDF文件画在图片上的分辨率。
     */
    public final static int PDF_DPI_VALUE = 72; //72dpi
    
    /**
     * 生成图片的分辨率。
     */
    public final static int IMG_DPI_VALUE = 150;
    
    /**
     * 每英寸的毫米数
     */
    public final static float PIXEL_RATIO_VALUE = 25.4f;
    
    /**
	 * 默认编码
	 */
	private static String defaultCharSet = "UTF-8";
    
	/**
	 * 获取对应的参数值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
    public static String getValue (String key, String defaultValue) {
    	return GlobalConfig.getInstance().get(key, defaultValue);
    }
    
    public static String getValue (String key) {
    	return GlobalConfig.getInstance().get(key);
    }
    
    public static float getFloatValue (String key) {
    	// A missing key reaches Float.valueOf as null, which throws NullPointerException instead
    	// of yielding a default.
    	return Float.valueOf(GlobalConfig.getInstance().get(key));
    }
    
    
    public static int getIntValue (String key) {
    	String v = GlobalConfig.getInstance().get(key);
    	// For example an empty string becomes "0" and the method returns 0, while non-numeric text
    	// still throws NumberFormatException from parseInt.
    	if (v == null || v.length() == 0) {
    		v = "0";
    	}
    	return Integer.parseInt(v);
    }
    
    /**
     * 获取boolen值
     * true or false
     * @param key
     * @return
     */
    public static boolean getBooleanValue (String key) {
    	// Boolean.parseBoolean ignores case, so only "true" in any case yields true and text such
    	// as "yes" or "1" yields false.
    	return Boolean.parseBoolean(getValue(key,"false"));
    }

	public static String getDefaultCharSet() {
		return defaultCharSet;
	}
}
