package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.script.Calculator;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ParameterProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local env: rooted at a local folder, the WEB-INF folder of the web app at run time.
 * Templates are in reportlets, config files in resources, compiled classes in classes.
 */
public class LocalEnv implements Env {

    private static final String RESOURCES = "resources";
    private static final String CLASSES = "classes";
    private static final String SHARE = "reportlets/FineReport.Reuse";
    private static final String LIC_NAME = "report.lic";

    private String path;
    private String buildFilePath;

    /**
     * @param path the env root folder
     */
    public LocalEnv(String path) {
        // Stored absolute so that all later child paths are independent of the working directory.
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public String getWebReportPath() {
        File parent = new File(path).getParentFile();
        // A root without a parent is used as its own web app root.
        return parent == null ? path : parent.getAbsolutePath();
    }

    public String getSharePath() {
        return new File(path, SHARE).getAbsolutePath();
    }

    public String getLicName() {
        return LIC_NAME;
    }

    /**
     * Packed when the root is not a writable folder (e.g. run from the war itself)
     */
    public boolean isPackDeploy() {
        File root = new File(path);
        // A missing or read-only root counts as packed, so callers treat files there as not
        // writable.
        return !root.isDirectory() || !root.canWrite();
    }

    public void setBuildFilePath(String buildFilePath) {
        this.buildFilePath = buildFilePath;
    }

    public String getBuildFilePath() {
        return buildFilePath;
    }

    public FileNode[] listFile(String dirPath) throws Exception {
        return listNodes(path, dirPath);
    }

    public FileNode[] listReportPathFile(String dirPath) throws Exception {
        return listNodes(getWebReportPath(), dirPath);
    }

    /**
     * Paths in the nodes are relative to rootPath, use "/", and have no leading or trailing slash.
     * For example, dirPath "\reportlets\" holding a.cpt gives "reportlets/a.cpt".
     */
    private static FileNode[] listNodes(String rootPath, String dirPath) {
        File dir = new File(rootPath, normalize(dirPath));
        if (dir.isFile()) {
            // A path to a file gives a single node for that file.
            return new FileNode[]{new FileNode(trimSlash(normalize(dirPath)), false, dir.lastModified())};
        }
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles gives null for a missing or unreadable folder. That becomes an empty
            // array, not an exception.
            return new FileNode[0];
        }
        sortFiles(files);
        String parent = trimSlash(normalize(dirPath));
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            // At the root no leading slash is added.
            String envPath = parent.length() == 0 ? files[i].getName() : parent + "/" + files[i].getName();
            nodes[i] = new FileNode(envPath, files[i].isDirectory(), files[i].lastModified());
        }
        return nodes;
    }

    public String[] listCpt(String dirPath, boolean recursive) {
        List<String> result = new ArrayList<String>();
        // A missing folder gives an empty array. Sub folders are visited in the sorted order.
        collectCpt(new File(path, normalize(dirPath)), trimSlash(normalize(dirPath)), recursive, result);
        return result.toArray(new String[result.size()]);
    }

    private static void collectCpt(File dir, String envDir, boolean recursive, List<String> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        sortFiles(files);
        for (int i = 0; i < files.length; i++) {
            String envPath = envDir.length() == 0 ? files[i].getName() : envDir + "/" + files[i].getName();
            if (files[i].isDirectory()) {
                if (recursive) {
                    collectCpt(files[i], envPath, true, result);
                }
            } else if (files[i].getName().toLowerCase().endsWith(".cpt")) {
                result.add(envPath);
            }
        }
    }

    public InputStream readBean(String beanPath, String prefix) throws Exception {
        // Leading slashes are stripped, so "/a.xml" resolves as prefix/a.xml, not as an absolute
        // path. Folders and missing files give null.
        return openIfExists(new File(new File(path, normalize(prefix)), normalize(beanPath)));
    }

    public OutputStream writeBean(String beanPath, String prefix) throws Exception {
        File file = new File(new File(path, normalize(prefix)), normalize(beanPath));
        mkParent(file);
        // An existing file is overwritten. The caller closes the stream.
        return new FileOutputStream(file);
    }

    public InputStream readResource(String name) throws Exception {
        return readBean(name, RESOURCES);
    }

    /**
     * Writes a temp file then replaces, so a failed write keeps the old file
     */
    public boolean writeResource(XMLFileManagerProvider mgr) throws Exception {
        if (mgr == null) {
            return false;
        }
        File file = new File(new File(path, RESOURCES), mgr.fileName());
        mkParent(file);
        // The temp file sits in the same folder, so the final rename stays within one folder.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            XMLTools.writeOutputStreamXML(mgr, out);
        } finally {
            // If writing throws, the old file is untouched and the temp file is left behind.
            out.close();
        }
        // The old file is deleted first because renameTo may not replace an existing target on
        // every platform. If the delete fails, the temp file is removed and the old file kept. If
        // the later rename fails, false is returned and the temp file remains.
        if (file.exists() && !file.delete()) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    public InputStream getDataSourceInputStream(String name) throws Exception {
        return readResource(name);
    }

    public boolean fileExists(String filePath) throws Exception {
        return new File(path, normalize(filePath)).exists();
    }

    public boolean createFile(String filePath) throws Exception {
        File file = new File(path, normalize(filePath));
        mkParent(file);
        // False when the file already exists. Parent folders are made first.
        return file.createNewFile();
    }

    public boolean deleteFile(String filePath) {
        File file = new File(path, normalize(filePath));
        // A missing path gives false. Folders are deleted with everything in them.
        return file.exists() && delete(file);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Results for the children are not checked. A child that stays makes the folder's
                // own delete fail, so the result is false.
                delete(children[i]);
            }
        }
        return file.delete();
    }

    public File[] readPathSvgFiles(String dirPath) {
        File[] files = new File(path, normalize(dirPath)).listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> svgs = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".svg")) {
                svgs.add(files[i]);
            }
        }
        File[] result = svgs.toArray(new File[svgs.size()]);
        // Only plain .svg files, any letter case, sorted by name ignoring case.
        sortFiles(result);
        return result;
    }

    /**
     * Compiles with the Java compiler of the runtime; the classes go to the classes folder.
     * The class name is the public class of the source, the package its package line.
     */
    public JavaCompileInfo compilerSourceCode(String sourceText) throws Exception {
        JavaCompileInfo info = new JavaCompileInfo();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null on a runtime without the compiler. This case is
        // reported as an error, not thrown.
        if (compiler == null) {
            info.addError("No Java compiler is available on the server (a JDK is needed).");
            return info;
        }
        // The first match gives the file name, because javac requires a public type to be in a
        // file of the same name. Only final or abstract may stand between public and the type
        // keyword.
        Matcher m = Pattern.compile("public\\s+(?:final\\s+|abstract\\s+)*(?:class|interface|enum)\\s+(\\w+)").matcher(sourceText);
        if (!m.find()) {
            info.addError("No public class found in the source code.");
            return info;
        }
        // A new folder per call, so compiles running at the same time never share a source file.
        File sourceDir = new File(System.getProperty("java.io.tmpdir"), "env-compile-" + System.nanoTime());
        File sourceFile = new File(sourceDir, m.group(1) + ".java");
        File classesDir = new File(path, CLASSES);
        // Made before compiling because javac writes its classes into the -d folder.
        classesDir.mkdirs();
        try {
            sourceDir.mkdirs();
            OutputStream out = new FileOutputStream(sourceFile);
            try {
                out.write(sourceText.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Class path: the JVM class path, then earlier compiled classes, then every jar in lib
            // through the "*" wildcard that javac expands.
            String classPath = System.getProperty("java.class.path") + File.pathSeparator + classesDir.getAbsolutePath()
                    + File.pathSeparator + new File(path, "lib").getAbsolutePath() + File.separator + "*";
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
            StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, Charset.forName("UTF-8"));
            try {
                boolean ok = compiler.getTask(null, fileManager, diagnostics,
                        Arrays.asList("-encoding", "UTF-8", "-classpath", classPath, "-d", classesDir.getAbsolutePath()),
                        null, fileManager.getJavaFileObjects(sourceFile)).call().booleanValue();
                boolean reported = false;
                for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                    if (d.getKind() == Diagnostic.Kind.ERROR) {
                        info.addError("line " + d.getLineNumber() + ": " + d.getMessage(null));
                        reported = true;
                    }
                }
                // A failed compile with no error diagnostic still gets a message, so a failure
                // never comes back without errors.
                if (!ok && !reported) {
                    info.addError("The compilation failed.");
                }
            } finally {
                fileManager.close();
            }
        } finally {
            // The temporary source folder is removed on success and on failure. The compiled
            // classes stay.
            delete(sourceDir);
        }
        return info;
    }

    /**
     * No plugin is installed, so there is no plugin service: the result is empty
     */
    public String pluginServiceAction(String serviceID, String req) throws Exception {
        return "";
    }

    public boolean testConnection(Connection database) throws Exception {
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            // A null connection from the driver counts as failure. Exceptions are logged and give
            // false, not thrown.
            return conn != null;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            close(conn);
        }
    }

    public String[] getTableSchema(Connection database) throws Exception {
        java.sql.Connection conn = database.createConnection();
        try {
            List<String> schemas = new ArrayList<String>();
            ResultSet rs = conn.getMetaData().getSchemas();
            try {
                while (rs.next()) {
                    schemas.add(rs.getString("TABLE_SCHEM"));
                }
            } finally {
                rs.close();
            }
            return schemas.toArray(new String[schemas.size()]);
        } finally {
            close(conn);
        }
    }

    public boolean isOracle(Connection database) throws Exception {
        java.sql.Connection conn = database.createConnection();
        try {
            return isOracle(conn);
        } finally {
            close(conn);
        }
    }

    private static boolean isOracle(java.sql.Connection conn) throws Exception {
        String product = conn.getMetaData().getDatabaseProductName();
        // Decided by the product name, ignoring case.
        return product != null && product.toLowerCase().indexOf("oracle") >= 0;
    }

    public TableProcedure[] getTableProcedure(Connection database, String type, String schema) throws Exception {
        java.sql.Connection conn = database.createConnection();
        try {
            DatabaseMetaData meta = conn.getMetaData();
            List<TableProcedure> result = new ArrayList<TableProcedure>();
            // "PROCEDURE", in any letter case, reads procedures. Every other type is passed to
            // getTables, where a null type means all types.
            if ("PROCEDURE".equalsIgnoreCase(type)) {
                ResultSet rs = meta.getProcedures(null, schema, null);
                try {
                    while (rs.next()) {
                        result.add(new TableProcedure(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), "PROCEDURE"));
                    }
                } finally {
                    rs.close();
                }
            } else {
                ResultSet rs = meta.getTables(null, schema, null, type == null ? null : new String[]{type});
                try {
                    while (rs.next()) {
                        // without a schema asked for, the database's own catalog tables are left out
                        if (schema != null || !"INFORMATION_SCHEMA".equalsIgnoreCase(rs.getString("TABLE_SCHEM"))) {
                            result.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE")));
                        }
                    }
                } finally {
                    rs.close();
                }
            }
            return result.toArray(new TableProcedure[result.size()]);
        } finally {
            close(conn);
        }
    }

    /**
     * Oracle: from ALL_SOURCE; other databases: from INFORMATION_SCHEMA.ROUTINES
     */
    public String getProcedureText(String connectionName, String procedureName) throws Exception {
        Connection database = DatasourceManager.getProviderInstance().getConnection(connectionName);
        // An unknown connection or a null name gives "" without opening a connection.
        if (database == null || procedureName == null) {
            return "";
        }
        java.sql.Connection conn = database.createConnection();
        try {
            boolean oracle = isOracle(conn);
            String sql = oracle
                    ? "SELECT TEXT FROM ALL_SOURCE WHERE NAME = ? ORDER BY LINE"
                    : "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ?";
            PreparedStatement ps = conn.prepareStatement(sql);
            try {
                // Oracle keeps unquoted names in upper case, so the name is upper-cased for Oracle
                // only.
                ps.setString(1, oracle ? procedureName.toUpperCase() : procedureName);
                ResultSet rs = ps.executeQuery();
                StringBuilder sb = new StringBuilder();
                try {
                    // Rows are joined with no separator between them. Null rows are skipped.
                    while (rs.next()) {
                        String line = rs.getString(1);
                        if (line != null) {
                            sb.append(line);
                        }
                    }
                } finally {
                    rs.close();
                }
                return sb.toString();
            } finally {
                ps.close();
            }
        } finally {
            close(conn);
        }
    }

    public ParameterProvider[] getStoreProcedureParameters(StoreProcedure procedure) {
        return procedure.getParameters(Calculator.createCalculator());
    }

    /**
     * The parameters from the procedure columns of the database; input parameters get the given default value
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName, String parameterDefaultValue) throws Exception {
        Connection database = DatasourceManager.getProviderInstance().getConnection(connectionName);
        if (database == null || procedureName == null) {
            return new StoreProcedureParameter[0];
        }
        java.sql.Connection conn = database.createConnection();
        try {
            List<StoreProcedureParameter> result = new ArrayList<StoreProcedureParameter>();
            // Null catalog and schema search every schema. The name is a LIKE pattern, so "_" and
            // "%" act as wildcards.
            ResultSet rs = conn.getMetaData().getProcedureColumns(null, null, procedureName, null);
            try {
                while (rs.next()) {
                    int columnType = rs.getShort("COLUMN_TYPE");
                    int schema;
                    if (columnType == DatabaseMetaData.procedureColumnIn) {
                        schema = StoreProcedureParameter.IN;
                    } else if (columnType == DatabaseMetaData.procedureColumnInOut) {
                        schema = StoreProcedureParameter.INOUT;
                    } else if (columnType == DatabaseMetaData.procedureColumnOut) {
                        schema = StoreProcedureParameter.OUT;
                    } else {
                        // Return values, result columns and unknown column kinds are skipped.
                        continue;
                    }
                    // OUT parameters get no value. IN and INOUT get the given default.
                    Object value = schema == StoreProcedureParameter.OUT ? null : parameterDefaultValue;
                    result.add(new StoreProcedureParameter(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), schema, value));
                }
            } finally {
                rs.close();
            }
            return result.toArray(new StoreProcedureParameter[result.size()]);
        } finally {
            close(conn);
        }
    }

    /**
     * A failed close is swallowed, so it never replaces the result or the exception already
     * thrown.
     */
    private static void close(java.sql.Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ignore) {
                // a failed close does not change the result
            }
        }
    }

    private static InputStream openIfExists(File file) throws Exception {
        // Folders and missing files give null, not an exception.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    private static void mkParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. A failure shows up later when the file is opened.
            parent.mkdirs();
        }
    }

    /**
     * Turns "\" into "/" and drops the leading "/"; null gives ""
     */
    private static String normalize(String p) {
        if (p == null) {
            return "";
        }
        // For example, "\\a\b" becomes "a/b". Only leading slashes are stripped; ".." is left as
        // it is.
        String s = p.replace('\\', '/');
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    private static String trimSlash(String p) {
        // Removes at most one trailing slash.
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /**
     * folders first, then by name
     */
    private static void sortFiles(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    // Folders sort before files. Within each group, names are compared ignoring
                    // case.
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    }
}
