package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request on a report session.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        super(req, sessionIDInfor);
    }

    /**
     * The resolution is passed on unchanged to RepositoryDeal.
     */
    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        super(req, sessionIDInfor, resolution);
    }
}
