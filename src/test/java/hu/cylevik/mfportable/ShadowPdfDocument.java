/*
 * Replaces PdfDocument under Robolectric with an in-memory version. startPage hands out a page
 * whose canvas draws on a white ARGB bitmap, and finishPage files that bitmap together with the
 * page's info. writeTo emits a PDF 1.4 file in which each bitmap becomes one deflated RGB image
 * filling its page. Calls must alternate startPage and finishPage; after close, startPage,
 * finishPage and writeTo all throw.
 */
package hu.cylevik.mfportable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's PDF writer (android.graphics.pdf.PdfDocument), which Robolectric does
 * not implement (its native document is never created, so every page start fails). Each page is
 * drawn on a bitmap of the page's size; writeTo writes a plain PDF with one image per page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * infos and pages grow together in finishPage, so index i of one list matches index i of the
     * other.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * The page currently being drawn; it is null between finishPage and the next startPage.
     */
    private Bitmap current;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current != null) throw new IllegalStateException("Previous page not finished!");
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        // The Page is built by reflection around a Canvas on the bitmap, so whatever the caller
        // draws lands in current.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current == null) throw new IllegalStateException("invalid page");
        infos.add(page.getInfo());
        // The stored bitmap is current itself; page only supplies the info.
        pages.add(current);
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Returns a copy, so callers cannot change the recorded list.
        return new ArrayList<>(infos);
    }

    @Implementation
    protected void close() {
        // Only sets the flag; the bitmaps stay held.
        closed = true;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Objects are numbered from 1: the catalog, the page tree, then three per page (page 3+3i,
        // contents 4+3i, image 5+3i); two pages give Kids [3 0 R 6 0 R ].
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
        for (int i = 0; i < pages.size(); i++) {
            Bitmap b = pages.get(i);
            int w = b.getWidth(), h = b.getHeight();
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (4 + 3 * i)
                    + " 0 R /Resources << /XObject << /Im0 " + (5 + 3 * i) + " 0 R >> >> >>"));
            // The content stream scales the unit-square image to w by h and paints it, so the
            // image fills the MediaBox.
            objects.add(stream("", ascii("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q")));
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                // Each pixel becomes three bytes in red, green, blue order, and alpha is dropped;
                // the image dictionary below declares 8-bit DeviceRGB to match.
                for (int p : px) {
                    z.write(Color.red(p));
                    z.write(Color.green(p));
                    z.write(Color.blue(p));
                }
            }
            // The Length is the size of the deflated bytes, which matches the FlateDecode filter.
            objects.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb.toByteArray()));
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            // Records the byte offset at which each object starts, for the xref table.
            offsets[i] = pdf.size();
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int xref = pdf.size();
        // Entry 0 is the required free head, so the table and Size both count objects plus one.
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is a ten-digit offset, a five-digit generation and "n" with a two-byte line
        // end, which makes the fixed 20 bytes the format expects.
        for (long o : offsets) tail.append(String.format("%010d 00000 n \n", o));
        // startxref gives the byte position of the xref keyword.
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(ascii(tail.toString()));
        out.write(pdf.toByteArray());
    }

    private static byte[] stream(String dict, byte[] data) throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // The Length counts only data; the newline before endstream lies outside it.
        s.write(ascii("<< " + dict + " /Length " + data.length + " >>\nstream\n"));
        s.write(data);
        s.write(ascii("\nendstream"));
        return s.toByteArray();
    }

    private static byte[] ascii(String s) {
        // All text written here is ASCII, so byte counts equal character counts and the recorded
        // offsets stay exact.
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
