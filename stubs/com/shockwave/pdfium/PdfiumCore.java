// Stand-in for pdfium-android (com.shockwave.pdfium), whose native library can't load here. A plain
// stand-in, no PDF renderer: it opens the document with Apache PDFBox for the real page count and
// page sizes (in pixels at the screen's density, as pdfium gives them) and renders every page
// blank (white); no links, no table of contents.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies the whole file into memory and closes the descriptor here, while pdfium-android
        // hands the descriptor to native code and keeps it until closeDocument.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        return newDocument(bytes.toByteArray(), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try (PDDocument document = Loader.loadPDF(data, password == null ? "" : password)) {
            int count = document.getNumberOfPages();
            float[] widths = new float[count];
            float[] heights = new float[count];
            for (int i = 0; i < count; i++) {
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                widths[i] = turned ? box.getHeight() : box.getWidth();
                heights[i] = turned ? box.getWidth() : box.getHeight();
            }
            return new PdfDocument(widths, heights);
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageWidths.length;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return new Size((int) (doc.pageWidths[index] * dpi / 72), (int) (doc.pageHeights[index] * dpi / 72));
    }

    public long openPage(PdfDocument doc, int index) {
        // Gives back the index itself and opens nothing, where pdfium-android returns a native
        // page pointer.
        return index;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Maps a rectangle in page points to the drawn page's pixels. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // rotate is ignored here, while pdfium-android's mapping applies it.
        float sx = sizeX / doc.pageWidths[pageIndex];
        float sy = sizeY / doc.pageHeights[pageIndex];
        return new RectF(startX + coords.left * sx, startY + (doc.pageHeights[pageIndex] - coords.top) * sy,
                startX + coords.right * sx, startY + (doc.pageHeights[pageIndex] - coords.bottom) * sy);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /**
     * Does nothing, while pdfium-android frees the native document here.
     */
    public void closeDocument(PdfDocument doc) {
    }
}
