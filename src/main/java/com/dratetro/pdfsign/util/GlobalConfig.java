package com.dratetro.pdfsign.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 全局配置：classpath 中的 config.properties
 */
public class GlobalConfig {

	private static final GlobalConfig INSTANCE = new GlobalConfig();

	private final Properties props = new Properties();

	private GlobalConfig() {
		try (InputStream in = GlobalConfig.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				props.load(new InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("读取配置文件 config.properties 失败", e);
		}
	}

	public static GlobalConfig getInstance() {
		return INSTANCE;
	}

	public String get(String key) {
		String value = props.getProperty(key);
		return value == null ? null : value.trim();
	}

	public String get(String key, String defaultValue) {
		String value = get(key);
		return value == null || value.length() == 0 ? defaultValue : value;
	}
}
