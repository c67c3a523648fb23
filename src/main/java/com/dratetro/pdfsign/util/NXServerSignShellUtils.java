/*
 * Signs a PDF with a seal image fetched from a server over a socket, and can also add a free-text
 * annotation to a PDF. Each pdfSgin overload asks SocketClient for a byte reply. A reply longer
 * than two bytes is read as a container name and a Base64 seal image split at the first "="; a
 * shorter reply is returned as the result code itself. The NXServerSignShell calls then run in the
 * order init, addSeal (by keyword or by page position), sign, stopping at the first code other
 * than "0". The final code decides the log line sent to the server and whether the temp file is
 * deleted.
 */
package com.dratetro.pdfsign.util;

import com.dratetro.NXServerSignShell;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfBorderDictionary;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.dratetro.pdfsign.PdfReaderUtil;
import com.dratetro.socket.SocketClient;
import com.dratetro.socket.SocketMessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 从服务端获取签章数据进行pdf签章操作。
 */
public class NXServerSignShellUtils {

	static {
		// Static initializers run in text order, so log4j is configured here before the logger
		// field below asks for its logger.
		Log4jLoader.loadLog4j();
	}

	private static final Logger logger = Logger.getLogger( NXServerSignShellUtils.class );
	private static String TEXT_FONT_ENCODING = BaseFont.IDENTITY_H;
	private static boolean TEXT_FONT_EMBEDDED = false;
	private static String TEXT_FONT_COLOR = "100,0,255";
	private static String TEXT_FONT = "C:/WINDOWS/Fonts/宋体.ttf";
	
	/**
	 * 从服务器获取签章数据进行签章。
	 * @param resources_path
	 * @param temp_path
	 * @param username
	 * @param pwd
	 * @param keyword
	 * @param timestamp
	 * @param leftOffset
	 * @param opacity 签章水印的透明度
	 * @return 签名结果
	 */
	public static String pdfSgin(String resources_path, String temp_path, String username, String pwd,
			String keyword, int leftOffset, boolean timestamp, float opacity)
	{
		NXServerSignShell signShell = null;
		// Starts as "99" so the finally block sees a failure code when an exception ends the try
		// before any other code is set.
		String result = "99";

		try {
			// The reply is the raw result of the credential check: either a short code or the
			// container name and seal image joined by "=".
			byte[] contentBytes = SocketClient.queryByteFromImage(username, pwd);
			String content = new String(contentBytes);
			// Replies of two bytes or fewer are taken as a result code from the server and
			// returned unchanged; longer ones carry seal data.
			if (contentBytes.length > 2)
			{
				// 签章
				signShell = new NXServerSignShell();

				// The third argument is passed as true; any non-"0" code ends signing before the
				// server content is parsed.
				result = signShell.init(resources_path, temp_path, true);
				if (!"0".equals(result))
				{
					return result;
				}
				else
				{
					// Splits at the first "=" only, so Base64 padding stays with the image, e.g.
					// "C1=QUJD==" gives container "C1" and image "QUJD==". Without any "=",
					// indexOf gives -1, substring throws, and the catch returns "99".
					int idx = content.indexOf("=");
					String srvContainer = content.substring(0, idx);
					String imageContent = content.substring(idx + 1);
					
					byte[] imageBytes = Base64Encode.decode(imageContent);
					
					// An empty or null keyword gives "8" without placing a seal; leftOffset is
					// handed over as given, without the unit conversion the sealType overload
					// applies.
					if (keyword != null && keyword.length() != 0) {
					    // 设置左侧偏移距离
					    signShell.setLeftOffset(leftOffset);
					    result = signShell.addSeal(imageBytes, keyword, opacity);
						if (!"0".equals(result))
							return result;
					} else
					{
						logger.info("关键字不能为空");
						result = "8";
						return "8";
					}
					// sign runs only after addSeal returned "0"; its code is the method's result.
					result = signShell.sign(srvContainer, timestamp);
					return result;
				}
			}
			else
			{
				// result is assigned before each return so the finally block logs and cleans up
				// with the same code the caller receives.
				result = content;
				return content;
			}
		} catch (Exception ee)
		{
			result = "99";
			logger.error(CommonUtil.getExceptionInfo(ee));
			return "99";
		} finally {
			try
			{
				// The line sent to the server has the form user=|time|outcome|message|ip; for
				// failures the message comes from SocketMessageUtil for the code. Any error while
				// building or sending it is only logged locally and does not change the returned
				// code.
				StringBuffer logInfo = new StringBuffer(username);
				logInfo.append("=");
				logInfo.append("|");
				logInfo.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				logInfo.append("|");
				if ("0".equals(result))
				{
					logInfo.append("签章成功");
					logInfo.append("|");
					logInfo.append("");
				}
				else
				{
					logInfo.append("签章失败");
					logInfo.append("|");
					logInfo.append(SocketMessageUtil.getErrorMessage(result));
				}
				logInfo.append("|");
				InetAddress addr = InetAddress.getLocalHost();
				String ip = addr.getHostAddress(); //获取本机ip
				logInfo.append(ip);
				SocketClient.sendLogInfo(logInfo.toString());
			}
			catch (Exception e)
			{
				logger.error(CommonUtil.getExceptionInfo(e));
			}


			// signShell stays null when the server reply was a short code, so close runs only
			// after a shell was created.
			if (signShell != null)
			{
				signShell.close();
			}

			// Unless the code is "0" or "5", the file at temp_path is deleted, so a failed run
			// leaves no partial output there.
			if (!"0".equals(result) && !"5".equals(result))
			{
				File tempFile = new File(temp_path);
				tempFile.delete();
			}
		}
	}
	/**
	 * 从服务器获取签章数据进行签章。
	 * @param resources_path
	 * @param temp_path
	 * @param username
	 * @param pwd
	 * @param keyword
	 * @param timestamp
	 * @param leftOffset
	 * @param sealType 印章类型
	 * @param opacity 签章水印的透明度
	 * @return 签名结果
	 */
	public static String pdfSgin(String resources_path, String temp_path, String username, String pwd,
			String keyword, int leftOffset, boolean timestamp,String sealType, float opacity)
	{
		NXServerSignShell signShell = null;
		String result = "99";

		try {
			// Same flow as the keyword overload above, except the server query also passes
			// sealType.
			byte[] contentBytes = SocketClient.queryByteFromImage(username, pwd, sealType);
			String content = new String(contentBytes);
			if (contentBytes.length > 2)
			{
				// 签章
				signShell = new NXServerSignShell();

				result = signShell.init(resources_path, temp_path, true);
				if (!"0".equals(result))
				{
					return result;
				}
				else
				{
					int idx = content.indexOf("=");
					String srvContainer = content.substring(0, idx);
					String imageContent = content.substring(idx + 1);

					byte[] imageBytes = Base64Encode.decode(imageContent);

					if (keyword != null && keyword.length() != 0) {
					     // 设置左侧偏移距离（毫米换算为点）
					    float leftOffsetPoints = Config.PDF_DPI_VALUE*leftOffset/Config.PIXEL_RATIO_VALUE;
					    // The offset is converted with Config before use; multiplying before
					    // dividing keeps precision, and the int cast then truncates toward zero.
					    signShell.setLeftOffset((int)leftOffsetPoints);
					    result = signShell.addSeal(imageBytes, keyword, opacity);
						if (!"0".equals(result))
							return result;
					} else
					{
						logger.info("关键字不能为空");
						result = "8";
						return "8";
					}
					result = signShell.sign(srvContainer, timestamp);
					return result;
				}
			}
			else
			{
				result = content;
				return content;
			}
		} catch (Exception ee)
		{
			result = "99";
			logger.error(CommonUtil.getExceptionInfo(ee));
			return "99";
		} finally {
			try
			{
				StringBuffer logInfo = new StringBuffer(username);
				logInfo.append("=");
				logInfo.append("|");
				logInfo.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				logInfo.append("|");
				if ("0".equals(result))
				{
					logInfo.append("签章成功");
					logInfo.append("|");
					logInfo.append("");
				}
				else
				{
					logInfo.append("签章失败");
					logInfo.append("|");
					logInfo.append(SocketMessageUtil.getErrorMessage(result));
				}
				logInfo.append("|");
				InetAddress addr = InetAddress.getLocalHost();
				String ip = addr.getHostAddress(); //获取本机ip
				logInfo.append(ip);
				SocketClient.sendLogInfo(logInfo.toString());
			}
			catch (Exception e)
			{
				logger.error(CommonUtil.getExceptionInfo(e));
			}


			if (signShell != null)
			{
				signShell.close();
			}

			if (!"0".equals(result) && !"5".equals(result))
			{
				File tempFile = new File(temp_path);
				tempFile.delete();
			}
		}
	}

	/**
	 * 从服务器获取签章数据进行签章。
	 * @param resources_path
	 * @param temp_path
	 * @param username
	 * @param pwd
	 * @param xPosition
	 * @param yPosition
	 * @param pageNum
	 * @param timestamp
	 * @param opacity 签章水印的透明度
	 * @return 签名结果
	 */
	public static String pdfSgin(String resources_path, String temp_path, String username, String pwd,
			float xPosition, float yPosition, int pageNum, boolean timestamp, float opacity)
	{
		NXServerSignShell signShell = null;
		String result = "99";
		try {
			// A page number of zero or less returns "10" before any server query; the finally
			// block then deletes temp_path because "10" is neither "0" nor "5".
			if (pageNum <= 0)
			{
				logger.info("指定签章的页码必须大于0");
				result = "10";
				return "10";
			}
			
			byte[] contentBytes = SocketClient.queryByteFromImage(username, pwd);
			String content = new String(contentBytes);
			
			if (contentBytes.length > 2)
			{
				// 签章
				signShell = new NXServerSignShell();

				result = signShell.init(resources_path, temp_path, true);
				if (!"0".equals(result))
				{
					return result;
				}
				else
				{
					int idx = content.indexOf("=");
					String srvContainer = content.substring(0, idx);
					String imageContent = content.substring(idx + 1);
					
					byte[] imageBytes = Base64Encode.decode(imageContent);
					
					// xPosition and yPosition go to addSeal as given, with no unit conversion.
					result = signShell.addSeal(imageBytes, xPosition, yPosition, pageNum, opacity);
    				if (!"0".equals(result))
    					return result;
					
					logger.info("srvContainer=" + srvContainer);
					
					result = signShell.sign(srvContainer, timestamp);
					if (!"0".equals(result))
						return result;

					// After a successful sign the output is also checked on disk: an existing file
					// gives "0" plus a log line, a missing one gives "5", which the finally block
					// keeps from deleting.
					if (new File(temp_path).exists())
					{
						StringBuffer logInfo = new StringBuffer(username);
						logInfo.append("=");
						logInfo.append("|");
						logInfo.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						logInfo.append("|");
						if ("0".equals(result))
						{
							logInfo.append("签章成功");
							logInfo.append("|");
							logInfo.append("");
						}
						else
						{
							logInfo.append("签章失败");
							logInfo.append("|");
							logInfo.append(SocketMessageUtil.getErrorMessage(result));
						}
						logInfo.append("|");
						// 文档已签好，日志发送失败不改变签章结果
						try {
							// The log line is sent only on this success path, and a send failure
							// is caught here so the signed document still reports "0".
							InetAddress addr = InetAddress.getLocalHost();
							String ip = addr.getHostAddress(); //获取本机ip
							logInfo.append(ip);
							SocketClient.sendLogInfo(logInfo.toString());
						} catch (Exception e) {
							logger.error(CommonUtil.getExceptionInfo(e));
						}

						result = "0";
						return "0";
					}
					else
					{
						result = "5";
						return "5";
					}

				}
			}
			else
			{
				result = content;
				return content;
			}
		} catch (Exception ee)
		{
			// result is not reset here, so the delete check in finally uses the last code set
			// before the exception.
			logger.error(CommonUtil.getExceptionInfo(ee));
			return "99";
		} finally {
			if (signShell != null)
			{
				signShell.close();
			}

			if (!"0".equals(result) && !"5".equals(result))
			{
				File tempFile = new File(temp_path);
				tempFile.delete();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean addAnnotation(String sources_path, String target_path, String text, float x0, float y0, float x1, float y1, int fontSize, int pageNum)
    {
        PdfReader reader = null;
        FileOutputStream os = null;
        try {
            // The stamper's final argument is true, opening the PDF in append mode so the
            // annotation is added as an incremental update.
            reader = new PdfReader(sources_path);
            os = new FileOutputStream(target_path);
            PdfStamper pdfStamper = new PdfStamper(reader, os, '\0', true);
            // All four corners are converted with the same Config ratio; x0,y0 is the lower-left
            // and x1,y1 the upper-right corner of the annotation box.
            x0 = Config.PDF_DPI_VALUE*x0/Config.PIXEL_RATIO_VALUE;
            y0 = Config.PDF_DPI_VALUE*y0/Config.PIXEL_RATIO_VALUE;
            x1 = Config.PDF_DPI_VALUE*x1/Config.PIXEL_RATIO_VALUE;
            y1 = Config.PDF_DPI_VALUE*y1/Config.PIXEL_RATIO_VALUE;
            // The appearance is sized to the box, so a reversed corner pair gives a negative width
            // or height.
            PdfAppearance pdfappearance = PdfAppearance.createAppearance(pdfStamper.getWriter(), (x1 - x0), (y1 - y0));
            // STSong-Light with the UniGB-UCS2-H encoding is an iText built-in CJK font that needs
            // no font file; false leaves it unembedded.
            BaseFont basefont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            pdfappearance.beginVariableText();
            pdfappearance.saveState();
            pdfappearance.beginText();
            pdfappearance.setFontAndSize(basefont, fontSize);
            pdfappearance.setTextMatrix(0, 0);
            float top = y1;
            float bottom = y0;
            // Lines are split on "\n"; StringTokenizer skips empty tokens, so blank lines do not
            // add space.
            StringTokenizer tok = new StringTokenizer(text, "\n");
            // Baselines start at the box height and step down one fontSize per line: height 100
            // and size 12 put lines at 88, 76, 64. Lines that fall below zero are drawn outside
            // the box.
            float y = top - bottom;
            while (tok.hasMoreTokens()){
              y = y - fontSize;
              pdfappearance.showTextAligned(PdfContentByte.ALIGN_LEFT, tok.nextToken(), 0, y, 0);
            }

            pdfappearance.endText();
            pdfappearance.restoreState();
            pdfappearance.endVariableText();

            // The duplicate carries the font as the annotation's default appearance, while the
            // drawn appearance is set as its normal appearance below.
            PdfContentByte pdfcontentbyte = pdfappearance.getDuplicate();
            pdfcontentbyte.setFontAndSize(basefont, fontSize);
            Rectangle rectangle = new Rectangle(x0, y0, x1, y1);
            PdfAnnotation pdfannotation =
                PdfAnnotation.createFreeText(pdfStamper.getWriter(), rectangle, text,
                                             pdfcontentbyte);
            pdfannotation.put(PdfName.TYPE, PdfName.ANNOT);
            // A border of width zero keeps the box outline from being drawn.
            pdfannotation.setBorderStyle(new PdfBorderDictionary(0, 0));
            pdfannotation.setAppearance(PdfName.N, pdfappearance);
            // pageNum is passed straight to the stamper with no range check; any exception makes
            // the method return false after printing the stack trace.
            pdfStamper.addAnnotation(pdfannotation, pageNum);
            pdfStamper.close();
            reader.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            CommonUtil.close(os);
            if (reader != null) {
                reader.close();
            }
        }
    }
	
	/**
	 * Only a page rotation of exactly 90 changes the point; 0, 180 and 270 return it unchanged.
	 */
	public static float[] rotateXAndY(float x, float y, int pageNumber, PdfReader pdfReader) {
		int rotation = pdfReader.getPageRotation(pageNumber);
		if(rotation != 90) {
			return new float[]{x, y};
		}
		float pdfHeight = PdfReaderUtil.getPdfHeight(pdfReader, pageNumber);
		// Swaps the axes, then measures the new y from the page height: x=50, y=200 on a page 842
		// high gives {200, 792}.
		float xTemp = x;
		x = y;
		y = xTemp;
		y = pdfHeight - y;// 根据页面旋转角度计算印章Y坐标(有上方还是下方的区别)
		return new float[]{x, y};
	}

	/**
	 * 从服务器获取签章数据进行签章。
	 * @param resources_path
	 * @param temp_path
	 * @param username
	 * @param pwd
	 * @param xPosition
	 * @param yPosition
	 * @param pageNum
	 * @param timestamp
	 * @param sealType 印章类型
	 * @param opacity 签章水印的透明度
	 * @return 签名结果
	 */
	public static String pdfSgin(String resources_path, String temp_path, String username, String pwd,
			float xPosition, float yPosition, int pageNum, boolean timestamp, String sealType, float opacity)
	{
		NXServerSignShell signShell = null;
		String result = "99";
		try {
			if (pageNum <= 0)
			{
				logger.info("指定签章的页码必须大于0");
				result = "10";
				return "10";
			}

			// Same flow as the position overload above, with sealType passed to the server query
			// and the position converted to points before sealing.
			byte[] contentBytes = SocketClient.queryByteFromImage(username, pwd,sealType);
			String content = new String(contentBytes);

			if (contentBytes.length > 2)
			{
				// 签章
				signShell = new NXServerSignShell();

				result = signShell.init(resources_path, temp_path, true);
				if (!"0".equals(result))
				{
					return result;
				}
				else
				{
					int idx = content.indexOf("=");
					String srvContainer = content.substring(0, idx);
					String imageContent = content.substring(idx + 1);

					byte[] imageBytes = Base64Encode.decode(imageContent);
					
					// 毫米换算为点
					xPosition = Config.PDF_DPI_VALUE*xPosition/Config.PIXEL_RATIO_VALUE;
					// Conversion happens after the seal data is parsed and before addSeal, which
					// receives the converted values.
					yPosition = Config.PDF_DPI_VALUE*yPosition/Config.PIXEL_RATIO_VALUE;
					
					result = signShell.addSeal(imageBytes, xPosition, yPosition, pageNum, opacity);
    				if (!"0".equals(result))
    					return result;

					logger.info("srvContainer=" + srvContainer);

					result = signShell.sign(srvContainer, timestamp);
					if (!"0".equals(result))
						return result;

					if (new File(temp_path).exists())
					{
						StringBuffer logInfo = new StringBuffer(username);
						logInfo.append("=");
						logInfo.append("|");
						logInfo.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						logInfo.append("|");
						if ("0".equals(result))
						{
							logInfo.append("签章成功");
							logInfo.append("|");
							logInfo.append("");
						}
						else
						{
							logInfo.append("签章失败");
							logInfo.append("|");
							logInfo.append(SocketMessageUtil.getErrorMessage(result));
						}
						logInfo.append("|");
						// 文档已签好，日志发送失败不改变签章结果
						try {
							InetAddress addr = InetAddress.getLocalHost();
							String ip = addr.getHostAddress(); //获取本机ip
							logInfo.append(ip);
							SocketClient.sendLogInfo(logInfo.toString());
						} catch (Exception e) {
							logger.error(CommonUtil.getExceptionInfo(e));
						}

						result = "0";
						return "0";
					}
					else
					{
						result = "5";
						return "5";
					}

				}
			}
			else
			{
				result = content;
				return content;
			}
		} catch (Exception ee)
		{
			// Returns "99" while result keeps its previous code, and the finally block uses that
			// code to decide whether to delete the temp file.
			logger.error(CommonUtil.getExceptionInfo(ee));
			return "99";
		} finally {
			if (signShell != null)
			{
				signShell.close();
			}

			// "0" and "5" both keep the file at temp_path; every other code deletes it.
			if (!"0".equals(result) && !"5".equals(result))
			{
				File tempFile = new File(temp_path);
				tempFile.delete();
			}
		}
	}
	
}
