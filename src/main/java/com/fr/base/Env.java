package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ParameterProvider;
import com.fr.stable.file.XMLFileManagerProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The report env: where the templates, resources and config files are, and some operations on connections.
 * Paths are relative to the env root (the WEB-INF folder of the web app at run time), with "/".
 */
public interface Env {

    /**
     * Absolute path of the env root
     */
    String getPath();

    /**
     * Absolute path of the web app root (the parent of the env root)
     */
    String getWebReportPath();

    /**
     * Absolute path of the shared component folder
     */
    String getSharePath();

    /**
     * File name of the licence file, in the resources folder
     */
    String getLicName();

    /**
     * Whether deployed as a packed war (files cannot be written)
     */
    boolean isPackDeploy();

    /**
     * Sets the path of the build information file, relative to the env root
     */
    void setBuildFilePath(String buildFilePath);

    /**
     * Path of the build information file
     */
    String getBuildFilePath();

    /**
     * Lists the files and folders of a folder; for a file path, the file itself
     *
     * @param dirPath folder path relative to the env root
     * @return the file nodes, empty when the path does not exist
     */
    FileNode[] listFile(String dirPath) throws Exception;

    /**
     * Lists the files and folders of a folder of the web app
     *
     * @param dirPath folder path relative to the web app root
     * @return the file nodes
     */
    FileNode[] listReportPathFile(String dirPath) throws Exception;

    /**
     * Lists the template (cpt) paths of a folder
     *
     * @param dirPath   folder path relative to the env root
     * @param recursive whether to include the sub folders
     * @return the template paths, relative to the env root
     */
    String[] listCpt(String dirPath, boolean recursive);

    /**
     * Reads a file of the prefix folder
     *
     * @param path   path relative to the prefix folder
     * @param prefix the folder, e.g. "reportlets", "classes"
     * @return the input, null when the file does not exist
     */
    InputStream readBean(String path, String prefix) throws Exception;

    /**
     * Writes a file in the prefix folder, made when missing
     *
     * @param path   path relative to the prefix folder
     * @param prefix the folder
     * @return the output
     */
    OutputStream writeBean(String path, String prefix) throws Exception;

    /**
     * Reads a resource file of the resources folder
     *
     * @param name the file name
     * @return the input, null when the file does not exist
     */
    InputStream readResource(String name) throws Exception;

    /**
     * Writes the config to its file in the resources folder
     *
     * @param mgr the config
     * @return true on success
     */
    boolean writeResource(XMLFileManagerProvider mgr) throws Exception;

    /**
     * Reads the datasource config file
     *
     * @param path the file name, in the resources folder
     * @return the input, null when the file does not exist
     */
    InputStream getDataSourceInputStream(String path) throws Exception;

    /**
     * Whether the file exists
     */
    boolean fileExists(String path) throws Exception;

    /**
     * Creates a file (and its parent folders)
     *
     * @return true when created
     */
    boolean createFile(String path) throws Exception;

    /**
     * Deletes a file or folder
     *
     * @return true when deleted
     */
    boolean deleteFile(String path);

    /**
     * The svg files of a folder
     *
     * @param path folder path relative to the env root
     * @return the svg files
     */
    File[] readPathSvgFiles(String path);

    /**
     * Compiles Java source code; the classes go to the classes folder
     *
     * @param sourceText the source code
     * @return the compile information
     */
    JavaCompileInfo compilerSourceCode(String sourceText) throws Exception;

    /**
     * Calls a plugin service
     *
     * @param serviceID the service id
     * @param req       the request content
     * @return the result
     */
    String pluginServiceAction(String serviceID, String req) throws Exception;

    /**
     * Tests a connection
     */
    boolean testConnection(Connection database) throws Exception;

    /**
     * All schemas of a connection
     */
    String[] getTableSchema(Connection database) throws Exception;

    /**
     * Whether the database is Oracle
     */
    boolean isOracle(Connection database) throws Exception;

    /**
     * The tables, views or procedures of a connection
     *
     * @param database the connection
     * @param type     the type, e.g. "TABLE", "VIEW", null for all
     * @param schema   the schema, null for all
     */
    TableProcedure[] getTableProcedure(Connection database, String type, String schema) throws Exception;

    /**
     * The source of a procedure
     *
     * @param connectionName the connection name
     * @param procedureName  the procedure name
     */
    String getProcedureText(String connectionName, String procedureName) throws Exception;

    /**
     * The parameters of a procedure
     */
    ParameterProvider[] getStoreProcedureParameters(StoreProcedure procedure);

    /**
     * The parameters of a procedure declaration
     *
     * @param connectionName the connection name
     * @param procedureName  the procedure name
     * @param parameterDefaultValue the default value of the parameters
     */
    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName, String parameterDefaultValue) throws Exception;
}
