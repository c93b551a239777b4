package com.fr.report.log;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.record.DBRecordXManager;
import com.fr.record.DialectType;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.script.Calculator;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server's log records, saved into the embedded database, read back as table data.
 */
public class ReportOpDetailTableDataTest {

    @Test
    public void executionOfATemplateIsReadBackAsARow() throws Exception {
        File webInf = new File("target/log-web-inf/" + System.nanoTime());
        new File(webInf, "reportlets").mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/GettingStarted.cpt").toPath(),
                new File(webInf, "reportlets/LogSample.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Env serverEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(webInf.getAbsolutePath()));
        try {
            executeAndRead();
        } finally {
            if (serverEnv != null) {
                FRContext.setCurrentEnv(serverEnv);
            }
        }
    }

    private void executeAndRead() throws Exception {
        // executed through a report cache, which records it
        ReportEntry entry = ReportCacheManager.getInstance().getReportEntry("LogSample.cpt");
        new ReportCache(entry, new HashMap()).getResultWorkBook(new WorkBookTemplateDelegate(entry, false));
        DBRecordXManager.saveRecords(FRLogManager.getRecords());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map parameters = new HashMap();
        parameters.put("START_TIME", today + " 00:00:00");
        parameters.put("END_TIME", today);
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameters));
        DataModel rows = new ReportOpDetailTableData(DialectType.H2).createDataModel(calculator);
        // other tests of this run may have executed templates too
        int found = 0;
        for (int i = 0; i < rows.getRowCount(); i++) {
            if ("LogSample.cpt".equals(rows.getValueAt(i, 1))) {
                assertEquals("exe", rows.getValueAt(i, 0));
                assertTrue(String.valueOf(rows.getValueAt(i, 3)), String.valueOf(rows.getValueAt(i, 3)).startsWith("execute"));
                found++;
            }
        }
        assertEquals(1, found);

        // the days after today hold nothing
        parameters.put("START_TIME", "2999-01-01");
        parameters.put("END_TIME", "2999-01-02");
        calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameters));
        assertEquals(0, new ReportOpDetailTableData(DialectType.H2).createDataModel(calculator).getRowCount());
    }
}
