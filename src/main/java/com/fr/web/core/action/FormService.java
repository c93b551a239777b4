package com.fr.web.core.action;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单的命令: 控件的数据, 报表块的内容, 自适应, 移动端的内容, 图表的自动刷新
 */
public class FormService implements Service {
    /**
     * The commands reachable through op fr_form. A new command is only served once it is listed
     * here.
     */
    private RequestCMDReceiver[] actionCMDs = new RequestCMDReceiver[]{
            new FormGetSourceAction(),
            new FormWriteContentAction(),
            new LoadReportContentCMD(),
            new FitConfigCMD(),
            new FitHtmlCMD(),
            new LoadContentMobileAction(),
            new ChartAutoRefreshCMD()
    };

    /**
     * The op value a request must carry to reach these commands.
     */
    public String actionOP() {
        return "fr_form";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
    }
}
