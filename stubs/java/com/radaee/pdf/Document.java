/*
 * Stand-in for the Radaee PDF SDK's Document: opening and reading the file are handed to Apache
 * PDFBox. Open returns 0 on success, -1 when a password is needed, -3 for a damaged file and -10
 * when the file cannot be read.
 */
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class Document {

    private PDDocument document;

    public int Open(String path, String password) {
        Close();
        File file = new File(path);
        if (!file.canRead()) {
            return -10;
        }
        try {
            document = password == null ? Loader.loadPDF(file) : Loader.loadPDF(file, password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    public void Close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // the file is released either way
            }
            document = null;
        }
    }

    public int GetPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public Page GetPage(int pageno) {
        return new Page(document.getPage(pageno));
    }
}
