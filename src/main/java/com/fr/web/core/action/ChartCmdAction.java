package com.fr.web.core.action;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * chart: the PNG image of the chart the session keeps under chartID, painted at width x height
 * pixels (the chart's own size when not given) and resolution (96 when not given), for the applet
 * to print.
 */
public class ChartCmdAction extends ActionNoSessionCMD {

    private static final int DEFAULT_RESOLUTION = 96;

    public String getCMD() {
        return "chart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String chartID = WebUtils.getHTTPRequestParameter(req, "chartID");
        BaseChartPainter painter = ChartWebSource.getChartPainter(sessionID, chartID);
        // An unknown chartID, or a sessionID without it, goes to the error handler and nothing is
        // painted.
        if (painter == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No chart " + chartID + " in session " + sessionID + ".");
            return;
        }
        // A missing width or height falls back to the painter's own size.
        int width = WebUtils.getHTTPRequestIntParameter(req, "width", painter.getWidth());
        int height = WebUtils.getHTTPRequestIntParameter(req, "height", painter.getHeight());
        int resolution = WebUtils.getHTTPRequestIntParameter(req, "resolution", DEFAULT_RESOLUTION);
        // The image is at least 1x1 because BufferedImage rejects sizes of zero or less. The
        // painter still gets the requested size: width=0 is painted into a 1-pixel-wide image.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            painter.paint(g, width, height, resolution, Style.getInstance());
        } finally {
            g.dispose();
        }
        res.setContentType("image/png");
        OutputStream out = res.getOutputStream();
        ImageIO.write(image, "png", out);
        out.flush();
        out.close();
    }
}
