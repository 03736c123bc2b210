/*
 * Stand-in for the Radaee PDF SDK's reader view. Pages are not rendered (a renderer is not
 * rebuilt); the view binds to an opened Document, and a tap on a link annotation of the shown
 * page reaches the listener as the SDK does: OnAnnotClicked, then PDFPerformAnnot calls OnOpenURI
 * with the link's URI.
 */
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends View {

    public interface PDFReaderListener {
        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnPageModified(int pageno);
    }

    private Document document;
    private PDFReaderListener listener;
    private Page.Annotation annotation;
    private int pageno;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first page of doc. The flag is kept for the SDK's signature: the stand-in edits
     * nothing.
     */
    public void PDFOpen(Document doc, boolean editable, PDFReaderListener listener) {
        document = doc;
        this.listener = listener;
        pageno = 0;
        listener.OnPageChanged(pageno);
    }

    public Document PDFGetDoc() {
        return document;
    }

    public void PDFClose() {
        document = null;
        listener = null;
        annotation = null;
    }

    /** Follows the annotation tapped last. */
    public void PDFPerformAnnot() {
        Page.Annotation annot = annotation;
        annotation = null;
        if (annot != null && annot.GetURI() != null) {
            listener.OnOpenURI(annot.GetURI());
        }
    }

    /** A tap maps the shown page to the view's width, top edge to top edge. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && document != null
                && document.GetPageCount() > pageno && getWidth() > 0) {
            Page page = document.GetPage(pageno);
            float scale = getWidth() / page.GetWidth();
            Page.Annotation annot = page.GetAnnotFromPoint(event.getX() / scale,
                    page.GetHeight() - event.getY() / scale);
            if (annot != null) {
                annotation = annot;
                listener.OnAnnotClicked(new PDFVPage(), annot);
            }
        }
        return true;
    }
}
