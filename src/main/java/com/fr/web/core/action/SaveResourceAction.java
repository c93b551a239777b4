/*
 * Handles a remote designer's request to save a resource file, sent in the request body, after
 * checking that the user may access the file under "resources". If the resource is the datasource
 * manager's file, the body goes to the datasource merge. Otherwise it goes to the XML file manager
 * whose file name matches the resource. The root manager's datasource upload is read in directly.
 * Any other user's upload is parsed into a scratch manager and merged into the live manager only
 * where that user's roles grant the connection or table. The first conflict rolls the live manager
 * back from a snapshot, and its name is returned as the response text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 属于IDE的Action
 * 
 */
public class SaveResourceAction extends AbstractRemoteDesignCMD {

    /**
     * 保存资源
     */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception {

        // The "id" parameter selects the user within userInfo; it is passed on to the access
        // check, the user-name lookup and the root manager's direct read.
        String userID = WebUtils.getHTTPRequestParameter(req, "id");

        saveResource(req, res, userInfo, lock, userID);
    }

    /**
     * 保存资源文件
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @param userInfo
     *            用户信息
     * @param lock
     *            锁
     * @param userID
     *            用户id
     * @throws Exception
     *             抛出
     */
    private void saveResource(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock, String userID) throws Exception {

        // resourceName is both joined into the checked path and compared with provider file names,
        // so the check and the write refer to the same name.
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        String className = WebUtils.getHTTPRequestParameter(req, "class_name");

        // 再次校验文件权限.
        String targetFile = StableUtils.pathJoin(new String[]{"resources", resourceName});
        // The caller's lock is held across the access check and the write, so the check cannot be
        // separated from the write by another save on the same lock.
        synchronized (lock) {
            // A failed check ends the save before the request body is read.
            if (DesignFileService.checkFileAccess(res, targetFile, userInfo, userID) == false) {
                return;
            }

            // The body is read only once, by whichever branch below consumes it.
            InputStream in = HttpClient.getInputStream(req);

            // 判断一下是写入DsManager 还是 写入单一的文件
            boolean isDsResource = ComparatorUtils.equals(DatasourceManager.getProviderInstance().fileName(), resourceName);
            // A resource counts as the datasource file only when its name equals the datasource
            // manager's file name.
            if (isDsResource) {
                saveResourceForUser(req, res, userInfo, userID, in);
            } else {
                Class<?> clz = null;
                try {
                    // class_name picks the XML file manager; if it cannot be loaded,
                    // plugin-registered managers are searched by file name instead.
                    clz = GeneralUtils.classForName(className);
                } catch (ClassNotFoundException e) {
                    // The first plugin manager whose file name matches reads the stream, and the
                    // search stops there.
                    XMLFileManagerProvider[] providerArray = ExtraClassManager.getInstance().getXmlFileManagers();
                    for (XMLFileManagerProvider provider : providerArray) {
                        if (ComparatorUtils.equals(provider.fileName(), resourceName)) {
                            provider.readFromInputStream(in);
                            return;
                        }
                    }

                    // With no matching plugin manager the body is dropped and no response text is
                    // written.
                    return;
                }

                // A loaded class that is not an XMLFileManagerProvider is ignored, and so is an
                // instance whose file name differs from the resource.
                if (XMLFileManagerProvider.class.isAssignableFrom(clz)) {
                    XMLFileManagerProvider provider = (XMLFileManagerProvider) StableUtils.getInstance(clz);
                    if (provider != null && ComparatorUtils.equals(provider.fileName(), resourceName)) {
                        provider.readFromInputStream(in);
                    }
                }
            }
        }

    }

    /**
     * 适应数据连接的保存策略
     * 
     * @throws Exception
     *             抛出
     * 
     */
    private void saveResourceForUser(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, String userID, InputStream in) throws Exception {
        PrivilegeManagerProvider privManager = PrivilegeManager.getProviderInstance();

        // The password comes from the "currentPwd" request parameter, not from the session, and is
        // used only to build the authentication below.
        String currentUserName = userInfo.getUserName(userID);
        String currentPassword = WebUtils.getHTTPRequestParameter(req, "currentPwd");

        // The root manager's upload replaces the datasource content without the role checks, and
        // no message is written back.
        if (ComparatorUtils.equals(privManager.getRootManagerName(), currentUserName)) {
            // 管理员直接写入
            DatasourceManager.readInputStream(in, userID);
        } else {
            Authentication authentication = null;
            // An empty user name falls back to FreeAuthentication, so the roles come from that
            // authentication rather than from a named user.
            if (StringUtils.isEmpty(currentUserName)) {
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(currentUserName, currentPassword);
            }

            // Connection names granted to any of the user's roles, taken before the upload is
            // applied.
            HashSet<String> authorizedDataSet = getAuthorizedDataSources(privManager, authentication);
            // Table and procedure names the user could already see, derived from the authorized
            // connections.
            HashSet<String> dataSet = getRestrictedDataSources(privManager, authorizedDataSet);
            // The argument order matters: the connection set becomes redrictedDataSources and the
            // table set becomes addedDataSources.
            String errMsg = importDataSources(in, authorizedDataSet, dataSet, authentication);
            // The text is empty on success, or the name of the first conflicting connection, table
            // or procedure.
            writeMessage(errMsg, res);
        }
    }

    /**
     * 在编辑数据连接的过程真正往流里面写数据
     * 
     * @param in
     *            要写入的流
     * @param redrictedDataSources
     *            修改前用户有的权限
     * @param addedDataSources
     *            修改前所有加入的表
     * @param authentication
     *            修改用户的信息
     * @return 返回写入权限的错误信息
     * @throws Exception
     *             抛出
     * 
     */
    public static synchronized String importDataSources(InputStream in, HashSet<String> redrictedDataSources,
            HashSet<String> addedDataSources, Authentication authentication) throws Exception {
        // Without an authority control filter the stream is not parsed, and the current managers
        // are written out unchanged.
        AuthorityControlFilter acFilter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (acFilter != null) {
            String roleNames[] = PrivilegeManager.getRoleFromAuthentication(authentication);
            // The upload is parsed into this scratch manager so the live manager changes only
            // through the checks below.
            DatasourceManager tmp = (DatasourceManager) StableUtils.construct(DatasourceManager.class);

            // --------只解析,修改权限的过程放到后面去
            XMLTools.readInputStreamXML(tmp, in);
            // The live manager is serialized first, so a conflict can restore it to its state
            // before this call.
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            XMLTools.writeOutputStreamXML(DatasourceManager.getProviderInstance(), saved);
            // Each role is checked in turn against its own datasource privilege set, which is
            // passed as dataSources.
            for (int i = 0; i < roleNames.length; i++) {
                AuthorityAllocation authorityAllocation = AuthorityRoleDAOManager.getAuthorityAllocation(acFilter, roleNames[i]);
                AuthorityAllocation allocation = authorityAllocation;
                HashSet<String> dspriv = allocation.getAllocation().getDSPrivilege();
                String message = checkAndFindConflict(tmp, redrictedDataSources, addedDataSources, dspriv);
                // Any non-empty message means a conflict: earlier additions and removals are
                // undone by reloading the snapshot before returning.
                if (StringUtils.isNotEmpty(message)) {
                    // 冲突前已放入或去掉的连接和表都还原
                    DatasourceManager.readInputStream(new ByteArrayInputStream(saved.toByteArray()), null);
                    return message;
                }
            }
        }

        // This is reached only when no role hit a conflict; the datasource and privilege managers
        // are then persisted.
        GeneralContext.getEnvProvider().writeResource(DatasourceManager.getProviderInstance());
        GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getProviderInstance());

        return "";
    }

    /**
     * 检测之后更新权限
     * 
     * @param provider
     *            数据连接管理器
     * @param redrictedDataSources
     *            修改前用户有的权限
     * @param addedDataSources
     *            修改前所有加入的表
     * @param dataSources
     *            修改后用户有的表
     * 
     * @return 返回写入权限的错误信息
     * 
     * 
     */
    private static synchronized String checkAndFindConflict(DatasourceManager provider, HashSet<String> redrictedDataSources,
            HashSet<String> addedDataSources, HashSet<String> dataSources) {

        // Removals run first, so connections and tables the user deleted leave the live manager
        // before additions are applied.
        removeNonExistenceDataSource(provider, redrictedDataSources, addedDataSources, dataSources);
        // Additions are applied until the first conflict, so the live manager may be partly
        // changed when a name is returned.
        return findFirstConflictDataSource(provider, redrictedDataSources, addedDataSources, dataSources);
    }

    /**
     * 去除不存在的数据权限【真正在编辑的过程中会去除不该修改的数据连接和表的操作】
     * 
     * @param provider
     *            数据连接管理器
     * @param redrictedDataSources
     *            修改前用户有的权限
     * @param addedDataSources
     *            修改前所有加入的表
     * @param dataSources
     *            修改后用户有的表
     * 
     * 
     */
    private static void removeNonExistenceDataSource(DatasourceManager provider, HashSet<String> redrictedDataSources,
            HashSet<String> addedDataSources, HashSet<String> dataSources) {

        // Each authorized connection missing from the upload is treated as deleted: it leaves the
        // live manager and the role's privilege set.
        Iterator<String> dsNameIt = redrictedDataSources.iterator();
        while (dsNameIt.hasNext()) {
            String dsName = dsNameIt.next();
            if (provider.getConnection(dsName) == null) {
                DatasourceManager.getProviderInstance().removeConnection(dsName);
                dataSources.remove(dsName);
            }
        }

        // Each visible table name missing from the upload is removed from the live manager;
        // privilege sets are not touched for tables.
        Iterator<String> tdNameIt = addedDataSources.iterator();
        while (tdNameIt.hasNext()) {
            String tdName = tdNameIt.next();
            if (provider.getTableData(tdName) == null) {
                DatasourceManager.getProviderInstance().removeTableData(tdName);
            }
        }
    }

    /**
     * 过滤权限 用户相应的权限
     * 
     * @param provider
     *            数据连接管理器
     * @param redrictedDataSources
     *            修改前用户有的权限
     * @param addedDataSources
     *            修改前所有加入的表
     * @param dataSources
     *            修改后用户有的表
     * 
     * @return 返回内嵌表出错的表名
     * 
     * 
     */
    private static String findFirstConflictDataSource(DatasourceManager provider, HashSet<String> redrictedDataSources,
            HashSet<String> addedDataSources, HashSet<String> dataSources) {
        // For example, with authorized connections {A} and uploaded connections A and B, B is
        // returned if the live manager already has a B. If it has none, B is added to the live
        // manager.
        Iterator<String> dsNameIt = provider.getConnectionNameIterator();
        while (dsNameIt.hasNext()) {
            String dsName = (String) dsNameIt.next();

            // 看是否在修改前用户有权限添加的 并且 是否在外层出现
            if (redrictedDataSources.contains(dsName) == false) {
                // A connection outside the user's grants conflicts only if the live manager
                // already holds that name; a new name is accepted.
                if (DatasourceManager.getProviderInstance().getConnection(dsName) != null) {
                    return dsName;
                }
            }

            // An accepted connection overwrites the live entry and is granted to the role by
            // adding it to dataSources.
            Connection connection = provider.getConnection(dsName);
            // 修改后用户可以看到的连接
            DatasourceManager.getProviderInstance().putConnection(dsName, connection);
            dataSources.add(dsName);
        }

        // Tables follow the same rule, checked against the names the user could see, but no
        // privilege is granted for them.
        Iterator<String> stableNameIt = provider.getTableDataNameIterator();
        while (stableNameIt.hasNext()) {
            String tdName = (String) stableNameIt.next();
            // 看是否在修改前用户有权限添加的 并且 是否在外层出现
            if (addedDataSources.contains(tdName) == false) {
                if (DatasourceManager.getProviderInstance().getTableData(tdName) != null) {
                    return tdName;
                }
            }

            TableData tableData = provider.getTableData(tdName);
            // 修改后用户能够看到的表
            DatasourceManager.getProviderInstance().putTableData(tdName, tableData);
        }

        // Procedures are checked against the same visible-name set as tables.
        Iterator<String> procedureNameIt = provider.getProcedureNameIterator();
        while (procedureNameIt.hasNext()) {
            String prName = (String) procedureNameIt.next();
            // 看是否在修改前用户有权限添加的 并且 是否在外层出现
            if (addedDataSources.contains(prName) == false) {
                if (DatasourceManager.getProviderInstance().getProcedureByName(prName) != null) {
                    return prName;
                }
            }

            StoreProcedure procedure = provider.getStoredProcedure(prName);
            // 修改后用户能够看到的表
            DatasourceManager.getProviderInstance().putProcedure(prName, procedure);
        }

        // An empty string tells importDataSources that every name was merged.
        return "";
    }

    /**
     * 输出错误信息
     * 
     * @param errorMsg
     *            信息
     * @param res
     *            相应
     * 
     * 
     */
    private void writeMessage(String errorMsg, HttpServletResponse res) {
        try {
            // The message is written as UTF-8 even when it is empty, so the client always gets a
            // body in the non-root path.
            PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
            writer.print(errorMsg);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // A write failure is only logged; the merge result already stands.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 远程CMD，标识等
     */
    @Override
    public String getCMD() {
        return "design_save_resource";
    }

    /**
     * 获取到用户具有的角色
     * 
     * @param provider
     *            数据连接管理器
     * @param authentication
     *            权限
     * 
     * @return 返回用户的权限
     * 
     * 
     */
    protected HashSet<String> getAuthorizedDataSources(PrivilegeManagerProvider provider, Authentication authentication) {
        // Roles are resolved from the authentication, so a FreeAuthentication user gets whatever
        // roles that yields.
        String roleNames[] = PrivilegeManager.getRoleFromAuthentication(authentication);
        AuthorityControlFilter acFilter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        HashSet<String> existDS = new HashSet<String>();
        // Without a control filter no connection is authorized and the set stays empty.
        if (acFilter != null) {
            try {
                // Every allocation is scanned, and those whose authority name matches one of the
                // user's roles contribute their privileges.
                Iterator<Map.Entry<String, AuthorityAllocation>> it = AuthorityRoleDAOManager.authorityAllocationIterator(acFilter);
                while (it.hasNext()) {
                    AuthorityAllocation allocation = it.next().getValue();
                    String roleName = allocation.getAuthority().getName();
                    for (int i = 0; i < roleNames.length; i++) {
                        if (ComparatorUtils.equals(roleName, roleNames[i])) {
                            // Privileges from several matching roles are merged, and duplicates
                            // collapse in the set.
                            existDS.addAll(allocation.getAllocation().getDSPrivilege());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // An exception during the scan is swallowed, so the set may hold only the roles read
        // before it.
        return existDS;
    }

    /**
     * 获取到用户具有的表权限
     * 
     * @param provider
     *            数据连接的管理器
     * 
     * @param authorizedDataSet
     *            该用户拥有的数据连接的表权限
     * 
     * @return 返回用户的权限
     * 
     * 
     */
    private HashSet<String> getRestrictedDataSources(PrivilegeManagerProvider provider, HashSet<String> authorizedDataSet) {
        // A table or procedure the user may see is collected by its registered name.
        HashSet<String> dataSet = new HashSet<String>();

        DatasourceManagerProvider dsManager = DatasourceManager.getProviderInstance();
        // Procedures are reached here only as table data entries of StoreProcedure type.
        Iterator<String> it = dsManager.getTableDataNameIterator();
        while (it.hasNext()) {
            String tdName = (String) it.next();
            collectRestricted(dsManager.getTableData(tdName), authorizedDataSet, tdName, dataSet);
        }
        return dataSet;
    }

    /**
     * 适应存储过程的数据连
     * 
     * @param tabledata
     *            存在的数据连接或者是表
     * @param authorizedDataSet
     *            用户权限
     * @param name
     *            表名字或者是过程名
     * @param dataSet
     *            最后的表的集合
     * 
     * 
     */
    private void collectRestricted(TableData tabledata, HashSet<String> authorizedDataSet, String name, HashSet<String> dataSet) {
        // Only database-bound entries are filtered by connection; a DBTableData whose connection
        // is not a NameDatabaseConnection is never collected.
        if (tabledata instanceof DBTableData) {
            Connection dbconn = ((DBTableData) tabledata).getDatabase();
            if (dbconn instanceof NameDatabaseConnection) {
                String connectionName = ((NameDatabaseConnection) dbconn).getName();
                // An entry is visible if its named connection is authorized or its connection name
                // is empty. For example, with {A} authorized, tables on "A" or "" are kept and a
                // table on "B" is not.
                if (authorizedDataSet.contains(connectionName) || StringUtils.isEmpty(connectionName)) {
                    dataSet.add(name);
                }
            }
        } else if (tabledata instanceof StoreProcedure) {
            // Stored procedures are filtered by their connection in the same way as database
            // tables.
            Connection dbconn = ((StoreProcedure) tabledata).getDatabaseConnection();
            if (dbconn instanceof NameDatabaseConnection) {
                String connectionName = ((NameDatabaseConnection) dbconn).getName();
                if (authorizedDataSet.contains(connectionName) || StringUtils.isEmpty(connectionName)) {
                    dataSet.add(name);
                }
            }
        } else {
            // Entries of any other TableData type have no connection to check and are always
            // collected.
            dataSet.add(name);
        }
    }
}
