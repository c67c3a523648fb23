/*
 * Sends a request to one of several configured socket servers and returns either the raw reply
 * bytes or a short numeric error code. A static initializer loads the host list and port from
 * authclt.ini, whose path comes from swapping "isc.jar" for that name in the code-source path of
 * IscProperties. getCurrentNum rotates through the hosts round-robin, and run builds a
 * "type=content[=pwd]=sealType" message, sends it and reads until the server closes.
 * queryByteFromImage AES-decrypts successful replies, while sendLogInfo reads the reply as a
 * boolean.
 */
package com.dratetro.socket;

import com.dratetro.itextpdf.text.pdf.security.auth.AES;

import isc.property.IscProperties;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * socket客户端
 *
 */
public class SocketClient {

	// 日志记录器
	private final static Logger logger = Logger.getLogger(SocketClient.class);

	/**
	 * socket服务器端编码方式
	 */
	public static String SERVER_ENCODING_FORMAT = "UTF-8";

	/**
	 * socket服务器端IP
	 */
	private static String[] socketHostIPs;

	/**
	 * socket服务器端端口
	 */
	private static String socketPort;

	static {
		try {
			int maxSockets;
			String path = URLDecoder.decode(
					IscProperties.class.getProtectionDomain().getCodeSource().getLocation().getFile(),
					"UTF-8");
			path = path.replace("isc.jar", "authclt.ini");
			Properties prop = new Properties();
			InputStream in = new FileInputStream(path);
			prop.load(in);
			in.close();
			maxSockets = Integer.parseInt(prop.get("maxSockets").toString());
			List<String> socketHostIPList = new ArrayList<String>();
			// Reads keys socket_hostip1 through socket_hostipN, where N is maxSockets, and skips
			// missing keys, so the array can be shorter than maxSockets: maxSockets=3 with only
			// keys 1 and 3 gives two hosts.
			for(int j=1;j< maxSockets+1;j++){
				String hostIp = (String) prop.get("socket_hostip"+j);
				if (hostIp!=null) 
					socketHostIPList.add(hostIp);
			}
			socketHostIPs = socketHostIPList.toArray(new String[socketHostIPList.size()]);
			socketPort =(String) prop.get("socket_port");
		} catch (Exception e) {
			// On any failure the exception is only printed, so fields not yet assigned stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current index, then advances it and wraps to 0 at the host count; being
	 * synchronized, concurrent callers each get their own slot. With three hosts, successive calls
	 * give 0, 1, 2, 0.
	 */
	private static synchronized int getCurrentNum() {
		int num = currentNum++;
		if(currentNum>=socketHostIPs.length){
			currentNum=0;
		}
		return num;
	}
	
	/**
	 * 服务器IP编号，供负载均衡调用使用
	 */
	private static int currentNum = 0;
	
	/**
	 * 向服务器端发送数据
	 * 
	 * @param type             请求类型 1：查询印章图片字节流 2:记录签章日志
	 * @param content          参数内容，如印章图片查询内容为识别码、名称、纳税人代码等，印章的加密字符串
	 * @param pwd			   识别密码
	 * @param sealType         印章类型
	 * @return 服务器返回的字节流或错误编码
	 *         
	 */
	public byte[] run(int type, String content, String pwd, String sealType) {

		OutputStream os = null;
		InputStream is = null;
		try {

			StringBuffer sendmsg = new StringBuffer(Integer.toString(type));
			sendmsg.append("=");
			sendmsg.append(content);
			// An empty pwd drops its field, so a log request reads "2=loginfo=-1" while an image
			// query reads "1=name=pwd=sealType".
			if(!"".equals(pwd)){
				sendmsg.append("=");
				sendmsg.append(pwd);
			}
			sendmsg.append("=");
			sendmsg.append(sealType);
			
			content = sendmsg.toString();
			
			int arrLength = socketHostIPs.length;
			int num = getCurrentNum();
			String service_ip = socketHostIPs[num % arrLength];
			Socket client = new Socket(service_ip, Integer.parseInt(socketPort));

			client.isConnected();

			os = client.getOutputStream();// 提供输出流
			os.write(content.getBytes(SERVER_ENCODING_FORMAT));
			os.flush();
			// Half-closing the output marks the end of the request for the server; the loop below
			// then reads until the server closes its side.
			client.shutdownOutput();
			is = client.getInputStream();
			byte[] buf = new byte[1024 * 8];
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			// 读取数据
			int rc = 0;
			// Takes at most 100 bytes per read into the 8 KB buffer, appending each chunk until
			// read returns -1.
			while ((rc = is.read(buf, 0, 100)) > 0) {
				swapStream.write(buf, 0, rc);
			}
			byte[] received = swapStream.toByteArray();
			client.shutdownInput();
			// Decodes with the platform default charset only to compare against the server codes
			// 2, 6 and 12, each of which is logged and returned as fresh bytes.
			String result = new String(received);
			if ("2".equals(result)) {
				logger.error("无法找到印章图片，请确认传递的纳税人识别号或纳税人名称以及识别码正确");
				return "2".getBytes();
			}
			if ("6".equals(result)) {
				logger.error("签名服务后台程序异常，无法进行签名");
				return "6".getBytes();
			}
			if("12".equals(result)){
				logger.error("电子签章系统未授权,请先授权");
				return "12".getBytes();
			}
			return received;
		} catch (ConnectException ee) {
			logger.error("无法连接到服务器，请检查网络配置是否正确");
			return "1".getBytes();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return "3".getBytes();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过识别码、名称、或纳税人代码获取对应的印章图片字节流
	 * 
	 * @param username
	 *            识别码、名称、纳税人代码
	 * @return 印章图片字节流
	 */
	public static byte[] queryByteFromImage(String username, String pwd) throws Exception {
		SocketClient client = new SocketClient();
		byte[] returnByte = client.run(1, username, pwd, "-99");
		// 印章查询异常
		if (returnByte.length <= 2) {
			return returnByte;
		}

		return AES.decrypt(returnByte);
	}
	
	/**
	 * 通过识别码、名称、或纳税人代码、印章类型获取对应的印章图片字节流
	 * 
	 * @param username
	 *            识别码、名称、纳税人代码
	 * @param sealType
	 * 			  印章类型
	 * @return 印章图片字节流
	 */
	public static byte[] queryByteFromImage(String username, String pwd, String sealType) throws Exception {
		SocketClient client = new SocketClient();
		byte[] returnByte = client.run(1, username, pwd, sealType);
		// 印章查询异常
		if (returnByte.length <= 2) {
			return returnByte;
		}

		return AES.decrypt(returnByte);
	}

	/**
	 * 生成签章日志
	 * @return
	 * @throws Exception 
	 */
	public static boolean sendLogInfo(String loginfo) throws Exception{
		
		SocketClient client = new SocketClient();
		
		byte[] result = client.run(2, loginfo, "" ,"-1");
		// parseBoolean yields true only for a reply reading "true", ignoring case, so every error
		// code yields false.
		return Boolean.parseBoolean(new String(result));
	}
}
