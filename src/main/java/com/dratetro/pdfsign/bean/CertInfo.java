/*
 * Plain holder for the fields of one certificate read from a signing device, each kept as a String
 * with a getter and setter and no validation or conversion.
 */
package com.dratetro.pdfsign.bean;

/**
 * 签名设备中的证书信息
 */
public class CertInfo {
	/** 容器名 */
	private String cerName;
	/** 证书序列号 */
	private String sn;
	/** 颁发者名称 */
	private String iuser;
	/** 证书起始时间 */
	private String begintime;
	/** 证书结束时间 */
	private String endtime;
	/** 纳税人名称 */
	private String username;
	/** 纳税人识别号 */
	private String sbh;
	/** 用户ID */
	private String userid;
	/** 主管机关代码 */
	private String taxcode;
	/** 税务机关名称 */
	private String taxname;

	public String getCerName() {
		return cerName;
	}

	public void setCerName(String cerName) {
		this.cerName = cerName;
	}

	/**
	 * The serial number stays a string, so its formatting is kept exactly as given.
	 */
	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIuser() {
		return iuser;
	}

	public void setIuser(String iuser) {
		this.iuser = iuser;
	}

	/**
	 * Validity times are kept in whatever text form the setter receives; nothing here parses or
	 * compares them.
	 */
	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSbh() {
		return sbh;
	}

	public void setSbh(String sbh) {
		this.sbh = sbh;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTaxcode() {
		return taxcode;
	}

	public void setTaxcode(String taxcode) {
		this.taxcode = taxcode;
	}

	public String getTaxname() {
		return taxname;
	}

	public void setTaxname(String taxname) {
		this.taxname = taxname;
	}
}
