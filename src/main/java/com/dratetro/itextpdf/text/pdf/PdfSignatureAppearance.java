/*
 * Wraps an iText signature appearance and collects the seal and text beans that one signature will
 * cover. Callers add beans with addVisivleSignature, and each bean takes the opacity set at that
 * moment. applySignBeans then makes the first bean the signature field's widget, drawn on layer 2
 * at the field origin. It stamps each later bean onto its page's over-content, so every bean is
 * written before iText computes the signature. preCloseForMuSign runs applySignBeans and then
 * iText preClose, and the remaining methods pass straight through to the wrapped appearance.
 */
package com.dratetro.itextpdf.text.pdf;

import com.dratetro.pdfsign.bean.ImageSignBean;
import com.dratetro.pdfsign.bean.SignBean;
import com.dratetro.pdfsign.bean.TextSignBean;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 签章外观：包装 PdfStamper.createSignature 生成的 iText 签章外观，可在同一次签名中加入多个印章或文字。
 * 第一个签章对象是签名域的可见外观，其余的在签名前绘制到各自页面上，一起受签名保护；没有签章对象时为不可见签名。
 */
public class PdfSignatureAppearance {

	/**
	 * The wrapped iText appearance; every getter, setter and close call delegates to it.
	 */
	private final com.itextpdf.text.pdf.PdfSignatureAppearance appearance;

	/**
	 * Beans are kept in insertion order, and index 0 becomes the signature field's widget, so the
	 * order of adding decides which seal is the visible signature.
	 */
	private final List<SignBean> signBeanList = new ArrayList<SignBean>();

	/** 之后加入的签章对象使用的透明度 */
	private float opacity = 1.0F;

	/**
	 * Set on the first call of applySignBeans, so a later call from preCloseForMuSign or
	 * MakeSign.signDetached returns at once instead of drawing the seals and calling
	 * setVisibleSignature a second time.
	 */
	private boolean signBeansApplied;

	public PdfSignatureAppearance(com.itextpdf.text.pdf.PdfSignatureAppearance appearance) {
		this.appearance = appearance;
	}

	/**
	 * 被包装的 iText 签章外观
	 */
	public com.itextpdf.text.pdf.PdfSignatureAppearance getItextAppearance() {
		return appearance;
	}

	/**
	 * 加入一个可见的签章对象
	 */
	public void addVisivleSignature(SignBean signBean) {
		// The current opacity is stored in the bean when it is added, so setOpacity affects only
		// beans added afterwards.
		signBean.setOpacity(opacity);
		signBeanList.add(signBean);
	}

	public List<SignBean> getSignBeanList() {
		return signBeanList;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * 绘制所有签章对象，在 iText 签名（preClose）之前调用
	 * @throws IllegalArgumentException 签章对象的页码超过了文档的页数
	 */
	public void applySignBeans() throws DocumentException {
		if (signBeansApplied) {
			return;
		}
		signBeansApplied = true;
		for (int i = 0; i < signBeanList.size(); i++) {
			SignBean bean = signBeanList.get(i);
			// Pages are 1-based: 0, a negative page or one past the reader's page count throws,
			// while beans before this one stay drawn.
			if (bean.getPage() < 1 || bean.getPage() > getStamper().getReader().getNumberOfPages()) {
				throw new IllegalArgumentException("页码" + bean.getPage() + "超过了文档的最大页数");
			}
			Rectangle rect = bean.getRectangle();
			if (i == 0) {
				// 签名域外观的第2层，坐标原点为签名域左下角
				appearance.setVisibleSignature(rect, bean.getPage(), null);
				// The layer's coordinates start at the field's lower-left corner, so the bean is
				// drawn at 0,0 rather than at the rectangle's page position.
				draw(appearance.getLayer(2), bean, 0, 0);
			} else {
				// Over-content uses page coordinates, so the rectangle's left and bottom edges
				// give the drawing origin.
				draw(getStamper().getOverContent(bean.getPage()), bean, rect.getLeft(), rect.getBottom());
			}
		}
	}

	/**
	 * Draws between saveState and restoreState, so the opacity and fill colour set here do not
	 * leak into later content. A bean that is neither an image nor a text bean gets only the state
	 * push and pop.
	 */
	private static void draw(PdfContentByte cb, SignBean bean, float x, float y) throws DocumentException {
		Rectangle rect = bean.getRectangle();
		cb.saveState();
		PdfGState gs = new PdfGState();
		gs.setFillOpacity(bean.getOpacity());
		cb.setGState(gs);
		if (bean instanceof ImageSignBean) {
			// The matrix (width, 0, 0, height, x, y) scales the unit-sized image to fill exactly
			// the bean's rectangle.
			cb.addImage(((ImageSignBean) bean).getImage(), rect.getWidth(), 0, 0, rect.getHeight(), x, y);
		} else if (bean instanceof TextSignBean) {
			Font font = ((TextSignBean) bean).getFont();
			float size = font.getSize();
			String[] lines = ((TextSignBean) bean).getText().split("\n");
			cb.beginText();
			cb.setFontAndSize(font.getBaseFont(), size);
			if (font.getColor() != null) {
				cb.setColorFill(font.getColor());
			}
			for (int i = 0; i < lines.length; i++) {
				cb.showTextAligned(Element.ALIGN_LEFT, lines[i], x + size / 4, y + rect.getHeight() - size * (i + 1), 0);
			}
			cb.endText();
		}
		cb.restoreState();
	}

	/**
	 * 绘制签章对象后预关闭文档，为签名值预留空间
	 */
	public void preCloseForMuSign(HashMap<com.itextpdf.text.pdf.PdfName, Integer> exclusionSizes) throws IOException, DocumentException {
		applySignBeans();
		appearance.preClose(exclusionSizes);
	}

	public void close(PdfDictionary update) throws IOException, DocumentException {
		appearance.close(update);
	}

	public InputStream getRangeStream() throws IOException {
		return appearance.getRangeStream();
	}

	public void setCryptoDictionary(PdfDictionary cryptoDictionary) {
		appearance.setCryptoDictionary(cryptoDictionary);
	}

	public PdfStamper getStamper() {
		return appearance.getStamper();
	}

	/**
	 * 签名域所在页：第一个签章对象的页
	 */
	public int getPage() {
		// With no beans the page comes from the wrapped appearance instead.
		return signBeanList.isEmpty() ? appearance.getPage() : signBeanList.get(0).getPage();
	}

	public Calendar getSignDate() {
		return appearance.getSignDate();
	}

	public String getReason() {
		return appearance.getReason();
	}

	public void setReason(String reason) {
		appearance.setReason(reason);
	}

	public String getLocation() {
		return appearance.getLocation();
	}

	public void setLocation(String location) {
		appearance.setLocation(location);
	}

	public String getContact() {
		return appearance.getContact();
	}

	public void setContact(String contact) {
		appearance.setContact(contact);
	}

	public String getSignatureCreator() {
		return appearance.getSignatureCreator();
	}

	public void setSignatureCreator(String signatureCreator) {
		appearance.setSignatureCreator(signatureCreator);
	}

	public void setLayer2Text(String text) {
		appearance.setLayer2Text(text);
	}

	public void setLayer4Text(String text) {
		appearance.setLayer4Text(text);
	}
}
