package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 注册信息: 回复当前激活文件的内容和它支持的功能
 */
public class ReportRequestReceiver extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        License license = FRCoreContext.currentLicense();
        JSONObject jo = new JSONObject();
        JSONObject content = license.getJSONObject();
        // A null content means there is no activation file. licensed is then false and license is
        // JSON null, not left out.
        jo.put("licensed", content != null);
        jo.put("license", content == null ? JSONObject.NULL : content);
        jo.put("temp", license.isTemp());
        jo.put("trial", license.isOnTrial());
        JSONArray functions = new JSONArray();
        VT4FR[] all = VT4FR.values();
        // Only the supported functions are listed, by their enum names, in declaration order.
        for (int i = 0; i < all.length; i++) {
            if (all[i].support()) {
                functions.put(all[i].name());
            }
        }
        jo.put("functions", functions);
        WebUtils.printAsJSON(res, jo);
    }
}
