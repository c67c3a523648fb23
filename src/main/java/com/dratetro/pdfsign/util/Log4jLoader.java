/*
 * Configures log4j from a log4j.properties file in the same directory as the jar that holds
 * IscProperties. It finds that file by replacing isc.jar in the jar's decoded path. Any failure is
 * logged and printed but never thrown to the caller.
 */
package com.dratetro.pdfsign.util;

import isc.property.IscProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Log4j配置文件加载类
 *
 */
public class Log4jLoader {
	private static Logger logger = Logger.getLogger(Log4jLoader.class);

	/**
	 * 加载Log4j配置文件
	 */
	public static void loadLog4j() {
		InputStream is = null;
		try {
			// URL-decoding turns escapes such as %20 back into spaces so that FileInputStream can
			// open the path on disk.
			String path = URLDecoder.decode(
					IscProperties.class.getProtectionDomain().getCodeSource().getLocation().getFile(),
					"UTF-8");
			path = path.replace("isc.jar", "log4j.properties");
			
			is = new FileInputStream(new File(path));
			PropertyConfigurator.configure(is);
			is.close();
			logger.info("成功加载日志配置文件");
		} catch (Exception e) {
			logger.error("加载日志配置文件失败");
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
