package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Template encryption: once the manager sets a key, the files of the reportlets folder are kept encrypted with it and decrypted on reading.
 * An encrypted file = mark "ECP1" + 16 byte random IV + AES/CBC cipher text; the AES key is the first 16 bytes of the SHA-256 of the key.
 * The key is kept in resources/encrypt.key of the env.
 */
public class XMLEncryptUtils {

    /**
     * A file starting with these 4 bytes counts as encrypted; the header is 4 + 16 = 20 bytes
     * before the cipher text.
     */
    private static final byte[] MAGIC = {'E', 'C', 'P', '1'};
    private static final int IV_LENGTH = 16;
    private static final String KEY_FILE = "encrypt.key";
    private static final String REPORTLETS = "reportlets";

    private XMLEncryptUtils() {
    }

    /**
     * The current key, empty when not set
     */
    public static synchronized String getKEY() {
        File file = keyFile();
        // No env or no key file means no key.
        if (file == null || !file.isFile()) {
            return StringUtils.EMPTY;
        }
        try {
            // Trimmed, so spaces or a line break around the key in the file are ignored.
            return new String(readAll(new FileInputStream(file)), "UTF-8").trim();
        } catch (Exception e) {
            // A read failure counts as no key.
            FRContext.getLogger().error(e.getMessage(), e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * Sets the key; empty means no encryption
     */
    public static synchronized void setKEY(String key) {
        File file = keyFile();
        if (file == null) {
            return;
        }
        try {
            // Clearing the key does not decrypt existing templates, and convertAllFile does
            // nothing without a key, so run decodeAllFile before clearing it.
            if (StringUtils.isEmpty(key)) {
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            // Creates the resources folder when it is missing.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(key.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The reportlets folder of the current env
     */
    public static File getReportletFolder() {
        Env env = FRContext.getCurrentEnv();
        return env == null ? null : new File(env.getPath(), REPORTLETS);
    }

    /**
     * Decrypts an input: encrypted content with the current key, plain content as it is
     *
     * @param in the input, closed after reading
     * @return the plain input, null when in is null
     * @throws Exception the content is encrypted and the key is wrong or not set
     */
    public static InputStream decodeInputStream(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        // Reads the whole input into memory and closes it.
        byte[] bytes = readAll(in);
        // Plain content passes through, so plain and encrypted files can be read side by side.
        if (!isEncrypted(bytes)) {
            return new ByteArrayInputStream(bytes);
        }
        String key = getKEY();
        if (StringUtils.isEmpty(key)) {
            throw new Exception("The template is encrypted and no key is set.");
        }
        return new ByteArrayInputStream(decrypt(bytes, key));
    }

    /**
     * Encrypts the content with the current key; without a key it stays plain
     */
    public static byte[] encodeBytes(byte[] plain) throws Exception {
        String key = getKEY();
        // Without a key the same array is returned, not a copy.
        return StringUtils.isEmpty(key) ? plain : encrypt(plain, key);
    }

    /**
     * Encrypts with the current key every plain template of the folder and sub folders; nothing without a key.
     */
    public static void encodeAllFile(File folder) {
        convertAllFile(folder, true);
    }

    /**
     * Decrypts with the current key every encrypted template of the folder and sub folders
     */
    public static void decodeAllFile(File folder) {
        convertAllFile(folder, false);
    }

    /**
     * Encrypts every plain template (encode) or decrypts every encrypted template (not encode) of the folder and
     * sub folders; other files, such as the reuse files of the share folder, stay as they are
     */
    private static void convertAllFile(File folder, boolean encode) {
        String key = getKEY();
        // Without a key nothing changes in either direction.
        if (folder == null || StringUtils.isEmpty(key)) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                convertAllFile(files[i], encode);
                continue;
            }
            String name = files[i].getName().toLowerCase();
            // The name is lower-cased first, so ".CPT" matches too.
            if (!name.endsWith(".cpt") && !name.endsWith(".frm") && !name.endsWith(".form")) {
                continue;
            }
            try {
                byte[] bytes = readAll(new FileInputStream(files[i]));
                // Only plain files are encrypted and only encrypted files are decrypted, so
                // running it again changes nothing.
                if (isEncrypted(bytes) != encode) {
                    writeAll(files[i], encode ? encrypt(bytes, key) : decrypt(bytes, key));
                }
            } catch (Exception e) {
                // A failing file is logged and skipped; the rest of the folder is still converted.
                FRContext.getLogger().error(files[i].getPath() + ": " + e.getMessage(), e);
            }
        }
    }

    private static File keyFile() {
        Env env = FRContext.getCurrentEnv();
        return env == null ? null : new File(new File(env.getPath(), "resources"), KEY_FILE);
    }

    private static boolean isEncrypted(byte[] bytes) {
        // Content shorter than 20 bytes is never taken as encrypted.
        return bytes.length >= MAGIC.length + IV_LENGTH
                && Arrays.equals(Arrays.copyOf(bytes, MAGIC.length), MAGIC);
    }

    private static byte[] encrypt(byte[] plain, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV each time, so the same content encrypts to different bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to the next multiple of 16: 100 plain bytes give 112, 16 give
        // 32; the file is 20 bytes longer.
        byte[] body = cipher.doFinal(plain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC);
        out.write(iv);
        out.write(body);
        return out.toByteArray();
    }

    private static byte[] decrypt(byte[] data, String key) throws Exception {
        byte[] iv = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        // With a wrong key doFinal usually throws a padding error.
        return cipher.doFinal(data, MAGIC.length + IV_LENGTH, data.length - MAGIC.length - IV_LENGTH);
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // The first 16 of the 32 digest bytes make an AES-128 key; changing this makes existing
        // files unreadable.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copyBinaryTo(in, out);
            return out.toByteArray();
        } finally {
            // The input is closed even when copying fails.
            in.close();
        }
    }

    private static void writeAll(File file, byte[] bytes) throws Exception {
        // FileOutputStream truncates the file, so it is rewritten in place.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
