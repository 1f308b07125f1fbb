/*
 * Stand-in for org.apache.pdfbox.util.awt.AWTColor, a class the served PDFBox 2.0.x does not have.
 * It is a java.awt.Color made from an Android colour int (0xAARRGGBB), so that
 * PDPageContentStream.setNonStrokingColor(java.awt.Color) and setStrokingColor(java.awt.Color)
 * take it.
 */
package org.apache.pdfbox.util.awt;

import java.awt.Color;

public class AWTColor extends Color {

    /**
     * @param argb an Android colour int, alpha in the top byte
     */
    public AWTColor(int argb) {
        super(argb, true);
    }
}
