/*
 * Base operate whose session-aware setContent drops the session info and calls the four-argument
 * setContent. That method does nothing here, so a subclass that overrides only the simpler form
 * still gets it called.
 */
package com.fr.web.core.reserve;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的创建exporter类
 */
public abstract class DefaultOperate implements Operate {

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response,
                           String fileName, boolean calculate) {

    }

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response,
                           ReportSessionIDInfor infor, String fileName, boolean calculate) {
        setContent(request, response, fileName, calculate);
    }
}
