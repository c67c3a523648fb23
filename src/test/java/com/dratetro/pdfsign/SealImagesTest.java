package com.dratetro.pdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.TestFiles;
import com.dratetro.pdfsign.seal.draw.PersonSealDraw;
import com.dratetro.pdfsign.util.ImageProcess;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SealImagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BufferedImage image(byte[] bytes) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		assertNotNull("not an image", image);
		return image;
	}

	/** Pixels whose colour is about pure red; alpha-less images count every pixel as opaque. */
	private static int redPixels(BufferedImage image) {
		int red = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y), true);
				if (c.getAlpha() > 128 && c.getRed() > 180 && c.getGreen() < 90 && c.getBlue() < 90) {
					red++;
				}
			}
		}
		return red;
	}

	@Test
	public void sealsAreDrawnInRedWithEveryCharacterOfTheName() throws Exception {
		// a name that differs only in its first character draws another picture: the first character is not lost
		byte[][][] pairs = {
				{ com.dratetro.pdfsign.seal.draw.ImageProcess.drawCircleSealImg("北京某某科技有限公司", "合同专用章", "1101010001"),
						com.dratetro.pdfsign.seal.draw.ImageProcess.drawCircleSealImg("南京某某科技有限公司", "合同专用章", "1101010001") },
				{ com.dratetro.pdfsign.seal.draw.ImageProcess.drawDoubleSealImg("北京某某科技有限公司", "1101010001"),
						com.dratetro.pdfsign.seal.draw.ImageProcess.drawDoubleSealImg("南京某某科技有限公司", "1101010001") },
				{ com.dratetro.pdfsign.seal.draw.ImageProcess.createDoubleSealImg("北京某某科技有限公司", "91110000"),
						com.dratetro.pdfsign.seal.draw.ImageProcess.createDoubleSealImg("南京某某科技有限公司", "91110000") },
				{ ImageProcess.createCircleSealImg("北京某某科技有限公司", "合同专用章"), ImageProcess.createCircleSealImg("南京某某科技有限公司", "合同专用章") },
				{ ImageProcess.createCircleSealImgInBaseImg("北京某某科技有限公司", "合同专用章"),
						ImageProcess.createCircleSealImgInBaseImg("南京某某科技有限公司", "合同专用章") },
				{ ImageProcess.createDoubleSealImg("北京某某科技有限公司", "合同专用章", "91110000"),
						ImageProcess.createDoubleSealImg("南京某某科技有限公司", "合同专用章", "91110000") } };
		for (int i = 0; i < pairs.length; i++) {
			BufferedImage first = image(pairs[i][0]);
			assertTrue("seal " + i + " in red", redPixels(first) > 500);
			assertFalse("seal " + i + " lost the first character", Arrays.equals(pairs[i][0], pairs[i][1]));
		}
		BufferedImage rectangle = image(com.dratetro.pdfsign.seal.draw.ImageProcess.drawRectangleSealImg("财务专用章"));
		assertTrue(rectangle.getWidth() > rectangle.getHeight() && redPixels(rectangle) > 500);
		// an oval seal whose name is longer than 41 characters
		String longName = "北京市海淀区中关村大街某某号某某大厦某某层某某科技股份有限公司北京分公司第一营业部驻上海办事处";
		assertTrue(longName.length() > 41);
		assertTrue(redPixels(image(com.dratetro.pdfsign.seal.draw.ImageProcess.drawDoubleSealImg(longName, "1101010001"))) > 500);
	}

	/** The seal images drawn as BMP through a temporary file leave none behind. */
	@Test
	public void sealImagesLeaveNoTemporaryFiles() throws Exception {
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		String[] before = tempDir.list();
		image(com.dratetro.pdfsign.seal.draw.ImageProcess.drawRectangleSealImg("财务专用章"));
		image(ImageProcess.drawRectangleSealImg(40, 15, "财务专用章", 6));
		assertEquals(new java.util.TreeSet<String>(Arrays.asList(before)), new java.util.TreeSet<String>(Arrays.asList(tempDir.list())));
	}

	@Test
	public void sealFilesAreWritten() throws Exception {
		File circle = new File(tmp.getRoot(), "circle.bmp");
		com.dratetro.pdfsign.seal.draw.ImageProcess.drawCircleSealImg(40, 40, 2.5f, 8f, 4f, 1f, 4f, 13f, 1f, "0", "北京某某科技有限公司", "1101010001",
				"", circle.getPath());
		assertTrue(redPixels(ImageIO.read(circle)) > 500);
		File oval = new File(tmp.getRoot(), "oval.bmp");
		com.dratetro.pdfsign.seal.draw.ImageProcess.drawDoubleSealImg(40, 30, 1, 2.5f, 2.5f, 4f, 1f, 1f, "北京某某科技有限公司", "1101010001",
				oval.getPath());
		assertTrue(redPixels(ImageIO.read(oval)) > 500);
		File rectangle = new File(tmp.getRoot(), "rect.bmp");
		ImageProcess.drawRectangleSealImg(40, 15, "财务专用章", 6, rectangle.getPath());
		BufferedImage fromFile = ImageIO.read(rectangle);
		// the byte form draws the same width and height as the file form
		BufferedImage fromBytes = image(ImageProcess.drawRectangleSealImg(40, 15, "财务专用章", 6));
		assertEquals(fromFile.getWidth(), fromBytes.getWidth());
		assertTrue(fromBytes.getWidth() > fromBytes.getHeight());
	}

	@Test
	public void personSealsOfTwoToFourCharacters() throws Exception {
		for (String name : new String[] { "张三", "张三丰", "欧阳修文" }) {
			BufferedImage image = new PersonSealDraw(name, 150, 150).draw();
			assertNotNull(name, image);
			assertTrue(name, redPixels(image) > 300);
		}
		// hollow: the background inside the frame is transparent
		BufferedImage hollow = new PersonSealDraw(150, 150, "张三", null, Color.red, true).draw();
		assertEquals(0, new Color(hollow.getRGB(10, 10), true).getAlpha());
	}

	@Test
	public void cutAndMergeKeepTheSize() throws Exception {
		byte[] seal = TestFiles.sealPng();
		File file = TestFiles.write(tmp.getRoot(), "seal.png", seal);
		List<byte[]> parts = ImageProcess.cutImage(seal, 4, true);
		assertEquals(4, parts.size());
		assertEquals(38, image(parts.get(0)).getWidth());
		assertEquals(37, image(parts.get(3)).getWidth());
		BufferedImage merged = image(ImageProcess.mergeImage(parts, true));
		assertEquals(150, merged.getWidth());
		assertEquals(150, merged.getHeight());
		List<byte[]> rows = ImageProcess.cutImage(file.getPath(), 3, false);
		assertEquals(50, image(rows.get(1)).getHeight());
		BufferedImage mergedRows = image(ImageProcess.mergeImage(rows, false));
		assertEquals(150, mergedRows.getHeight());
		assertEquals(3, ImageProcess.cutImage(new FileInputStream(file), 3, true).size());
	}

	@Test
	public void hollowBlackAndTextImages() throws Exception {
		byte[] seal = TestFiles.sealPng();
		BufferedImage hollow = image(ImageProcess.hollowImage(seal));
		assertTrue(new Color(hollow.getRGB(75, 2), true).getAlpha() < 10);
		assertTrue(redPixels(hollow) > 500);
		BufferedImage black = image(ImageProcess.toBlackImage(seal));
		assertEquals(0, redPixels(black));
		assertTrue(new Color(black.getRGB(75, 2), true).getAlpha() < 10);
		BufferedImage text = image(ImageProcess.createSealImg("测试印章", new Font(Font.SERIF, Font.BOLD, 30), Color.RED));
		assertTrue(redPixels(text) > 50);
		String old = TestFiles.setConfig("IS_ADD_SEAL_TEXT", "true");
		try {
			byte[] withText = ImageProcess.drawTextOnImage(seal);
			assertTrue(redPixels(image(withText)) > redPixels(image(seal)));
			assertNotNull(ImageProcess.operateOnImage(seal, true));
		} finally {
			TestFiles.setConfig("IS_ADD_SEAL_TEXT", old);
		}
	}

	@Test
	public void dpiFallsBackToTheDefaultAndZippedImagesUnpack() throws Exception {
		byte[] seal = TestFiles.sealPng();
		assertEquals(96, ImageProcess.getImageDpiX(seal));
		assertEquals(0, ImageProcess.getImageDpiY(seal));
		byte[] bmp = com.dratetro.pdfsign.seal.draw.ImageProcess.drawRectangleSealImg("财务专用章");
		assertEquals(150, ImageProcess.getImageDpiX(bmp));
		File bmpFile = TestFiles.write(tmp.getRoot(), "seal.bmp", bmp);
		assertEquals(150, ImageProcess.getImageDpiY(bmpFile.getPath()));
		// the zipped form: the entry name in 16 bytes (zero padded), then a zip holding that entry
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		zipped.write(Arrays.copyOf("seal.png".getBytes(), 16));
		ZipOutputStream zip = new ZipOutputStream(zipped);
		zip.putNextEntry(new ZipEntry("seal.png"));
		zip.write(seal);
		zip.closeEntry();
		zip.close();
		assertArrayEquals(seal, ImageProcess.uncompressImage(zipped.toByteArray()));
	}
}
