package com.dratetro.pdfsign.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * 文件工具类
 */
public class FileUtil {
	private static final Logger logger = Logger.getLogger(FileUtil.class);

	public static byte[] readBytesFromFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			logger.error("读取文件失败：" + path);
			return null;
		}
	}

	public static byte[] readFromFile(String path) {
		return readBytesFromFile(path);
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean writeBytesToFile(byte[] bytes, String path) {
		try {
			Files.write(new File(path).toPath(), bytes);
			return true;
		} catch (IOException e) {
			logger.error("写入文件失败：" + path);
			return false;
		}
	}

	public static boolean delFile(String path) {
		return new File(path).delete();
	}

	public static void copyFile(String from, String to) throws IOException {
		Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
