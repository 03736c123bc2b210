/*
 * Stand-in for the Radaee PDF SDK's PDFVPage: the page of the reader that was touched.
 */
package com.radaee.view;

public class PDFVPage {

    private final int pageno;

    public PDFVPage(int pageno) {
        this.pageno = pageno;
    }

    public int GetPageNo() {
        return pageno;
    }
}
