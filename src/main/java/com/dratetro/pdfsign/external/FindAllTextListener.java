/*
 * Collects every occurrence of a keyword across pages by buffering one page of characters with
 * their baseline points. The caller must set the page number, run that page's content through this
 * listener, then call reset before the next page; matches accumulate in localList across all
 * pages.
 */
package com.dratetro.pdfsign.external;

import com.dratetro.pdfsign.bean.TextLocal;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找关键字在PDF各页上的所有位置。逐字记录当前页的文字及坐标，
 * 每页处理完后（reset）在整页文字中查找关键字，关键字被拆分在多个文本块中时也能找到。
 */
public class FindAllTextListener implements RenderListener {

	private final String keyWord;
	private int pageNumber;
	/** 当前页的文字 */
	private final StringBuilder pageText = new StringBuilder();
	/** 当前页每个字的起点和终点（基线） */
	private final List<Vector[]> charPositions = new ArrayList<Vector[]>();
	/** 已找到的关键字位置 */
	private final List<TextLocal> localList = new ArrayList<TextLocal>();

	/**
	 * The reader argument is not stored.
	 */
	public FindAllTextListener(PdfReader reader, String keyWord) {
		this.keyWord = keyWord;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public void renderText(TextRenderInfo renderInfo) {
		for (TextRenderInfo charInfo : renderInfo.getCharacterRenderInfos()) {
			String text = charInfo.getText();
			if (text == null || text.length() == 0) {
				continue;
			}
			Vector start = charInfo.getBaseline().getStartPoint();
			Vector end = charInfo.getBaseline().getEndPoint();
			// 一个字形可对应多个字符，各字符共用字形的位置
			for (int i = 0; i < text.length(); i++) {
				pageText.append(text.charAt(i));
				// One position entry per appended character keeps pageText and charPositions
				// index-aligned, which reset relies on.
				charPositions.add(new Vector[] { start, end });
			}
		}
	}

	/**
	 * 在当前页文字中查找关键字，然后清空当前页
	 */
	public void reset() {
		if (keyWord != null && keyWord.length() > 0) {
			int index = pageText.indexOf(keyWord);
			while (index >= 0) {
				// x and y come from the first character's baseline start and the length from the
				// last character's baseline end, e.g. start x 100 and end x 160 give length 60.
				Vector start = charPositions.get(index)[0];
				Vector end = charPositions.get(index + keyWord.length() - 1)[1];
				float x = start.get(Vector.I1);
				float y = start.get(Vector.I2);
				localList.add(new TextLocal(x, y, end.get(Vector.I1) - x, pageNumber));
				// The search resumes after the whole match, so matches never overlap: "aa" in
				// "aaa" is found once.
				index = pageText.indexOf(keyWord, index + keyWord.length());
			}
		}
		// Cleared even when the keyword is null or empty, in which case nothing is recorded.
		pageText.setLength(0);
		charPositions.clear();
	}

	public List<TextLocal> getLocalList() {
		return localList;
	}

	@Override
	public void beginTextBlock() {
	}

	@Override
	public void endTextBlock() {
	}

	@Override
	public void renderImage(ImageRenderInfo renderInfo) {
	}
}
