/*
 * Handles the "update_modifytable_to_server" command for the remote designer. It reads the
 * modified tables from the XML request body and works out the user responsible. It then records
 * the changes in the datasource manager, either for connections or for table data depending on the
 * "type" parameter, and always answers "true".
 */
package com.fr.web.core.action;

import com.fr.base.ModifiedTable;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新服务器缓存的修改的的表。
 */
public class UpdateModifyTableCMD extends AbstractRemoteDesignCMD {
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object sessionID) throws Exception {
		ModifiedTable modifyTable = DavXMLUtils.readXMLModifiedTables(HttpClient.getInputStream(req));
		DatasourceManagerProvider datasourceManager = DatasourceManager.getProviderInstance();
		// 没有修改的表时用户为local，否则取修改者的id；仍为空时取请求参数id
		String userId = modifyTable == null ? "local" :
				(String) ((Map.Entry) modifyTable.getModifierMap().entrySet().iterator().next()).getValue();

		// A null value from the modifier map falls back to the request's "id" parameter, which may
		// itself be null.
		userId = userId == null ? WebUtils.getHTTPRequestParameter(req, "id") : userId;
		// Only the exact value "CONNECTION" chooses the connection branch; any other type,
		// including a missing one, counts as table data.
		if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "type"), "CONNECTION")) {
			// 连接处修改的表
			datasourceManager.acceptConnectionOnceModifyTable(modifyTable, userId);
			// 更新累计修改的表。
			datasourceManager.updateSelfConnectionTotalModifiedTable(modifyTable, userId);
			// Marks the user's last operation as a connection change, after the one-time and
			// running totals have both been updated.
			datasourceManager.updateUserRelatedOperationMap(userId,"CONNECTION");
		} else {
			// 数据集处修改的表
			datasourceManager.acceptTableDataOnceModifyTable(modifyTable, userId);
			// 更新累计修改的表。
			datasourceManager.updateSelfTableDataTotalModifiedTable(modifyTable, userId);
			datasourceManager.updateUserRelatedOperationMap(userId,"TABLE_DATA");
		}

		PrintWriter pw = WebUtils.createPrintWriter(res,"UTF-8");
		// The response is always "true" once the updates return; a failure reaches the caller only
		// as a thrown exception.
		pw.print(true);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "update_modifytable_to_server";
	}
}
