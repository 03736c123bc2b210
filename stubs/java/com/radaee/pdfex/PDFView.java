/*
 * Stand-in for the Radaee PDF SDK's PDFView: only its annotation-editing listener, which the app
 * implements. The stand-in edits no annotations, so nothing calls it.
 */
package com.radaee.pdfex;

public class PDFView {

    public interface PDFAnnotListener {
        void onAnnotDragStart(boolean canMove, boolean canResize);

        void onAnnotUpdate();

        void onAnnotEnd();

        void onAnnotEditBox(int type, String text, float textSize, float left, float top,
                float right, float bottom);

        void onAnnotComboBox(int selected, String[] options, float left, float top, float right,
                float bottom);
    }
}
