/*
 * Sends one page of a report session to the client for printing, either as a Flash SWF or as a PNG
 * image. actionCMD always takes the SWF route, while the public static printPage takes a
 * writeFlash flag to choose. printPage finds the session named in the request and stores newly
 * computed print offsets on it. It then fetches the preview page picked by the pn and id
 * parameters, streams and closes the output, and only afterwards logs a flash print if the
 * first-page marker is present. A request with no matching session gets the plain text reply done
 * instead.
 */
package com.fr.web.core.action;

import com.fr.data.NetworkHelper;
import com.fr.general.DeclareRecordType;
import com.fr.general.IOUtils;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintAction
  extends ActionNoSessionCMD
{
  public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    throws Exception
  {
    printPage(req, res, true);
  }
  
  public String getCMD()
  {
    return "fs_print";
  }
  
  /**
   * Reads the pn parameter as the page number and defaults to 0 when it is absent; a non-numeric
   * value makes Integer.parseInt throw NumberFormatException out of printPage.
   */
  private static int getPageNumber(HttpServletRequest req)
  {
    int tmpPage = 0;
    String pageNumberString = WebUtils.getHTTPRequestParameter(req, "pn");
    if (pageNumberString != null) {
      tmpPage = Integer.parseInt(pageNumberString);
    }
    return tmpPage;
  }
  

  public static void printPage(HttpServletRequest req, HttpServletResponse res, boolean writeFlash)
    throws Exception
  {
    res.setHeader("Cache-Control", "private");
    res.setHeader("Cache-Control", "max-age=1");
    
    String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
    ReportSessionIDInfor infor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionId);
    
    if (infor == null) {
      writeDone(res);
      return;
    }
    
    // Offsets are recalculated and saved on the session on every print request, before the page is
    // fetched.
    float[] xoff = new PrintOffsetCalculator().getOffsets(infor);
    infor.setoffset(xoff);
    

    int pn = getPageNumber(req);
    

    String pageSetId = WebUtils.getHTTPRequestParameter(req, "id");
    
    ReportPageProvider reportPage = infor.getPrintPreviewReportPage(pn, pageSetId);
    



    OutputStream out = res.getOutputStream();
    if (writeFlash) {
      writeSwf(req, res, reportPage, out);
    } else {
      res.setContentType("image/png");
      IOUtils.writeImage(reportPage.toImage(), "png", out);
    }
    out.flush();
    // A failure while closing is ignored, since the page has already been flushed to the client.
    try
    {
      out.close();
    }
    catch (IOException e) {}
    

    recordFlashPrint(req, infor);
  }
  



  private static void recordFlashPrint(HttpServletRequest req, ReportSessionIDInfor infor)
  {
    // Any non-null __flashfirstpm__ value triggers the record; requests without it still get the
    // page but log nothing.
    String flashFirstPm = WebUtils.getHTTPRequestParameter(req, "__flashfirstpm__");
    if (flashFirstPm != null) {
      Map parameterMap = infor.getParameterMap4Execute4Consisent();
      

      LogUtils.recordPrintInfo(infor.getBookPath(), parameterMap, DeclareRecordType.PRINT_TYPE_FLASH, infor);
    }
  }
  
  private static void writeSwf(HttpServletRequest req, HttpServletResponse res, ReportPageProvider reportPage, OutputStream out)
    throws Exception
  {
    boolean isPrintAsImage = WebUtils.getHTTPRequestBoolParameter(req, "isPrintAsImage");
    boolean isPPAPI = WebUtils.getHTTPRequestBoolParameter(req, "isPPAPI");
    
    res.setContentType("application/x-shockwave-flash");
    SWFExporter swf = new SWFExporter(isPrintAsImage, isPPAPI);
    // The exporter takes a page set, so the single page is wrapped in a one-element ArrayPageSet
    // built through StableFactory, with false as its second constructor argument.
    swf.export(out, (PageSetProvider)StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[] { new ReportPageProvider[] { reportPage }, Boolean.valueOf(false) }, PageSetProvider.class));
  }
  



  private static void writeDone(HttpServletResponse res)
    throws Exception
  {
    res.setContentType("text/plain");
    PrintWriter pw = WebUtils.createPrintWriter(res);
    pw.print("done");
    pw.flush();
    pw.close();
  }
}
