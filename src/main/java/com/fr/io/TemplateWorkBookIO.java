package com.fr.io;

import com.fr.base.Env;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the templates (.cpt) of the reportlets folder of an env, decrypted on reading
 * and encrypted on writing while a template key is set (see XMLEncryptUtils).
 */
public class TemplateWorkBookIO {

    private static final String REPORTLETS = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * The template at the path (relative to the reportlets folder); null when there is no such
     * file.
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, REPORTLETS);
        // No such file gives null, not an exception.
        if (in == null) {
            return null;
        }
        try {
            WorkBook book = new WorkBook();
            book.readStream(XMLEncryptUtils.decodeInputStream(in));
            return book;
        } finally {
            in.close();
        }
    }

    /**
     * The time the template file at the path (relative to the reportlets folder) last changed;
     * 0 when there is no such file.
     */
    public static long lastModified(Env env, String path) {
        if (env == null || env.getPath() == null || path == null) {
            return 0;
        }
        // Backslashes become slashes so that both separators resolve; File.lastModified gives 0
        // for a file that does not exist.
        return new File(new File(env.getPath(), REPORTLETS), path.replace('\\', '/')).lastModified();
    }

    /**
     * Writes the template at the path (relative to the reportlets folder).
     */
    public static boolean writeTemplateWorkBook(Env env, TemplateWorkBook book, String path) throws Exception {
        // Any other TemplateWorkBook is turned into a WorkBook by writing it as XML and reading
        // that back, because only a WorkBook is exported.
        WorkBook workBook = book instanceof WorkBook ? (WorkBook) book : null;
        if (workBook == null) {
            workBook = new WorkBook();
            workBook.readStream(new ByteArrayInputStream(toBytes(book)));
        }
        // The export is made in memory first, so a failed export returns false before the file in
        // the env is opened.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (!workBook.export(content)) {
            return false;
        }
        OutputStream out = env.writeBean(path, REPORTLETS);
        if (out == null) {
            return false;
        }
        try {
            out.write(XMLEncryptUtils.encodeBytes(content.toByteArray()));
            return true;
        } finally {
            out.close();
        }
    }

    private static byte[] toBytes(TemplateWorkBook book) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        com.fr.stable.xml.XMLPrintWriter writer = com.fr.stable.xml.XMLPrintWriter.create(bytes);
        book.writeXML(writer);
        // Flush so that the buffered text reaches the byte stream before its bytes are taken.
        writer.flush();
        return bytes.toByteArray();
    }
}
