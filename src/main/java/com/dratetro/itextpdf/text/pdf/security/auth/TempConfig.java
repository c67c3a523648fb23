/*
 * Keeps settings in a c.properties file in the working directory, read as GBK when the class first
 * loads and created empty if it is missing. getValue reads from the in-memory Properties, and each
 * setValue also rewrites the whole file through saveFile.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import com.dratetro.pdfsign.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class TempConfig {
	private static final Logger logger = Logger.getLogger(TempConfig.class);
	
	public static String USER_DIR = System.getProperty("user.dir");

	private static String fileName = USER_DIR + File.separator + "c.properties";
	private static Properties props = null;

	static {
		File file = new File(fileName);
		if (file.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				InputStreamReader fileReader = new InputStreamReader(is, "GBK");
				props = new Properties();
				props.load(fileReader);
				fileReader.close();
				is.close();
			} catch (Exception e) {
				// If reading fails, an empty Properties is used, so getValue returns "" instead of
				// failing.
				props = new Properties();
				e.printStackTrace();
			} finally {
				CommonUtil.close(is);
			}
		} else {
			props = new Properties();
			try {
				// Creates an empty file so a later saveFile has one to write to; failure is only
				// printed.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String PFX_PATH = "PFX_PATH";
	public static String PFX_PASSWORD = "PFX_PASSWORD";
	public static String XML_PATH = "XML_PATH";
	public static String LIC_PATH = "LIC_PATH";

	public static String getValue(String key) {
		// A missing key returns "" and never null.
		String value = props.getProperty(key, "");
		return value;
	}

	public static void setValue(String key, String value) {
		props.setProperty(key, value);
		saveFile();
	}

	public static void saveFile() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "GBK");
			Set keySet = props.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = props.getProperty(key);
				// The line is written raw, not through Properties.store, so Properties.load would
				// read a backslash back as an escape; "C:\a\b" is saved as "C:/a/b". The in-memory
				// value still has backslashes until the next load.
				value = value.replaceAll("\\\\", "/");
				writer.write(key + " = " + value + "\n");
			}
			writer.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.close(fos);
		}
	}

	/**
	 * Logs the PFX_PATH value twice; reading TempConfig runs the static block first.
	 */
	public static void main(String[] args) {
		logger.info(TempConfig.getValue(PFX_PATH));
		logger.info(TempConfig.getValue(TempConfig.PFX_PATH));
		
		String value = "E:\\公司文档\\1 - 当前工作\\S - SignOne\\一期\\1 - 授权体系设计\\授权加密程序\\License文件\\授权文件（试用，截止2015-10-01）.xml";
	}

}
