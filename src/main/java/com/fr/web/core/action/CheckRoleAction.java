/*
 * Answers the es_check_role command, which needs no report session, with a JSON object describing
 * the requesting user's rights. actionCMD resolves the user from the request and records whether
 * they are root and whether privileges are editable. For non-root users it then calls addRoleTasks
 * to list the submit paths granted to their roles. Finally it writes the object to the response
 * and closes the writer.
 */
package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.stable.ArrayUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckRoleAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo = new JSONObject();

		//权限扩展只在公共模式进行
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		// With no resolved user the method returns before writing anything, so the client gets an
		// empty body instead of JSON.
		if (auth == null) {
			return;
		}
		boolean isRoot = (auth != null && auth.isRoot()) ? true : false;
		jo.put("isRoot", isRoot);
		boolean plEditable = false;
		PrivilegeManagerProvider authFactory = PrivilegeManager
				.getProviderInstance();
		// The flag is true only when authentication is not the database-backed provider and the
		// privilege filter is an AuthorityControlFilter. For example, a DaoAuthenticationProvider
		// always yields false, whatever the filter.
		if (!(authFactory.getAuthenticationProvider() instanceof DaoAuthenticationProvider)
				&& (authFactory.getPrivilegeFilter() instanceof AuthorityControlFilter)) {
			plEditable = true;
		}
		jo.put("plEditable", plEditable);
		// Root users skip the role lookup, so their JSON has no roleTask key at all.
		if (!isRoot) {
			this.addRoleTasks(jo, auth);
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);

		writer.flush();
		writer.close();
	}

    /**
     * 不是root，检查是否有web权限
     * @param jo 返回的结果
     * @param auth 验证
     *
     * @throws Exception
     */
	private void addRoleTasks(JSONObject jo, Authentication auth) throws Exception {
		// The roleTask array is put into the result even when it stays empty, for example when no
		// control filter exists.
		JSONArray ja = new JSONArray();
		// 获取webauth
        AuthorityControlFilter acf = AuthorityRoleDAOManager.getAuthControlFilter(false);
		if (acf != null) {
			if (auth != null) {
				AuthorityBridge[] roles = auth.getAuthorities();
                // 获取该用户所有的角色
				String[] roleStrings = new String[roles.length];
				for (int j = 0; j < roles.length; j++) {
					roleStrings[j] = roles[j].getName();
				}
                // 所有的授权属性
				Iterator entryiterator = AuthorityRoleDAOManager.authorityAllocationIterator(acf);
				while (entryiterator.hasNext()) {
					Map.Entry entry = (Map.Entry) entryiterator.next();
					AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
					String roleName = aa.getAuthority().getName();
                    // 如果有对应的授权角色
					if (ArrayUtils.contains(roleStrings, roleName)) {
						Allocation alloc = aa.getAllocation();
						for (int i = 0; i < alloc.getExcelSubmitCount(); i++) {
							// substring(1) drops the first character of each submit path, so
							// "/a/b.cpt" becomes "a/b.cpt". A path granted through two matching
							// roles is appended twice.
							ja.put(alloc.getExcelSubmit(i).getPath().substring(1));
						}
					}
				}
			}
		}
		jo.put("roleTask", ja);
	}

	public String getCMD() {
		return "es_check_role";
	}
}
