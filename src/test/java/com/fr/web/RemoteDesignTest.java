package com.fr.web;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.core.action.UserContext;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The designer's requests: sign-in and the commands of the remote design services
 * (op=fr_remote_design, and op=fs_remote_design for the files the platform filters), template
 * encryption (op=ecp) and licence registration (op=reg).
 */
public class RemoteDesignTest {

    private static final String DESIGN = "op=fr_remote_design&cmd=";
    private static final String FS = "op=fs_remote_design&cmd=";
    private static final String ROOT = "&fr_username=admin&fr_password=admin";
    private static final String FRDEMO = "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
            + "<DatabaseName>FRDemo</DatabaseName></Connection>";

    private static File reportlets;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
        reportlets = new File(FRContext.getCurrentEnv().getPath(), "reportlets");
    }

    private static String get(String query) throws Exception {
        return ServerTestSupport.get(query).body;
    }

    /**
     * POSTs the body as the designer does, as a stream (not a form).
     */
    private static String post(String query, String body) throws Exception {
        return ServerTestSupport.request(query, body.getBytes("UTF-8"), "text/xml; charset=UTF-8").body;
    }

    private static String signIn() throws Exception {
        String answer = get(DESIGN + "r_sign_in&user=admin&password=admin");
        Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, m.find() && answer.contains("\"isRoot\":true"));
        return m.group(1);
    }

    private static String pathes(String path) throws Exception {
        return "&pathes=" + URLEncoder.encode("[\"" + path + "\"]", "UTF-8");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void signInAndServerTestAuthenticateTheRootManager() throws Exception {
        signIn();
        assertEquals("{\"exp\":\"invalid user or password.\"}", get(DESIGN + "r_sign_in&user=admin&password=wrong").trim());
        assertEquals("{\"exp\":\"invalid user or password.\"}", get(DESIGN + "r_sign_in&user=&password=admin").trim());
        assertEquals("true", get(DESIGN + "test_server_connection&user=admin&password=admin").trim());
        assertEquals("invalid username or password.", get(DESIGN + "test_server_connection&user=admin&password=x").trim());
    }

    @Test
    public void filesAreListedOpenedSavedCreatedAndDeleted() throws Exception {
        String id = signIn();
        String list = get(FS + "design_list_file&file_path=reportlets&currentUserName=admin&currentUserId=" + id);
        assertTrue(list, list.contains("envPath=\"reportlets/GroupedSales.cpt\""));
        assertEquals("true", get(FS + "design_filefolder_allow&report_path=reportlets/GroupedSales.cpt&current_uid=" + id));
        String template = get(FS + "design_open&design_prefix=reportlets&resource=GroupedSales.cpt&id=" + id);
        assertEquals(read(new File(reportlets, "GroupedSales.cpt")), template);
        String sources = get(FS + "design_open&design_prefix=datasource&resource=datasource.xml&id=" + id);
        assertTrue(sources.contains("FRDemo"));
        // the signed-in root manager's data sources are saved as sent
        post(DESIGN + "design_save_resource&resource=datasource.xml&id=" + id, sources.replace("\"SalesByRegion\"", "\"SalesOfEachRegion\""));
        assertTrue(get(FS + "design_open&design_prefix=datasource&resource=datasource.xml&id=" + id).contains("\"SalesOfEachRegion\""));
        post(DESIGN + "design_save_resource&resource=datasource.xml&id=" + id, sources);
        // without a signed-in designer
        assertEquals("invalid user.", get(FS + "design_open&design_prefix=reportlets&resource=GroupedSales.cpt"));
        assertTrue(get(FS + "design_filefolder_allow&report_path=reportlets/GroupedSales.cpt&current_uid=x").contains("fr-core-error"));
        post(FS + "design_save_report&report_path=Saved.cpt&design_prefix=reportlets", template);
        assertFalse(new File(reportlets, "Saved.cpt").exists());

        post(FS + "design_save_report&report_path=Saved.cpt&design_prefix=reportlets&id=" + id, template);
        assertTrue(read(new File(reportlets, "Saved.cpt")).contains("<WorkBook"));
        assertEquals("true", get(DESIGN + "design_file_exists&file_path=reportlets/Saved.cpt"));
        assertEquals("true", get(DESIGN + "delete_file&file_path=reportlets/Saved.cpt"));
        assertEquals("false", get(DESIGN + "design_file_exists&file_path=reportlets/Saved.cpt"));
        assertEquals("true", get(DESIGN + "design_create_file&file_path=reportlets/made/New.cpt"));
        assertTrue(new File(reportlets, "made/New.cpt").isFile());
        assertEquals("true", get(DESIGN + "delete_file&file_path=reportlets/made"));
        assertFalse(new File(reportlets, "made").exists());
        get(DESIGN + "design_release_lock&id=" + id + pathes("reportlets"));
    }

    @Test
    public void aTemplateLockedByOneDesignerIsRefusedToAnother() throws Exception {
        String id = signIn();
        // the server config has only the root manager: a second designer is signed in directly
        UserContext.getUserInfo().bindUser("designer", "other-designer");
        String lock = DESIGN + "design_get_lock" + pathes("reportlets/Formulas.cpt");
        assertEquals("{\"res\":\"success.\"}", get(lock + "&id=other-designer"));
        assertEquals("{\"exp\":\"some file is locked by others.\"}", get(lock + "&id=" + id));
        assertEquals("file is locked by others.", get(FS + "design_open&design_prefix=reportlets&resource=Formulas.cpt&id=" + id));
        assertEquals("true", get(DESIGN + "design_file_locked&file_path=reportlets/Formulas.cpt&id=" + id));
        assertEquals("false", get(DESIGN + "design_file_locked&file_path=reportlets/Formulas.cpt&id=other-designer"));
        assertTrue(get(FS + "design_list_file&file_path=reportlets&currentUserName=admin&currentUserId=" + id)
                .contains("envPath=\"reportlets/Formulas.cpt\" isDir=\"false\" modified=\"" + new File(reportlets, "Formulas.cpt").lastModified() + "\" lock=\"true\""));
        // the release of another designer frees nothing; the owner's does
        assertEquals("{\"exp\":\"some file is locked by others.\"}", get(DESIGN + "design_release_lock&id=" + id + pathes("reportlets")));
        assertEquals("{\"res\":\"success.\"}", get(DESIGN + "design_release_lock&id=other-designer" + pathes("reportlets")));
        assertTrue(get(FS + "design_open&design_prefix=reportlets&resource=Formulas.cpt&id=" + id).contains("<WorkBook"));
        assertEquals("{\"res\":\"success.\"}", get(DESIGN + "design_release_lock&id=" + id + pathes("reportlets")));
    }

    @Test
    public void reuseFilesGoToTheSharePath() throws Exception {
        File share = new File(get(DESIGN + "design_get_share_path"));
        assertEquals(new File(reportlets, "FineReport.Reuse").getAbsolutePath(), share.getAbsolutePath());
        String install = DESIGN + "design_install_reufile&reuFileName=Widget.reu&isComplete=";
        assertEquals("true", post(install + "false", "<module/>"));
        assertEquals("true", post(install + "true", "<help/>"));
        ZipFile zip = new ZipFile(new File(share, "Widget.reu"));
        try {
            assertTrue(zip.getEntry("module.xml") != null && zip.getEntry("help.xml") != null);
        } finally {
            zip.close();
        }
        assertEquals("true", get(DESIGN + "design_remove_reufile&reuFileName=Widget.reu"));
        assertFalse(new File(share, "Widget.reu").exists());
    }

    @Test
    public void svgRoleLogPluginCompileAndExecuteAnswerTheirContent() throws Exception {
        File svg = new File(FRContext.getCurrentEnv().getPath(), "assets/svg/dot.svg");
        svg.getParentFile().mkdirs();
        Files.write(svg.toPath(), "<svg/>".getBytes("UTF-8"));
        assertEquals("[{\"svgfileName\":\"dot.svg\",\"svgfileContent\":\"<svg/>\"}]", get(DESIGN + "design_read_svgfile&resourcePath=assets/svg"));
        svg.delete();
        String id = signIn();
        assertEquals("[]", get(DESIGN + "env_get_role&id=" + id));
        assertEquals("[]", get(FS + "env_get_role&id=" + id));
        assertEquals("[{\"name\":\"FRDemo\"}]", get(FS + "env_get_role&currentUsername=guest"));
        String log = get(DESIGN + "get_log_message&id=" + id);
        assertTrue(log, log.contains("Successfully sign in ----USER:[admin]."));
        assertFalse(get(DESIGN + "get_log_message&id=" + id).contains("Record"));
        assertEquals("", get(DESIGN + "design_get_plugin_service_data&serviceID=none&req=x"));

        String compiled = post(DESIGN + "design_compile_source_code", "package demo;\npublic class Hello {\n}\n");
        assertEquals("{\"success\":true,\"errors\":[]}", compiled);
        assertTrue(new File(FRContext.getCurrentEnv().getPath(), "classes/demo/Hello.class").delete());
        assertTrue(post(DESIGN + "design_compile_source_code", "public class Bad {\nint x = ;\n}\n").contains("\"success\":false"));

        String executed = post(DESIGN + "design_execute_report&pars=" + URLEncoder.encode("{\"year\":2024}", "UTF-8"),
                read(new File(reportlets, "GroupedSales.cpt")));
        assertTrue(executed, executed.contains("<PageWorkBook") && executed.contains("275.00") && !executed.contains("340.50"));
    }

    @Test
    public void databaseCommandsWorkOnTheFRDemoConnection() throws Exception {
        assertTrue(post(DESIGN + "design_test_con", FRDEMO).equals("true"));
        assertTrue(post(DESIGN + "design_get_isOracle", FRDEMO).contains("value=\"false\""));
        assertTrue(post(DESIGN + "design_get_schema", FRDEMO).contains("<Schema>PUBLIC</Schema>"));
        String tables = post(DESIGN + "design_get_tables&__dbschema__=PUBLIC", FRDEMO);
        assertTrue(tables, tables.contains("name=\"SALES\"") && tables.contains("name=\"PRODUCTS\""));
        assertTrue(post(DESIGN + "design_get_tables&__type__=PROCEDURE", FRDEMO).contains("name=\"SALES_OF_REGION\""));
        String params = get(DESIGN + "design_get_sp_parameters&connectionName=FRDemo&__name__=SALES_OF_REGION&__default_value__=East");
        assertTrue(params, params.contains("<O t=\"S\">East</O>"));
        assertTrue(get(DESIGN + "design_get_procedure_text&connectionName=FRDemo&procedure_name=SALES_OF_REGION").contains("salesOfRegion"));
        assertTrue(get(DESIGN + "list_sp_columns_name&name=SalesOfRegion").contains("<Column>SALE_YEAR</Column>"));
        // a model of the procedure that is released leaves the procedure's result as it was
        StoreProcedure procedure = DatasourceManager.getProviderInstance().getProcedure("SalesOfRegion");
        DataModel sales = procedure.createDataModel(Calculator.createCalculator());
        int rows = sales.getRowCount();
        sales.release();
        assertTrue(rows > 0 && procedure.createDataModel(Calculator.createCalculator()).getRowCount() == rows);
        procedure.release();
        String pars = post(DESIGN + "design_sp_pars", "<TableData class=\"com.fr.data.impl.storeproc.StoreProcedure\"><Parameters><Parameter>"
                + "<Attributes name=\"region\"/><O t=\"S\">West</O></Parameter></Parameters>" + FRDEMO + "<Procedure>SALES_OF_REGION</Procedure></TableData>");
        assertTrue(pars, pars.contains("name=\"region\"") && pars.contains("West"));

        assertEquals("true", post(DESIGN + "update_modifytable_to_server&type=CONNECTION",
                "<ModifiedTables><Modified name=\"FRDemo\" modifier=\"d1\"/></ModifiedTables>"));
        assertTrue(get(DESIGN + "get_datasource_modified_tables&type=CONNECTION").contains("name=\"FRDemo\" modifier=\"d1\""));
        assertFalse(get(DESIGN + "get_datasource_modified_tables&type=TABLE_DATA").contains("FRDemo"));
    }

    @Test
    public void templatesAreEncryptedAndDecryptedBack() throws Exception {
        byte[] before = Files.readAllBytes(new File(reportlets, "GroupedSales.cpt").toPath());
        String id = signIn();
        try {
            assertEquals("success", get("op=ecp&cmd=ecp_encode&pwd=secret1" + ROOT));
            assertTrue(read(new File(reportlets, "Formulas.cpt")).startsWith("ECP1"));
            assertEquals("true", get("op=ecp&cmd=ecp_test" + ROOT));
            // the viewer and the designer read them decrypted
            assertTrue(get("reportlet=com.fr.web.BookReportlet&book=GroupedSales.cpt").contains("FR_PAGE.sessionID"));
            String template = get(FS + "design_open&design_prefix=reportlets&resource=GroupedSales.cpt&id=" + id);
            assertEquals(new String(before, "UTF-8"), template);
            // a saved template stays encrypted
            post(FS + "design_save_report&report_path=Saved.cpt&design_prefix=reportlets&id=" + id, template);
            assertTrue(read(new File(reportlets, "Saved.cpt")).startsWith("ECP1"));
            assertTrue(new File(reportlets, "Saved.cpt").delete());
            assertEquals("", get("op=ecp&cmd=ecp_error&old_key=secret1" + ROOT));
            assertEquals("success", get("op=ecp&cmd=ecp_re&old_key=secret1&new_key=secret2" + ROOT));
            assertTrue(get("op=ecp&cmd=ecp_tree" + ROOT).contains("\"text\":\"reportlets\""));
        } finally {
            get("op=ecp&cmd=ecp_de" + ROOT);
            get(DESIGN + "design_release_lock&id=" + id + pathes("reportlets"));
        }
        assertEquals("false", get("op=ecp&cmd=ecp_test" + ROOT));
        assertArrayEquals(before, Files.readAllBytes(new File(reportlets, "GroupedSales.cpt").toPath()));
    }

    @Test
    public void aKeyThatBreaksTheRuleIsRefused() throws Exception {
        String error = com.fr.general.Inter.getLocText("ECP_error_input");
        assertEquals(error, get("op=ecp&cmd=ecp_encode&pwd=short" + ROOT));
        assertEquals(error, get("op=ecp&cmd=ecp_encode&pwd=has-a-dash" + ROOT));
        assertEquals(error, get("op=ecp&cmd=ecp_encode&pwd=abcdefghijklmnopq" + ROOT));
        assertEquals(com.fr.general.Inter.getLocText("ECP_error_pwd"), get("op=ecp&cmd=ecp_error&old_key=secret1" + ROOT));
        assertEquals(com.fr.general.Inter.getLocText("ECP_error_pwd"), get("op=ecp&cmd=ecp_re&old_key=secret1&new_key=secret2" + ROOT));
        assertEquals("false", get("op=ecp&cmd=ecp_test" + ROOT));
        assertFalse(read(new File(reportlets, "Formulas.cpt")).startsWith("ECP1"));
    }

    @Test
    public void anUploadedLicenceFileLeavesTheServerUnlicensed() throws Exception {
        AttachmentSource.putAttachment("madeup", new Attachment("madeup", "other", "report.lic", "not a licence".getBytes("UTF-8")));
        get("op=reg&cmd=lic_upload&id=madeup");
        File lic = new File(FRContext.getCurrentEnv().getPath(), "resources/" + FRContext.getCurrentEnv().getLicName());
        try {
            assertEquals("not a licence", read(lic));
            assertEquals("{\"licensed\":false,\"license\":null,\"temp\":true,\"trial\":false,\"functions\":[]}", get("op=reg&cmd=info"));
            assertTrue(get("reportlet=GettingStarted.cpt").contains(com.fr.general.Inter.getLocText("EX-Reportlets_Count_Overflow")));
        } finally {
            lic.delete();
        }
    }

    @Test
    public void websiteAndEditorConfigAnswerTheirContent() throws Exception {
        System.setProperty("fr.site.website." + FRContext.getLocale(), "http://localhost/site");
        try {
            assertEquals("http://localhost/site", get("op=reg&cmd=get_company_website"));
        } finally {
            System.clearProperty("fr.site.website." + FRContext.getLocale());
        }
        String config = get("op=fr_write&cmd=getEditorConfig&reportIndex=0&sessionID=" + WriteTest.openWrite("GroupedSales.cpt"));
        assertTrue(config, config.startsWith("_g().editConfig=_g().editConfig||[];_g().editConfig[0]="));
    }
}
