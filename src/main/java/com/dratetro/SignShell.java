package com.dratetro;

import com.dratetro.itextpdf.text.pdf.security.auth.AuthValidater;
import com.dratetro.pdfsign.SealControl;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.GlobalConfig;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SignShell {
	
	protected static final Logger logger = Logger.getLogger(SignShell.class);
	
	protected SealControl sealControl = new SealControl();
    protected String pdfPath;
    protected String operLoginName;
    protected String sealCode; // 签章编号

    /**
     * 获取全局配置信息
     * @return 全局配置
     */
    public static GlobalConfig getGlobalConfig(){
    	return GlobalConfig.getInstance();
    }

    /**
     * PDF初始化, 适用有口令PDF
     * @param pdfPath PDF源文件
     * @param signedPdfPath PDF目标文件
     * @param pdfPassword PDF口令
     * @param isIncludeSign 是否包含原文档签名以及印章
     */
	public String init(String pdfPath, String signedPdfPath, byte[] pdfPassword, boolean isIncludeSign) {
        this.pdfPath = pdfPath;
		return sealControl.init(pdfPath, signedPdfPath, pdfPassword, isIncludeSign);
	}

    /**
     * PDF初始化, 适用无口令PDF
     * @param pdfPath PDF源文件
     * @param signedPdfPath PDF目标文件
     * @param isIncludeSign 是否包含原文档签名以及印章
     */
	public String init(String pdfPath, String signedPdfPath, boolean isIncludeSign) {
        this.pdfPath = pdfPath;
		return sealControl.init(pdfPath, signedPdfPath, null, isIncludeSign);
	}

    /**
     * PDF初始化, 适用无口令PDF
     * @param pdfInputStream PDF源文件
     * @param pdfOutputStream PDF目标文件
     * @param isIncludeSign 是否包含原文档签名以及印章
     */
    public String init(InputStream pdfInputStream, OutputStream pdfOutputStream, boolean isIncludeSign) {
        return sealControl.init(pdfInputStream, pdfOutputStream, null, isIncludeSign);
    }
	
	/**
	 * 关闭文件，销毁对象
	 */
	public void close() {
		sealControl.close();
	}
	
	/********************************************  指定签章位置  ***********************************************/
	/**
     * 签名：盖章
     *
     * @param sealImgBytes 印章文件内容
     * @param keyText    关键字
     * @param opacity    透明度
     * @return
     */
	public String addSeal(byte[] sealImgBytes, String keyText, float opacity) {
		return sealControl.addSeal(sealImgBytes, keyText, opacity);
	}
	
	/**
	 * 印章签名
	 * @param sealImgBytes 印章文件内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @param opacity 透明度
	 * @return
	 */
	public String addSeal(byte[] sealImgBytes, float xPosition, float yPosition, int pageNum, float opacity) {
		return sealControl.addSeal(sealImgBytes, xPosition, yPosition, pageNum, opacity);
	}
	
	/**
	 * 在关键字处添加文本
	 * @param text 文本内容
	 * @param keyText 关键字
	 * @return 是否成功
	 */
	public boolean addSealText(String text, String keyText) {
		return sealControl.addSealText(text, keyText);
	}
	
	/**
	 * 在关键字第index次出现处添加文本
	 * @param text 文本内容
	 * @param keyText 关键字
	 * @param index 第i次出现
	 * @return true:取得关键字坐标并放置文本<br/>
	 * false:没有取得关键字坐标
	 */
	public boolean addSealText(String text, String keyText, int index) {
		return sealControl.addSealText(text, keyText, index);
	}
	
	/**
	 * 在指定页的指定坐标处添加文本
	 * @param text 文本内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @return true:添加成功 false:添加失败
	 */
	public boolean addSealText(String text, int xPosition, int yPosition, int pageNum) {
		return sealControl.addSealText(text, xPosition, yPosition, pageNum);
	}
	
	
	/**生成骑缝章
	 * @param imgBytes 图片内容
	 * @param leftOrRight <br/>
	 * 0:骑左缝, 1:骑右缝
	 * @param yPosition Y坐标
	 * @param cutCount 切割数
	 * @return 是否成功
	 */
	public boolean addMuPageSealByImg(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
		return sealControl.addMuPageSealByImg(imgBytes, leftOrRight, yPosition, cutCount);
	}
	
	/**
	 * 生成骑缝章 
	 * @param imgBytes 图片内容
	 * @param leftOrRight <br/>
	 * 0:骑左缝, 1:骑右缝
	 * @param yPosition Y坐标
	 * @param cutCount 切割数
	 * @return 是否成功
	 */
	public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
		return sealControl.addMuPageSeal(imgBytes, leftOrRight, yPosition, cutCount);
	}
	
	/**
	 * 在PDF指定位置添加文本
	 * @param text 文本内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标 
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addText(String text, int xPosition, int yPosition, int pageNum) {
		return sealControl.addText(text, xPosition, yPosition, pageNum);
	}
	
	/**
	 * 在PDF文档的指定位置添加批注
	 * @param text 文本内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标 
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addAnnotation(String text, int xPosition, int yPosition, int pageNum) {
		return sealControl.addAnnotation(text, xPosition, yPosition, pageNum);
	}
	
	/**
	 * 在PDF文档的指定位置添加图片
	 * @param imgBytes 图片内容
	 * @param imgWidth 图片宽度
	 * @param imgHeight 图片高度
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, int xPosition, int yPosition, int pageNum) {
		return sealControl.addImage(imgBytes, imgWidth, imgHeight, xPosition, yPosition, pageNum);
	}
	/**
	 * 在PDF文档中加入图片， 图片根据关键字定位
	 * @param imgBytes 图片内容
	 * @param imgWidth 图片宽度
	 * @param imgHeight 图片高度
	 * @param keyWord 关键字	 
	 * @return 是否成功
	 * */
	public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, String keyWord) {
		return sealControl.addImage(imgBytes, imgWidth, imgHeight, keyWord);
	}
	
	/**
	 * 添加条码
	 * @param text 文本内容
	 * @param barcodeType 条码类型
	 * @param barcodeWidth 条码宽度
	 * @param barcodeHeight 条码高度
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addBarcode(String text, String barcodeType, int barcodeWidth, int barcodeHeight,
			int xPosition, int yPosition, int pageNum) {
		return sealControl.addBarcode(text, barcodeType, barcodeWidth, barcodeHeight, xPosition, yPosition, pageNum);
	}
	
	/**
	 * 添加水印
	 * @param imgBytes 图片内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum) {
		return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum, 1.05F);
	}

	/**
	 * 添加水印
	 * @param imgBytes 图片内容
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @param imgFactor 图片透明度
	 * @return 是否成功
	 * */
	public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum, float imgFactor) {
		return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum, imgFactor);
	}

	/**
	 * 在PDF所有页面中加水印
	 * @param imgBytes 水印图片内容
	 * @param xPosition 水平方向的偏移
	 * @param yPosition 垂直方向的偏移
	 * @param imgFactor 添加水印的透明度
	 * @return 是否成功
	 */
	public boolean addWaterMarkAllPage(byte[] imgBytes, int xPosition, int yPosition, float imgFactor) {
		return sealControl.addWaterMarkAllPage(imgBytes, xPosition, yPosition, imgFactor);
	}

	/**
	 * 添加水印
	 * @param imgPath 图片绝对路径
	 * @param xPosition 横坐标
	 * @param yPosition 纵坐标
	 * @param pageNum 页码
	 * @return 是否成功
	 * */
	public boolean addWaterMark(String imgPath, int xPosition, int yPosition, int pageNum) {
		  return sealControl.addWaterMark(FileUtil.readBytesFromFile(imgPath), xPosition, yPosition, pageNum, 1.05F);
	}
	
	public boolean addWaterMark(String imgPath, int xPosition, int yPosition, int pageNum, float imgFactor) {
		  byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
		  return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum, imgFactor);
	}
	
	public boolean addWaterMarkAllPage(String imgPath, int xPosition, int yPosition, float imgFactor) {
		  byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
		  return sealControl.addWaterMarkAllPage(imgBytes, xPosition, yPosition, imgFactor);
	}
	
	/**
	 * 验证签名
	 * @param pdfPath PDF全路径
	 * @return
	 */
	public boolean verifySign(String pdfPath) {
		return SealControl.verifySign(pdfPath);
	}
	
	/**
	 * 返回PDF总页数
	 * @return 页数
	 */
	public int getPageCount() {
		return sealControl.getPageCount();
	}
	
	/**
	 * 返回指定PDF的总页数
	 * @param pdfPath PDF全路径
	 * @return 页数
	 */
	public int getPageCount(String pdfPath) {
		return SealControl.getPageCount(pdfPath);
	}
	
	/**
	 * 获取签名数量
	 * @param pdfPath PDF全路径
	 * @return 签名数量
	 */
	public int getSignCount(String pdfPath) {
		return SealControl.getSignCount(pdfPath);
	}
	
	/**
     * 获取签名数量
     * @param is 输入流
     * @return 签名数量
     */
	public int getSignCount(InputStream is) {
		 return SealControl.getSignCount(is);
	}
	
	/**
	 * 根据密码对PDF加密
	 * @param pdfPath PDF源文件
	 * @param enPdfPath 加密后的PDF文件
	 * @param password pdf加密口令
	 * @return 是否成功
	 */
	public boolean encryPdf(String pdfPath, String enPdfPath, String password) {
		return sealControl.encryPdf(pdfPath, enPdfPath, password);
	}
	
	/**
	 * 设置定位方式，如果定位方式设置为关键字，定位错误则请尝试以下方式
	 * @param locateMode 定位规则<br/>
	 * 1 表示左下角<br/>
	 * 2 表示左上角<br/>
	 * 3 表示左下角右移半图<br/>
	 * 4 表示左下角左移半图<br/>
	 * 此方法必须在签章前调用才能生效
	 */
	public void setLocateMode(int locateMode) {
		  sealControl.setLocateMode(locateMode);
	}
	
	/**
	 * 设置
	 * 以盖章位置为坐标，设定的左偏移量(px)
	 * @param leftOffset 左偏移量
	 */
	public void setLeftOffset(int leftOffset) {
		sealControl.setLeftOffset(leftOffset);
	}
	
	/**
	 * 设置
	 * 以盖章位置为坐标，设定的向上偏移量(px)
	 * @param upOffset 向上移动量
	 */
	public void setUpOffset(int upOffset) {
		sealControl.setUpOffset(upOffset);
	}
	
	/**
	 * 加载授权信息
	 * @param path（授权文件路径）
	 */
	public static void loadLic(String path){
		if(!AuthValidater.validateAll("CLD-0001", "0")) {
			logger.info("验证失败，重新加载初始化文件："+path);
			AuthValidater.loadLicense(path);
		}
	}
	
	/**
	 *  设置日志记录的操作者和签章编号
	 * 签名前调用，可记录签名日志
	 * @param operLoginName 操作人
	 * @param sealCode 签章编号
	 */
	public void initLogInfo(String operLoginName, String sealCode) {
		this.operLoginName = operLoginName;
		this.sealCode = sealCode;
	}
}
