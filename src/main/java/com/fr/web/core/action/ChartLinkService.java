/*
 * Puts chart-linkage requests behind a license check and then hands them to a fixed command table.
 * process first asks whether the interactive chart feature is supported. Only then does it let the
 * dispatcher pick a command from commands by op.
 */
package com.fr.web.core.action;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表联动action
 */
public class ChartLinkService implements Service {
    private ActionCMD[] commands = new ActionCMD[]{
            new RelateDataChartAction()
    };

    public ChartLinkService(){}

    @Override
    public String actionOP() {
        return "chartlink";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
        // Without that license an exception is thrown here and no command runs.
        if(!VT4FR.InteractiveChart.support()){
            throw new RegistEditionException(VT4FR.InteractiveChart);
        }
        WebActionsDispatcher.dealForActionCMD(req, res, op, this.commands);
    }

}
