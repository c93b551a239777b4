package com.fr.data.impl;

import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * A connection given by its JDBC driver class, URL, user and password.
 */
public class JDBCDatabaseConnection implements Connection {
    public static final String XML_TAG = "JDBCDatabaseAttr";
    /**
     * Stands in a URL for the path of the current env (e.g. an H2 database under WEB-INF)
     */
    public static final String ENV_HOME = "${ENV_HOME}";

    private String driver = "";
    private String url = "";
    private String user = "";
    private String password = "";

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        if (driver != null && driver.length() > 0) {
            // Loading the driver class lets it register with DriverManager. The context class
            // loader is preferred, with this class's loader when there is none.
            Class.forName(driver, true, Thread.currentThread().getContextClassLoader() == null
                    ? JDBCDatabaseConnection.class.getClassLoader() : Thread.currentThread().getContextClassLoader());
        }
        Properties info = new Properties();
        // Null user or password is left out, since Properties rejects null values.
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        String envPath = StableUtils.getEnvPath();
        String realURL = url;
        if (url != null && envPath != null) {
            // Every ${ENV_HOME} is replaced, with backslashes turned into slashes: an env path
            // C:\app\WEB-INF and URL jdbc:h2:${ENV_HOME}/db give jdbc:h2:C:/app/WEB-INF/db.
            realURL = url.replace(ENV_HOME, envPath.replace('\\', '/'));
        }
        return DriverManager.getConnection(realURL, info);
    }

    public void readXML(XMLableReader reader) {
        // Both the XML_TAG and "DBAttr" tags are read; only XML_TAG is written.
        if (reader.isChildNode() && (XML_TAG.equals(reader.getTagName()) || "DBAttr".equals(reader.getTagName()))) {
            driver = reader.getAttrAsString("driver", "");
            url = reader.getAttrAsString("url", "");
            user = reader.getAttrAsString("user", "");
            password = reader.getAttrAsString("password", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", password).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection c = (JDBCDatabaseConnection) o;
        // String.valueOf keeps null fields from throwing.
        return String.valueOf(driver).equals(String.valueOf(c.driver)) && String.valueOf(url).equals(String.valueOf(c.url))
                && String.valueOf(user).equals(String.valueOf(c.user)) && String.valueOf(password).equals(String.valueOf(c.password));
    }

    public int hashCode() {
        // Only the URL is hashed. This agrees with equals, since equal connections have equal
        // URLs.
        return String.valueOf(url).hashCode();
    }

    public String toString() {
        return url;
    }
}
