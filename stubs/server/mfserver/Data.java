package mfserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server stand-in (not the real community server): the data folder and the protocol cipher.
 * Everything the server keeps is a file under the data folder: records are .properties files,
 * lists are text files. A file the data folder lacks is read from the stand-in's own data set in
 * the same place under stubs/server (system property mfportable.serverfiles): unit, planet and
 * content descriptions, planets, news, the unit generator's pool, avatars, era maps; what is posted goes to
 * the data folder and is read first. The cipher is the app's MCrypt scheme (AES/CBC, space
 * padding, hex), with the same key setting: system properties mfportable.cryptkey /
 * mfportable.cryptiv, same defaults.
 */
class Data {

    static final String DEFAULT_KEY = "MFPortableKey016";
    static final String DEFAULT_IV = "MFPortableIV0016";

    final File root;
    final File shipped = new File(System.getProperty("mfportable.serverfiles", "stubs/server"));

    Data(File root) {
        this.root = root;
        root.mkdirs();
    }

    /** The file itself, or where the data folder has none, the shipped file in its place. */
    File find(File f) {
        if (f.exists()) return f;
        File s = new File(shipped, root.getAbsoluteFile().toPath().relativize(f.getAbsoluteFile().toPath()).toString());
        return s.exists() ? s : f;
    }

    File dir(String name) {
        File d = new File(root, name);
        d.mkdirs();
        return d;
    }

    File file(String dirname, String filename) {
        return new File(dir(dirname), filename);
    }

    // ---- records (.properties) ----

    Properties load(File f) {
        f = find(f);
        Properties p = new Properties();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return p;
    }

    void save(File f, Properties p) {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    List<Properties> loadAll(String dirname) {
        List<Properties> list = new ArrayList<>();
        File[] files = dir(dirname).listFiles((d, n) -> n.endsWith(".properties"));
        File[] own = new File(shipped, dirname).listFiles((d, n) -> n.endsWith(".properties") && !new File(dir(dirname), n).exists());
        for (File[] l : new File[][]{files, own}) {
            if (l != null) {
                for (File f : l) list.add(load(f));
            }
        }
        return list;
    }

    /** Next number of a counter kept in counters.properties (first value: start, past the shipped records of that name). */
    int nextId(String counter, int start) {
        File f = new File(root, "counters.properties");
        Properties p = load(f);
        String[] own = new File(shipped, counter).list();
        for (String n : own == null ? new String[0] : own) {
            if (n.matches("[0-9]+\\.properties")) start = Math.max(start, Integer.parseInt(n.replace(".properties", "")) + 1);
        }
        int id = Integer.parseInt(p.getProperty(counter, Integer.toString(start)));
        p.setProperty(counter, Integer.toString(id + 1));
        save(f, p);
        return id;
    }

    // ---- text files ----

    String read(File f) {
        f = find(f);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void write(File f, String text) {
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A mail the real server would send: kept in mail/ as a text file. */
    void mail(String to, String subject, String body) {
        String name = now("yyyyMMddHHmmssSSS") + "_" + to.replaceAll("[^A-Za-z0-9@._-]", "_") + ".txt";
        write(file("mail", name), "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Digits of a time stamp (year first), padded to yyyyMMddHHmmss, so stamps compare as text. */
    static String stampKey(String stamp) {
        String digits = stamp == null ? "" : stamp.replaceAll("[^0-9]", "");
        while (digits.length() < 14) digits += "0";
        return digits.substring(0, 14);
    }

    // ---- cipher ----

    static String decrypt(String hex) {
        try {
            byte[] raw = new byte[hex.length() / 2];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key(), iv());
            return new String(c.doFinal(raw), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String text) {
        try {
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[Math.max(16, ((raw.length + 15) / 16) * 16)];
            System.arraycopy(raw, 0, padded, 0, raw.length);
            for (int i = raw.length; i < padded.length; i++) padded[i] = ' ';
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key(), iv());
            return hex(c.doFinal(padded));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(System.getProperty("mfportable.cryptkey", DEFAULT_KEY).getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static IvParameterSpec iv() {
        return new IvParameterSpec(System.getProperty("mfportable.cryptiv", DEFAULT_IV).getBytes(StandardCharsets.UTF_8));
    }
}
