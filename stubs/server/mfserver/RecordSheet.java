package mfserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Server stand-in (not the real community server, which renders record sheets): ws/recsheet answers
 * a plain one-page PDF that lists what the app posted for the sheet (unit id, type, options), so the
 * app's download, save and open of a record sheet run. mylogin must be a registered account, else
 * err:invaliduser.
 */
class RecordSheet {

    final Accounts accounts;

    RecordSheet(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(MFServer s) {
        s.route("ws/recsheet", this::recsheet);
    }

    private MFServer.Reply recsheet(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return MFServer.Reply.text("err:invaliduser");
        List<String> lines = new ArrayList<>();
        lines.add("Record sheet");
        for (Map.Entry<String, String> p : r.params.entrySet())
            if (!p.getKey().equals("mylogin")) lines.add(p.getKey() + ": " + p.getValue());
        return new MFServer.Reply(200, "application/pdf", pdf(lines));
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 14 TL\n");
        for (String l : lines)
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
