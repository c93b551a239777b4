package com.fr.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Runs the web app as web.xml maps it, in an embedded Jetty on a free port of this machine. The
 * web app is a new copy of src/main/webapp under target/ for each run, so the server's writes stay
 * out of the sources and no run sees the records of an earlier one.
 */
public final class ServerTestSupport {

    private static Server server;
    private static String base;
    private static Env env;

    private ServerTestSupport() {
    }

    /**
     * Starts the server once for all tests; gives the address of the ReportServer servlet. The
     * servlet sets the env (the copy's WEB-INF) as on a real start; since other tests set envs of
     * their own, the server's env is made current again on each call.
     */
    public static synchronized String start() throws Exception {
        if (server == null) {
            Path webapp = Files.createTempDirectory(new File("target").toPath(), "test-webapp");
            copy(new File("src/main/webapp").toPath(), webapp);
            // The current env is cleared so the servlet's start sets the copy's WEB-INF, not an
            // env another test left in this JVM.
            FRContext.setCurrentEnv(null);
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            // Port 0 lets the system choose a free port; getLocalPort gives the real one only
            // after start.
            connector.setPort(0);
            server.addConnector(connector);
            WebAppContext context = new WebAppContext(webapp.toString(), "/");
            // With parent loader priority, the tests and the web app load the same classes and
            // share their static state, such as the current env read after start.
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            // The env is read after start, once the servlet has set it.
            env = FRContext.getCurrentEnv();
            base = "http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer";
        } else if (FRContext.getCurrentEnv() != env) {
            FRContext.setCurrentEnv(env);
        }
        return base;
    }

    /**
     * The answer to a GET of the servlet with the query; the status first, then the body.
     */
    public static Answer get(String query) throws IOException {
        return request(query, null);
    }

    /**
     * The answer to a POST of the body to the servlet with the query.
     */
    public static Answer request(String query, byte[] body) throws IOException {
        return request(query, body, null);
    }

    /**
     * The answer to a POST of the body of the content type (null for a form) to the servlet with
     * the query.
     */
    public static Answer request(String query, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "?" + query).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = conn.getResponseCode();
        // For a status of 400 or more, getInputStream throws, so the body comes from the error
        // stream. That stream is null when there is no body, and the answer then has no bytes.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return new Answer(status, new byte[0]);
        }
        byte[] bytes = read(in);
        in.close();
        return new Answer(status, bytes);
    }

    /**
     * The bytes of the stream to its end.
     */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * Makes a new copy of the web app's WEB-INF, in the folder, the current env; gives the env that
     * was current before.
     */
    public static Env useCopyOfWebInf(File folder) throws IOException {
        Env before = FRContext.getCurrentEnv();
        copy(new File("src/main/webapp/WEB-INF").toPath(), folder.toPath());
        FRContext.setCurrentEnv(new LocalEnv(folder.getAbsolutePath()));
        return before;
    }

    /**
     * Copies the folder from into the folder to.
     */
    public static void copy(final Path from, final Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                String name = String.valueOf(dir.getFileName());
                if ("embed".equals(name) || "cache".equals(name)) {
                    // the embedded database and the uploads a run of the server made: a copy
                    // starts without them
                    return FileVisitResult.SKIP_SUBTREE;
                }
                // The relative path is resolved by its string so the two folders need not share a
                // file system provider.
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // REPLACE_EXISTING lets a copy go into a folder that already holds some of the
                // files.
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * An HTTP answer: its bytes, and the body they give in UTF-8.
     */
    public static final class Answer {
        public final int status;
        public final byte[] bytes;
        public final String body;

        Answer(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
            // The body is decoded even for binary answers such as PDF or PNG; use bytes for those.
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
