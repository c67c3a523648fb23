package com.dratetro.pdfsign.bean;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.dratetro.pdfsign.StaticParam;
import com.dratetro.pdfsign.util.Config;

import java.math.BigDecimal;

/**
 * <p>标题: SealPosition</p>
 * <p>描述: 定位对象</p>
 */
public class SealPosition {
    /**定位方式*/
	private int locateMode = StaticParam.LOCATE_MODE_CERNTER;
	/**定位方式类*/
	private LocateMode locateModeClass = new LocateModeCenter();
	/**定位X坐标*/
	private float xPosition;
	/**定位Y坐标*/
	private float yPosition;
	/**图片宽度*/
	private float imageWidth;
	/**图片高度*/
	private float imageHeight;
	/**横向偏移量*/
	private float leftOffset;
	/**纵向偏移量*/
	private float upOffset;
	
	/**
	 * 缩放因子
	 */
	private float scalingFactor = 2;

	/**
	 * <p>标题: setLocateMode</p>
	 * <p>描述: 定位方式</p>
	 * @param locateMode 定位方式<br/>{@link StaticParam#LOCATE_MODE_CERNTER}：印章居中<br/>{@link StaticParam#LOCATE_MODE_LEFT_DOWN}：印章在左下
	 */
	public void setLocateMode(int locateMode) {
		if(locateMode != 0)
			this.locateMode = locateMode;
		else
			this.locateMode = StaticParam.LOCATE_MODE_CERNTER; //默认居中
	}

	/**
	 * <p>标题: setxPosition</p>
	 * <p>描述: 定位X坐标</p>
	 * @param xPosition float 定位X坐标
	 */
	public void setxPosition(float xPosition) {
		this.xPosition = xPosition;
	}

	/**
	 * <p>标题: setyPosition</p>
	 * <p>描述: 定位Y坐标</p>
	 * @param yPosition float 定位Y坐标
	 */
	public void setyPosition(float yPosition) {
		this.yPosition = yPosition;
	}

	/**
	 * <p>标题: setImageWidth</p>
	 * <p>描述: 图片宽度</p>
	 * @param imageWidth float 图片宽度
	 */
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * <p>标题: setImageHeight</p>
	 * <p>描述: 图片高度</p>
	 * @param imageHeight float 图片高度
	 */
	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	/**
	 * <p>标题: setLeftOffset</p>
	 * <p>描述: 横向偏移量</p>
	 * @param leftOffset float 横向偏移量
	 */
	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}
	
	/**
	 * <p>标题: setUpOffset</p>
	 * <p>描述: 纵向偏移量</p>
	 * @param upOffset float 纵向偏移量
	 */
	public void setUpOffset(float upOffset) {
		this.upOffset = upOffset;
	}

	/**
	 * <p>标题: setImage</p>
	 * <p>描述: 印章图片</p>
	 * @param image com.dratetro.itextpdf.text.Image 印章的Image对象
	 */
	public void setImage(Image image) {
		this.imageHeight = image.getHeight();
		this.imageWidth = image.getWidth() ;
	}
	
	/**
	 * <p>标题: getImageWidth</p>
	 * <p>描述: 印章图片宽度</p>
	 * @return float 印章图片宽度
	 */
	public float getImageWidth(){
		return imageWidth;
	}
	
	/**
	 * <p>标题: getImageHeight</p>
	 * <p>描述: 印章图片高度</p>
	 * @return float 印章图片高度
	 */
	public float getImageHeight(){
		return imageHeight;
	}
	
	/**
	 * <p>标题: getLowerLeftX</p>
	 * <p>描述: 印章对象下角X坐标</p>
	 * @return
	 */
	public float getLowerLeftX(){
		return locateModeClass.getLowerLeftX() + leftOffset;
	}
	
	/**
	 * <p>标题: getLowerLeftY</p>
	 * <p>描述: 印章对象下角Y坐标</p>
	 * @return
	 */
	public float getLowerLeftY(){
		return locateModeClass.getLowerLeftY() + upOffset;
	}
	
	/**
	 * <p>标题: getUpperLeftX</p>
	 * <p>描述: 印章对象上角X坐标</p>
	 * @return
	 */
	public float getUpperLeftX(){
		return locateModeClass.getUpperLeftX() + leftOffset;
	}
	
	/**
	 * <p>标题: getUpperLeftY</p>
	 * <p>描述: 印章对象上角Y坐标</p>
	 * @return
	 */
	public float getUpperLeftY(){
		return locateModeClass.getUpperLeftY() + upOffset;
	}
	
	/**
	 * <p>标题: getRectangle</p>
	 * <p>描述: 返回印章对象在pdf上的位置</p>
	 * @return com.dratetro.itextpdf.text.Rectangle 签章对象在PDF文档上的位置
	 */
	public Rectangle getRectangle(){
		caculate();
		return new Rectangle(getLowerLeftX()
				           ,getLowerLeftY()
				           ,getUpperLeftX()
				           ,getUpperLeftY());
	}
	
	/**
	 * <p>标题: caculate</p>
	 * <p>描述: 按定位方式创建定位类并传入位置和图片大小</p>
	 */
	public void caculate(){
		locateModeClass = LocateModeFactory.getLocateModeInstance(locateMode);
		
		locateModeClass.setImageHeight(imageHeight);
		locateModeClass.setImageWidth(imageWidth);
		locateModeClass.setxPosition(xPosition);
		locateModeClass.setyPosition(yPosition);
	}
	
	/**
	 * <p>标题: limitSealSize</p>
	 * <p>描述: 限定印章大小，避免过大的章遮住内容</p>
	 */
	public void limitSealSize() {
		if(imageHeight==0||imageWidth==0){
			return;
		}
		float imgMaxSize = Config.getFloatValue("SEAL_IMG_MAX_SIZE");
		float maxValue = Math.max(imageHeight, imageWidth);
		if (maxValue > imgMaxSize) {
			BigDecimal r = new BigDecimal(Math.round(imgMaxSize)).divide(
					new BigDecimal(Math.max(imageHeight, imageWidth)), 5,
					BigDecimal.ROUND_HALF_UP);
			imageHeight = r.floatValue() * imageHeight;
			imageWidth = r.floatValue() * imageWidth;
		}
	}
	
	/**
	 * <p>标题: chageImgSize</p>
	 * <p>描述: 缩放印章大小</p>
	 * @param k
	 */
	public void chageImgSize(float k) {
		imageHeight = k * imageHeight;
		imageWidth = k * imageWidth;
	}
	
	/**
	 * <p>标题: resizeByDPI</p>
	 * <p>描述: 根据印章的DPI缩放印章，予以显示清晰</p>
	 * @param imgDpi
	 */
	public void resizeByDPI(int imgDpi) {
		if (imgDpi != 0) {
			BigDecimal r = new BigDecimal(Config.PDF_DPI_VALUE).divide(
					new BigDecimal(imgDpi), 10,
					BigDecimal.ROUND_HALF_UP);
			imageHeight = r.floatValue() * imageHeight;
			imageWidth = r.floatValue() * imageWidth;
		}
	}
	
}
