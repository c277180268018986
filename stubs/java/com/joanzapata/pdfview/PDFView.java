// Stand-in for com.joanzapata.pdfview.PDFView, which no package registry serves. It renders no
// PDF: loading a file shows the file's name. Only the calls the app makes are here.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Collects the display options for a file; load() shows it.
     */
    public class Configurator {
        private final File mFile;

        private Configurator(File file) {
            mFile = file;
        }

        /** No minimap in the stand-in. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /** No pages to swipe in the stand-in. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            setText(mFile.getName());
        }
    }
}
