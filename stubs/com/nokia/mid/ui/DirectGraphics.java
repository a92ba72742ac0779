/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: hands each call on to MIDP 2.0
 * Graphics. MIDP has no alpha, so the alpha byte of a colour is dropped.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x100;
    /** A quarter turn counter-clockwise. */
    public static final int ROTATE_90 = 90;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
    }

    /** The flip is applied before the turn. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == FLIP_HORIZONTAL) {
            transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == ROTATE_90) {
            transform = Sprite.TRANS_ROT270;
        } else if (manipulation == (FLIP_HORIZONTAL | ROTATE_90)) {
            transform = Sprite.TRANS_MIRROR_ROT270;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        int color = g.getColor();
        setARGBColor(argb);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
    }

    /** Fills a convex polygon as a fan of triangles from its first point. */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        for (int i = 1; i < n - 1; i++) {
            fillTriangle(xs[xOffset], ys[yOffset], xs[xOffset + i], ys[yOffset + i],
                    xs[xOffset + i + 1], ys[yOffset + i + 1], argb);
        }
    }

    public void drawPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        int color = g.getColor();
        setARGBColor(argb);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            g.drawLine(xs[xOffset + i], ys[yOffset + i], xs[xOffset + j], ys[yOffset + j]);
        }
        g.setColor(color);
    }
}
