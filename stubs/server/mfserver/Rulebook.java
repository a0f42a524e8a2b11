package mfserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Server stand-in (not the real community server): the rulebook pages MFRulebook shows in its
 * WebView. The chapters are plain text files, BOOK/PAGE.txt (first line the title, then the
 * text), in the folder named by the system property mfportable.rulebook (default
 * stubs/server/rulebook). Each page carries the markers MFRulebook reads back from the page
 * (prevpage_N, nextpage_N, firstpage_N, lastpage_N, actpage_N).
 *   rulebook/display?book=BMR&page=N  one chapter
 *   rulebook/index?book=BMR            the chapter list, a link to each chapter
 *   rulebook/search?book=BMR[&q=TEXT]  a search form and the chapters holding TEXT
 */
public class Rulebook {

    final File root;

    Rulebook(File root) {
        this.root = root;
    }

    /** Adds the rulebook paths to a server. */
    public static void addTo(MFServer s) {
        new Rulebook(new File(System.getProperty("mfportable.rulebook", "stubs/server/rulebook"))).register(s);
    }

    void register(MFServer s) {
        s.route("rulebook/display", this::display);
        s.route("rulebook/index", this::index);
        s.route("rulebook/search", this::search);
    }

    /** Page number -> file of the book's chapters, in page order. */
    private TreeMap<Integer, File> pages(String book) {
        TreeMap<Integer, File> m = new TreeMap<>();
        File[] files = new File(root, book.replaceAll("[^A-Za-z0-9]", "")).listFiles();
        if (files == null) return m;
        for (File f : files) {
            String n = f.getName();
            if (n.matches("[0-9]+\\.txt")) m.put(Integer.parseInt(n.substring(0, n.length() - 4)), f);
        }
        return m;
    }

    private static String[] read(File f) throws Exception {
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        int nl = s.indexOf('\n');
        return nl < 0 ? new String[]{s, ""} : new String[]{s.substring(0, nl).trim(), s.substring(nl + 1).trim()};
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String book(MFServer.Req r) {
        String b = r.get("book").toUpperCase().replaceAll("[^A-Z0-9]", "");
        return b.isEmpty() ? "BMR" : b;
    }

    private MFServer.Reply display(MFServer.Req r) throws Exception {
        String book = book(r);
        TreeMap<Integer, File> pages = pages(book);
        if (pages.isEmpty()) return MFServer.Reply.notFound();
        int page;
        try {
            page = Integer.parseInt(r.get("page"));
        } catch (NumberFormatException e) {
            page = pages.firstKey();
        }
        File f = pages.get(page);
        if (f == null) return MFServer.Reply.notFound();
        Integer prev = pages.lowerKey(page);
        Integer next = pages.higherKey(page);
        String[] ch = read(f);
        StringBuilder sb = new StringBuilder();
        sb.append("<span id=\"firstpage_").append(pages.firstKey()).append("\"></span>");
        sb.append("<span id=\"prevpage_").append(prev == null ? page : prev).append("\"></span>");
        sb.append("<span id=\"actpage_").append(page).append("\"></span>");
        sb.append("<span id=\"nextpage_").append(next == null ? page : next).append("\"></span>");
        sb.append("<span id=\"lastpage_").append(pages.lastKey()).append("\"></span>");
        sb.append("<h2>").append(esc(ch[0])).append("</h2>");
        for (String para : ch[1].split("\\n\\s*\\n")) sb.append("<p>").append(esc(para.trim())).append("</p>");
        sb.append("<p><a href=\"").append(r.base).append("rulebook/index?book=").append(book).append("\">Contents</a> - page ")
                .append(page).append("</p>");
        return MFServer.Reply.html(html(book + " " + ch[0], sb.toString()));
    }

    private MFServer.Reply index(MFServer.Req r) throws Exception {
        String book = book(r);
        StringBuilder sb = new StringBuilder("<h2>" + esc(book) + " - Contents</h2><ul>");
        for (Map.Entry<Integer, File> e : pages(book).entrySet()) {
            sb.append("<li><a href=\"").append(r.base).append("rulebook/display?book=").append(book).append("&amp;page=").append(e.getKey())
                    .append("\">").append(esc(read(e.getValue())[0])).append("</a> (page ").append(e.getKey()).append(")</li>");
        }
        sb.append("</ul>");
        return MFServer.Reply.html(html(book + " Contents", sb.toString()));
    }

    private MFServer.Reply search(MFServer.Req r) throws Exception {
        String book = book(r);
        String q = r.get("q").trim();
        StringBuilder sb = new StringBuilder("<h2>" + esc(book) + " - Search</h2><form action=\"" + r.base + "rulebook/search\" method=\"get\">"
                + "<input type=\"hidden\" name=\"book\" value=\"" + book + "\"><input type=\"text\" name=\"q\" value=\"" + esc(q) + "\">"
                + "<input type=\"submit\" value=\"Search\"></form>");
        if (!q.isEmpty()) {
            List<String> hits = new ArrayList<>();
            for (Map.Entry<Integer, File> e : pages(book).entrySet()) {
                String[] ch = read(e.getValue());
                if ((ch[0] + "\n" + ch[1]).toLowerCase().contains(q.toLowerCase())) {
                    hits.add("<li><a href=\"" + r.base + "rulebook/display?book=" + book + "&amp;page=" + e.getKey() + "\">" + esc(ch[0]) + "</a></li>");
                }
            }
            sb.append(hits.isEmpty() ? "<p>No match</p>" : "<ul>" + String.join("", hits) + "</ul>");
        }
        return MFServer.Reply.html(html(book + " Search", sb.toString()));
    }
}
