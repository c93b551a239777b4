package com.fr.web.core.action;

import com.fr.data.ClassSubmitJob;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomEventService extends NoSessionIDOPService {

    public CustomEventService() {
        super();
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(
                req, "sessionID"));

        Calculator c = Calculator.createCalculator();
        //选中的cell的xml描述
        String cellsXml = WebUtils.getHTTPRequestParameter(req, "reportXML");
        //修改一下内存的值
        if (StringUtils.isNotEmpty(cellsXml)) {
            WriteCalCell wcc = new WriteCalCell();
            wcc.modifyCellElementValue(sessionIDInfor, req, cellsXml);
        }
        //当前页
        String write_reportIndex = WebUtils.getHTTPRequestParameter(req,"reportIndex");
        WriteWorkBook wb = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        WriteECReport report = wb.getWriteReport(Integer.parseInt(write_reportIndex));
        //put in attribute
        c.setAttribute(DMLReport.KEY, report);

        String xmlconf = WebUtils.getHTTPRequestParameter(req, "xmlconf");
        ClassSubmitJob job = new ClassSubmitJob();
        XMLableReader.createXMLableReader(xmlconf).readXMLObject(job);
        job.doJob(c);


    }

    public String actionOP() {
        return "customevent";
    }


}
