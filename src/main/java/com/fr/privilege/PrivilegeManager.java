package com.fr.privilege;

import com.fr.file.XMLFileManager;
import com.fr.file.XMLFileManagerHolder;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.RootAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * Privilege config, kept in resources/privilege.xml of the env.
 * There is one root manager and no other user.
 */
public class PrivilegeManager extends XMLFileManager implements PrivilegeManagerProvider {

    private static final String FILE_NAME = "privilege.xml";
    private static final String XML_TAG = "PrivilegeManager";

    /**
     * Holds the current config; readFromInputStream replaces it.
     */
    private static final XMLFileManagerHolder<PrivilegeManager> HOLDER = new XMLFileManagerHolder<PrivilegeManager>() {
        protected PrivilegeManager make() {
            return new PrivilegeManager();
        }
    };

    private String rootManagerName;
    private String rootManagerPassword;
    private final AuthenticationProvider authenticationProvider = new RootAuthenticationProvider();

    private PrivilegeManager() {
    }

    /**
     * The privilege config of the current env
     */
    public static PrivilegeManagerProvider getProviderInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    /**
     * An empty name or a missing password matches nobody, so a config without them lets no one in.
     * Both comparisons are exact and case-sensitive.
     */
    public boolean isRootUser(String username, String password) {
        return StringUtils.isNotEmpty(rootManagerName)
                && rootManagerName.equals(username)
                && rootManagerPassword != null
                && rootManagerPassword.equals(password);
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    /**
     * There is no role system, so no filter of values by role
     */
    public PrivilegeFilter getPrivilegeFilter() {
        // Always null.
        return null;
    }

    /**
     * Reads a new config, replaces the current one and writes it to the env
     */
    public void readFromInputStream(InputStream in) throws Exception {
        // Read into a new object so the current config stays in use until reading succeeds. If
        // reading throws, nothing is replaced or written.
        PrivilegeManager newManager = new PrivilegeManager();
        XMLTools.readInputStreamXML(newManager, in);
        // Set before writing: if writing fails, the new config is in use but not saved.
        HOLDER.set(newManager);
        newManager.writeResource();
    }

    /**
     * Only child elements are read and unknown tags are ignored. A tag missing from the file
     * leaves its field null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("rootManagerName".equals(tag)) {
                rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(tag)) {
                rootManagerPassword = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null fields are left out, so reading the file back gives null again.
        if (rootManagerName != null) {
            writer.startTAG("rootManagerName").textNode(rootManagerName).end();
        }
        if (rootManagerPassword != null) {
            writer.startTAG("rootManagerPassword").textNode(rootManagerPassword).end();
        }
        writer.end();
    }

    /**
     * Whether the request comes from the root manager. If not, answers 403 and gives false.
     *
     * @param req the request
     * @param res the response
     * @return true for the root manager
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Same check as sign-in: credentials in the request also sign the session in.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth != null && auth.isRoot()) {
            return true;
        }
        // The response is written and closed, so on false the caller must write nothing more.
        refuse(res);
        return false;
    }

    /**
     * Answers 403: no right
     */
    public static void refuse(HttpServletResponse res) throws Exception {
        // Status and content type come before getWriter, so the writer uses UTF-8.
        res.setStatus(HttpServletResponse.SC_FORBIDDEN);
        res.setContentType("text/plain;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        writer.print("Forbidden: sign in as the root manager (fr_username, fr_password).");
        writer.flush();
        writer.close();
    }

    /**
     * The role string kept in the session, null when none
     */
    public static String getUserRoleString(HttpServletRequest req) {
        // false: no session is created just to read from it.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object authority = session.getAttribute("fr_authority");
        return authority == null ? null : authority.toString();
    }

    /**
     * The role string of a role and a position, comma separated
     *
     * @param authority the role
     * @param position  the position
     * @return the role string
     */
    public static String getUserRoleStringFromAutority(Object authority, Object position) {
        // For example, "manager" and "east" give "manager,east". Only "east" gives "east", and
        // neither gives "".
        StringBuilder sb = new StringBuilder();
        if (authority != null && StringUtils.isNotEmpty(authority.toString())) {
            sb.append(authority);
        }
        if (position != null && StringUtils.isNotEmpty(position.toString())) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(position);
        }
        return sb.toString();
    }

    /**
     * The role names of an authentication
     */
    public static String[] getRoleFromAuthentication(Authentication auth) {
        // null gives no roles.
        if (auth == null) {
            return new String[0];
        }
        AuthorityBridge[] authorities = auth.getAuthorities();
        // One name per role, in the same order.
        String[] names = new String[authorities.length];
        for (int i = 0; i < authorities.length; i++) {
            names[i] = authorities[i].getName();
        }
        return names;
    }

    /**
     * The role names of the current authentication of the calculator's session
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        if (calculator == null) {
            return new String[0];
        }
        Object auth = calculator.resolveVariable(PrivilegeConstants.ROLE.CUR_ROLE);
        // A value that is not an Authentication gives no roles.
        return auth instanceof Authentication ? getRoleFromAuthentication((Authentication) auth) : new String[0];
    }
}
