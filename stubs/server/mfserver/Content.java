package mfserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

/**
 * Server stand-in (not the real community server): unit descriptions (fluff), pictures, image
 * upload and database update packages, all read from and written to the data folder:
 * fluff/KIND/ID.txt (fields joined by XNX, as the app reads them), pictures/, rosterpics/,
 * techimages/, avatars/ (the profile's numbered gallery, N.jpg or N.png), maps/, contentimages/,
 * updates/DBVERSION.txt. The stand-in's own descriptions of the seeded units and lore entries are
 * shipped in the same places (see Data); planet details are Planets'.
 */
class Content {

    /** Fluff kinds served by GET ws/fluff/KIND?id=HEX where HEX is the app's encrypted id. */
    static final String[] FLUFF = {"mech", "vehicle", "aero", "support", "infantry", "tech", "equipment", "weapon",
            "ammo"};

    final Data data;
    final Accounts accounts;

    Content(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    void register(MFServer s) {
        for (String kind : FLUFF) s.route("ws/fluff/" + kind, r -> fluff(r, kind));
        s.route("ws/fluff/content", this::contentFluff);
        s.route("images/picselector", r -> picture(r, "pictures"));
        s.route("images/picselector_rosters", r -> picture(r, "rosterpics"));
        s.routePrefix("images/tech/", r -> file("techimages", r.path));
        s.routePrefix("images/avatars/", r -> file("avatars", r.path));
        s.routePrefix("images/maps/", r -> file("maps", r.path));
        s.routePrefix("images/content/", r -> file("contentimages", r.path));
        s.route("ws/imageupload", r -> upload(r, "pictures"));
        s.route("ws/imageuploadrosters", r -> upload(r, "rosterpics"));
        s.route("ws/rollingupdate", this::rollingUpdate);
    }

    private static String safe(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "_").replaceAll("^\\.+", "");
    }

    /** The id in a fluff URL: the value of the last query parameter, decrypted. */
    private static String fluffId(MFServer.Req r) {
        String hex = "";
        for (String v : r.query.values()) hex = v;
        if (hex.isEmpty()) hex = r.get("id");
        String id = Data.decrypt(hex);
        return id == null ? "" : id;
    }

    /**
     * GET: the stored fluff of the id (fields joined by XNX) or err:nofluff. POST with mylogin, the
     * encrypted id and fluff: the text is stored, OK.
     */
    private MFServer.Reply fluff(MFServer.Req r, String kind) {
        String id = safe(fluffId(r));
        if (id.isEmpty()) return MFServer.Reply.text("err:noid");
        File f = data.file("fluff/" + kind, id + ".txt");
        if ("POST".equals(r.method) && r.params.containsKey("fluff")) {
            if (accounts.auth(r.get("mylogin")) == null) return MFServer.Reply.text("err:invaliduser");
            data.write(f, r.get("fluff"));
            return MFServer.Reply.text("OK");
        }
        String text = data.read(f);
        return MFServer.Reply.text(text == null ? "err:nofluff" : text);
    }

    /** mylogin, contentid (encrypted id): the stored document, contentXNXrelated pages. */
    private MFServer.Reply contentFluff(MFServer.Req r) {
        if (accounts.auth(r.get("mylogin")) == null) return MFServer.Reply.text("err:invaliduser");
        String id = safe(Data.decrypt(r.get("contentid")));
        String text = id.isEmpty() ? null : data.read(data.file("fluff/content", id + ".txt"));
        return MFServer.Reply.text(text == null ? "err:nofluff" : text);
    }

    /** img (file name, with or without .jpg), else alt: the stored picture. */
    private MFServer.Reply picture(MFServer.Req r, String dir) throws Exception {
        for (String name : new String[]{r.get("img"), r.get("img") + ".jpg", r.get("alt"), r.get("alt") + ".jpg"}) {
            File f = new File(data.dir(dir), safe(name));
            if (!safe(name).isEmpty() && f.isFile()) return image(f);
        }
        return MFServer.Reply.notFound();
    }

    private MFServer.Reply file(String dir, String path) throws Exception {
        String name = safe(path.substring(path.lastIndexOf('/') + 1));
        File f = data.find(new File(data.dir(dir), name));
        if (!f.isFile() && name.endsWith(".jpg")) f = data.find(new File(data.dir(dir), name.replaceFirst("jpg$", "png")));
        return f.isFile() ? image(f) : MFServer.Reply.notFound();
    }

    private static MFServer.Reply image(File f) throws Exception {
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return new MFServer.Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** mylogin, imageid (file name), image (the picture's bytes in Base64): stored, OK. */
    private MFServer.Reply upload(MFServer.Req r, String dir) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return MFServer.Reply.text("err:invaliduser");
        String name = safe(r.get("imageid"));
        if (name.isEmpty()) return MFServer.Reply.text("err:noname");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.get("image"));
        } catch (IllegalArgumentException e) {
            return MFServer.Reply.text("err:invalidimage");
        }
        if (bytes.length == 0) return MFServer.Reply.text("err:invalidimage");
        try {
            Files.write(new File(data.dir(dir), name).toPath(), bytes);
        } catch (Exception e) {
            return MFServer.Reply.text("err:cannotstore");
        }
        return MFServer.Reply.text("OK");
    }

    /** dbversion: UPD + md5(package) + package when updates/DBVERSION.txt is stored, else err:noupdate. */
    private MFServer.Reply rollingUpdate(MFServer.Req r) {
        String version = safe(r.get("dbversion"));
        String pkg = version.isEmpty() ? null : data.read(data.file("updates", version + ".txt"));
        if (pkg == null) return MFServer.Reply.text("err:noupdate");
        return MFServer.Reply.text("UPD" + Data.md5(pkg) + pkg);
    }
}
