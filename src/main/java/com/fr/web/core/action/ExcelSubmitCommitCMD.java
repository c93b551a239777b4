/*
 * Answers "get_pl_roles" with a JSON array listing, for each authority role allocation, the role
 * name and the excel-submit paths allocated to it. actionCMD fetches the authority control filter,
 * walks its allocation entries, and builds one object per entry through buildRoleJson. When no
 * filter exists, the response is the empty array "[]".
 */
package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回提交列表，目前只提供权限的提交列表
 */
public class ExcelSubmitCommitCMD extends ActionNoSessionCMD{
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter w = WebUtils.createPrintWriter(res);
        JSONArray ja = new JSONArray();
        PrivilegeManager.getProviderInstance();
        AuthorityControlFilter acf = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if(acf != null) {
            Iterator it = AuthorityRoleDAOManager.authorityAllocationIterator(acf);
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
                ja.put(buildRoleJson(aa.getAuthority().getName(), aa));
            }
        }
        w.print(ja.toString());
        w.flush();
        w.close();
    }

    /**
     * A role "sales" with one submit path "/a/b.cpt" yields
     * {"roleName":"sales","esTask":["a/b.cpt"]}; substring(1) throws
     * StringIndexOutOfBoundsException if a path is empty.
     */
    private JSONObject buildRoleJson(String name, AuthorityAllocation aa) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("roleName", name);
        JSONArray ja = new JSONArray();
        Allocation allocation = aa.getAllocation();
        for(int i = 0; i < allocation.getExcelSubmitCount(); i++) {
            //去掉路径的第一个字符
            ja.put(allocation.getExcelSubmit(i).getPath().substring(1));
        }
        jo.put("esTask", ja);
        return jo;
    }

    @Override
    public String getCMD() {
        return "get_pl_roles";
    }
}
