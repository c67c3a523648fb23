/*
 * Holds the numeric reply codes used with the signing server as strings, and maps each code to a
 * readable message for display or logging. getErrorMessage checks the codes one after another with
 * exact string equality and returns the matching message. For any code without a branch it returns
 * an empty string. The texts for codes 1, 2, 6 and 12 are identical to what SocketClient logs when
 * it produces or receives those codes.
 */
package com.dratetro.socket;

/**
 * Socket工具类，提供常见的参数处理方法
 *
 */
public class SocketMessageUtil {

	/**
	 * 服务器端返回编码：0
	 */
	public static final String SOCKET_MESSAGE_CODE_0 = "0";

	/**
	 * 服务器端返回编码：1，无法连接到服务器
	 */
	public static final String SOCKET_MESSAGE_CODE_1 = "1";
	
	/**
	 * 服务器端返回编码：2，无法找到印章图片
	 */
	public static final String SOCKET_MESSAGE_CODE_2 = "2";
	
	/**
	 * 服务器端返回编码：3，签章文件路径不存在
	 */
	public static final String SOCKET_MESSAGE_CODE_3 = "3";
	
	/**
	 * 服务器端返回编码：4，签章完成后文件的保存路径不存在
	 */
	public static final String SOCKET_MESSAGE_CODE_4 = "4";
	
	/**
	 * 服务器端返回编码：5，添加签章日志失败
	 */
	public static final String SOCKET_MESSAGE_CODE_5 = "5";
	
	/**
	 * 服务器端返回编码：6，签名服务后台程序异常
	 */
	public static final String SOCKET_MESSAGE_CODE_6 = "6";
	
	/**
	 * 服务器端返回编码：7，未匹配到关键字
	 */
	public static final String SOCKET_MESSAGE_CODE_7 = "7";
	
	/**
	 * 服务器端返回编码：8：关键字不能为空
	 */
	public static final String SOCKET_MESSAGE_CODE_8 = "8";
	
	/**
	 * 服务器端返回编码：9，签章缺少印章对象
	 */
	public static final String SOCKET_MESSAGE_CODE_9 = "9";
	
	/**
	 * 服务器端返回编码：10，指定签章的页码必须大于0
	 */
	public static final String SOCKET_MESSAGE_CODE_10 = "10";
	
	/**
	 * 服务器端返回编码：11，指定签章的页码超过了文档的最大页数
	 */
	public static final String SOCKET_MESSAGE_CODE_11 = "11";
	
	/**
	 * 服务器端返回编码：12，电子签章系统未授权,请先授权
	 */
	public static final String SOCKET_MESSAGE_CODE_12 = "12";
	
	/**
	 * 服务器端返回编码：13，验证签名失败，待验证文件路径不存在
	 */
	public static final String SOCKET_MESSAGE_CODE_13 = "13";
	
	/**
	 * 服务器端返回编码：14，数字签名验证失败
	 */
	public static final String SOCKET_MESSAGE_CODE_14 = "14";
	
	/**
	 * 服务器端返回编码：15，时间戳验证失败
	 */
	public static final String SOCKET_MESSAGE_CODE_15 = "15";
	
	/**
	 * 服务器端返回编码：16，时间戳与数字签名验证都失败
	 */
	public static final String SOCKET_MESSAGE_CODE_16 = "16";
	
	/**
	 * 服务器端返回编码：17
	 */
	public static final String SOCKET_MESSAGE_CODE_17 = "17";
	
	/**
	 * 服务器端返回编码：99，其他异常
	 */
	public static final String SOCKET_MESSAGE_CODE_99 = "99";
	
	
	/**
	 * 将服务器端返回的错误编号转换为具体的错误内容
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMessage(String errorCode) {
		// Each check calls equals on the constant, so a null errorCode matches nothing and simply
		// falls through to the empty string. Matching is exact, so "01" or " 1" does not count as
		// code 1.
		if (SocketMessageUtil.SOCKET_MESSAGE_CODE_1.equals(errorCode)) {
			return "无法连接到服务器，请检查网络配置是否正确";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_2.equals(errorCode)) {
			return "无法找到印章图片，请确认传递的纳税人识别号或纳税人名称以及识别码正确";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_3.equals(errorCode)) {
			return "签章文件路径不存在";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_4.equals(errorCode)) {
			return "签章完成后文件的保存路径不存在";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_5.equals(errorCode)) {
			return "添加签章日志失败";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_6.equals(errorCode)) {
			return "签名服务后台程序异常，无法进行签名";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_7.equals(errorCode)) {
			return "未匹配到关键字";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_8.equals(errorCode)) {
			return "关键字不能为空";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_9.equals(errorCode)) {
			return "签章缺少印章对象";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_10.equals(errorCode)) {
			return "指定签章的页码必须大于0";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_11.equals(errorCode)) {
			return "指定签章的页码超过了文档的最大页数";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_12.equals(errorCode)) {
			return "电子签章系统未授权,请先授权";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_13.equals(errorCode)) {
			return "验证签名失败，待验证文件路径不存在";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_14.equals(errorCode)) {
			return "数字签名验证失败";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_15.equals(errorCode)) {
			return "时间戳验证失败";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_16.equals(errorCode)) {
			return "时间戳与数字签名验证都失败";
		} else if (SocketMessageUtil.SOCKET_MESSAGE_CODE_99.equals(errorCode)) {
			return "其他异常";
		} else {
			// An empty result means the input is none of the handled codes; for example "0", "17",
			// "abc" and null all return "", so callers cannot tell them apart by the result alone.
			return "";
		}
	}
}
