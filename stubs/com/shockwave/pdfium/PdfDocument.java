// Stand-in for pdfium-android (com.shockwave.pdfium), whose native library can't load here: an
// opened document's page count and page sizes (points), read with Apache PDFBox.
package com.shockwave.pdfium;

import android.graphics.RectF;

public class PdfDocument {
    final float[] pageWidths;
    final float[] pageHeights;

    PdfDocument(float[] pageWidths, float[] pageHeights) {
        this.pageWidths = pageWidths;
        this.pageHeights = pageHeights;
    }

    /**
     * Empty here, while pdfium-android's Meta carries the title, author and other document fields.
     */
    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
