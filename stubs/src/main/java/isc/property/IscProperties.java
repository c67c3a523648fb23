/*
 * Stand-in for the vendor's isc.property.IscProperties (from isc.jar): reads the device client's
 * settings from authclt.ini, the file beside isc.jar.
 */
package isc.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Properties;

public class IscProperties {

	/** The folder that holds isc.jar, where authclt.ini, the device keystore and cert/ lie. */
	public static File home() {
		try {
			String path = URLDecoder.decode(IscProperties.class.getProtectionDomain().getCodeSource().getLocation().getFile(), "UTF-8");
			return new File(path).getParentFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String iscGetProperty(String key) {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(new File(home(), "authclt.ini"))) {
			prop.load(in);
		} catch (Exception e) {
			return null;
		}
		String value = prop.getProperty(key);
		return value == null ? null : value.trim();
	}
}
