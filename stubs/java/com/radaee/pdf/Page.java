/*
 * Stand-in for the Radaee PDF SDK's Page: one page of a Document, read through Apache PDFBox.
 */
package com.radaee.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page {

    private final PDPage page;

    Page(PDPage page) {
        this.page = page;
    }

    public float GetWidth() {
        return page.getMediaBox().getWidth();
    }

    public float GetHeight() {
        return page.getMediaBox().getHeight();
    }

    /**
     * The link annotation at the point (x, y) in PDF units, origin bottom left; null when there
     * is none.
     */
    public Annotation GetAnnotFromPoint(float x, float y) {
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                PDRectangle rect = annotation.getRectangle();
                if (annotation instanceof PDAnnotationLink && rect != null
                        && x >= rect.getLowerLeftX() && x <= rect.getUpperRightX()
                        && y >= rect.getLowerLeftY() && y <= rect.getUpperRightY()) {
                    return new Annotation((PDAnnotationLink) annotation);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public class Annotation {

        private final PDAnnotationLink link;

        Annotation(PDAnnotationLink link) {
            this.link = link;
        }

        /** The link's URI, or null when the link does something else. */
        public String GetURI() {
            PDAction action = link.getAction();
            return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        }
    }
}
