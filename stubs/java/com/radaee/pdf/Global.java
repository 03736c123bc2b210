/*
 * Stand-in for the Radaee PDF SDK (not served by any registry): the reader's global set-up. The
 * stand-in hands PDF work to Apache PDFBox, which needs neither a licence nor temporary files.
 */
package com.radaee.pdf;

import android.content.Context;

public final class Global {

    private Global() {
    }

    public static boolean Init(Context context) {
        return true;
    }

    public static void RemoveTmp() {
    }
}
