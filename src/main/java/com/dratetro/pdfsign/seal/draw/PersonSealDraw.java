/*
 * Renders a personal name seal as a square-bordered image holding one to four characters. The
 * constructor stores size, text, colour and the hollow flag, and for non-null text loads a bundled
 * TrueType font chosen by text length. draw then paints the border and lays out the characters
 * according to how many there are.
 */
package com.dratetro.pdfsign.seal.draw;

import com.dratetro.seal.draw.SealDraw;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人印章绘制工具类
 */
public class PersonSealDraw extends SealDraw {

    /**
     * Image size in pixels, also used as the size of the border rectangle and as the base for
     * every text offset.
     */
    private int width;
    private int height;
    // 文字内容
    private String text;
    // 字体
    private Font font;
    // 颜色
    private Color color;

    /**
     * When true, draw uses a translucent image with a fully transparent background instead of
     * white.
     */
    private boolean isHollow;

    /**
     * Uses red, no explicit font and a white background, so the font comes only from the bundled
     * resource.
     */
    public PersonSealDraw(String text, int width, int height) {
        this(width, height, text, null, Color.red, false);
    }

    public PersonSealDraw(int width, int height, String text, Font font,
            Color color, boolean isHollow) {
        this.width = width;
        this.height = height;
        this.text = text;
        // A null font or color leaves the field null. Non-null text below replaces the font anyway
        // if the resource loads.
        if (font != null) {
            this.font = font;
        }
        if (color != null) {
            this.color = color;
        }
        this.isHollow = isHollow;

        if (text != null) {
            InputStream in = null;
            BufferedInputStream bufIn = null;
            try {
                int length = text.length();
                // More than two characters use jdcfs.ttf at 40 pt; one or two characters use
                // cfst.ttf at 63 pt. Any failure, such as a missing resource, is printed and the
                // font keeps its earlier value.
                if (length > 2) {
                    in = PersonSealDraw.class
                            .getResourceAsStream("jdcfs.ttf");
                    bufIn = new BufferedInputStream(in);
                    Font newFont = Font.createFont(Font.TRUETYPE_FONT, bufIn);
                    this.font = newFont.deriveFont(Font.BOLD, 40f);
                } else {
                    in = PersonSealDraw.class.getResourceAsStream("cfst.ttf");
                    bufIn = new BufferedInputStream(in);
                    Font newFont = Font.createFont(Font.TRUETYPE_FONT, bufIn);
                    this.font = newFont.deriveFont(Font.BOLD, 63f);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufIn != null) {
                    try {
                        bufIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    @Override
    public BufferedImage draw() {
        try {

            // Null or empty text is rejected here. Like every failure in draw, it leaves through
            // the catch below as IllegalStateException.
            if (text == null || text.length() == 0) {
                throw new NullPointerException(
                        "text is null or text's length is 0");
            }

            BufferedImage image = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_RGB);

            // 1.1 空心时换成支持透明的图片
            Graphics2D g2d = image.createGraphics();
            // For hollow seals the RGB image is swapped for a TRANSLUCENT compatible image of the
            // same size. The first Graphics2D is disposed and a new one is taken from the new
            // image.
            if (isHollow) {
                image = g2d.getDeviceConfiguration().createCompatibleImage(
                        width, height, Transparency.TRANSLUCENT);
                g2d.dispose();
                g2d = image.createGraphics();
            }

            // 空心时背景透明
            g2d.setBackground(isHollow ? new Color(255, 255, 255, 0) : Color.WHITE);
            // clearRect fills with the background set above, either transparent or white.
            g2d.clearRect(0, 0, width, height);

            // 1.2 设置画笔的颜色
            g2d.setPaint(color);
            // 1.3 设置字体
            g2d.setFont(font);

            // 画方框
            Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
            // The 6-pixel stroke is centred on the image edge, so only about half of it falls
            // inside the image.
            g2d.setStroke(new BasicStroke(6.0f));
            g2d.draw(r2d);

            g2d.setFont(font);
            // 设置画笔的颜色
            g2d.setColor(color);
            int length = text.length();
            // 三个字时末尾补一个“印”字
            if (length > 3) {
                // Four or more characters: only the first four are drawn, in a 2x2 grid, right
                // column top to bottom, then left column. With width and height 150, the columns
                // start at x = 75 and x = 11, and the bottom row's baseline starts from 18·5 = 90.
                FontMetrics metrics = g2d.getFontMetrics();
                int fontHeight = metrics.getHeight();
                g2d.drawString(text.substring(0, 1), width / 10 * 5, (height
                        / 8) + (fontHeight / 5 * 3) + 5);
                g2d.drawString(text.substring(1, 2), width / 10 * 5, ((height
                        / 8) * 5) + (fontHeight / 5 * 3));

                g2d.drawString(text.substring(2, 3), width / 13,
                        (height / 8) + (fontHeight / 5 * 3) + 5);
                g2d.drawString(text.substring(3, 4), width / 13, ((height / 8) * 5)
                        + (fontHeight / 5 * 3));

            } else if (length > 2) {
                // Exactly three characters: the same grid, with the fixed character 印 filling the
                // bottom-left cell.
                FontMetrics metrics = g2d.getFontMetrics();
                int fontHeight = metrics.getHeight();
                g2d.drawString(text.substring(0, 1), width / 10 * 5, (height
                        / 8) + (fontHeight / 5 * 3) + 5);
                g2d.drawString(text.substring(1, 2), width / 10 * 5, ((height
                        / 8) * 5) + (fontHeight / 5 * 3));

                g2d.drawString(text.substring(2, 3), width / 13,
                        (height / 8) + (fontHeight / 5 * 3) + 5);
                g2d.drawString("印", width / 13, ((height / 8) * 5)
                        + (fontHeight / 5 * 3));

            } else if (length > 1) {
                // Exactly two characters: drawn as one string with the two characters in reverse
                // order, starting at x = 0 on a baseline of height/2 + fontHeight/2 − 7.
                FontMetrics metrics = g2d.getFontMetrics();
                int fontHeight = metrics.getHeight();
                String swapped = text.substring(1, 2) + text.substring(0, 1);
                g2d.drawString(swapped, 0, (height / 2) + (fontHeight / 2) - 7);

            } else {
                // One character: centred horizontally from its measured width, on the same
                // baseline rule as two characters.
                FontMetrics metrics = g2d.getFontMetrics();
                g2d.drawString(text, (width - metrics.stringWidth(text)) / 2,
                        (height / 2) + (metrics.getHeight() / 2) - 7);
            }

            // 改回原来的颜色和线条
            g2d.setColor(new Color(255, 0, 0));
            BasicStroke stroke = new BasicStroke(1f);
            g2d.setStroke(stroke);

            // 释放资源
            g2d.dispose();
            // The image returned is the translucent replacement when isHollow is set, otherwise
            // the RGB image.
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("个人印章绘制失败", e);
        }
    }

}
