/*
 * Imports an uploaded Excel file into the write-mode workbook of an existing report session, using
 * per-sheet settings sent by the client in the "config" parameter. The session-aware actionCMD
 * checks the license feature first. It then builds a parameter map holding the session ID and the
 * parsed sheet config, and looks up the session. Next, WebExcelUtils turns the upload into a
 * workbook, and CustomizedExcelReportImporter copies it into the session's books, using a
 * sheet-to-title map built from the same "config" parameter. The reply is one short plain-text
 * word or message.
 */
package com.fr.web.core.action;

import com.fr.base.CustomConfigManager;
import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.io.importer.CustomizedExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.CustomizeExcelConfig;
import com.fr.write.web.excel.CustomizeSheetConfig;
import com.fr.write.web.excel.SheetDataManager;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义Excel导入操作
 */
public class CustomExcelImportAction implements RequestCMDReceiver {

	@Override
	public String getCMD() {
		return "imp_w_excel_data_customize";
	}
	
	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID)
			throws Exception {
		// The license check comes before everything else, so an edition without this feature gets
		// a RegistEditionException thrown to the caller instead of a text reply.
		if(!VT4FR.MultiExcelImport.support()){
    		throw new RegistEditionException(VT4FR.MultiExcelImport);
    	}
		// A request without a session ID gets an empty response, and nothing is parsed, imported
		// or removed.
		if (sessionID == null) {
			return;
		}
		
        try {
            Map paraMap = new HashMap();
            paraMap.put("sessionID", sessionID);
            // The config is parsed before the session lookup, so malformed "config" JSON fails
            // here; the outer catch only logs it, and no response text is written.
            paraMap.put("excelConfig", parseExcelConfig(request));
            
            ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            // An expired session is reported through the error handler, and the method returns
            // before the try block whose finally clause removes the upload and sheet data.
            if(infor == null){
            	ErrorHandlerHelper.getErrorHandler().error(request, response, "Reportlet SessionID: \"" + sessionID +"\" time out.");
            	return;
            }
            
            TemplateWorkBook workbook = null;
            PrintWriter writer = WebUtils.createPrintWriter(response);
            try {
            	// If the upload cannot be turned into a workbook, the exception message becomes
            	// the whole response, and this return also skips the removal done in the finally
            	// block below.
            	workbook = WebExcelUtils.customizedDealWithUploadExcel(request, response, paraMap);
			} catch (WebExcelUtils.ExcelUploadException e) {
            	writer.write(e.getMessage());
            	writer.flush();
    			writer.close();
    			return;
			}
            
            try {
            	boolean isWidgetCheck = CustomConfigManager.getInstance().isCheckWidget();
                CustomizedExcelReportImporter importer = new CustomizedExcelReportImporter();
                importer.setExcelTitleConfig(parseTitleConfig(request));
                // The uploaded data goes into the session's shown workbook, cast to WriteWorkBook,
                // together with the context book and the execute-time parameters; if that cast
                // fails, the generic catch below answers "wrong".
                importer.importExcel2Book((WriteWorkBook) infor.getWorkBook2Show(), infor.getContextBook(), workbook, infor.getParameterMap4Execute(), isWidgetCheck);
                
                writer.write("success");
            } catch (WriteExcelImportException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                writer.write("Error: " + e.getMessage());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            	writer.write("wrong");
            } finally {
            	// This runs after success and after both failure branches, removing the stored
            	// upload file and the cached sheet data, both keyed by the same session ID.
            	SmartFileManager.getInstance().removeFile(sessionID);
            	SheetDataManager.getInstance().removeDataByKey(sessionID);
                writer.flush();
                writer.close();
            }
        } catch (Exception e){
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
	}

	/**
	 * The overload without a session ID does nothing, so only requests carrying a session ID are
	 * handled by this class.
	 */
	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
	}
	
    /**
     * Turns "config", a JSON array with one object per sheet, into a CustomizeExcelConfig. Missing
     * keys become empty strings through optString. excludeCols is read as text and parsed again as
     * a JSON array, so "[0,2]" gives the int array {0, 2}, and an empty value leaves a zero-length
     * array. A config that is not an array fails the cast.
     */
    private CustomizeExcelConfig parseExcelConfig(HttpServletRequest request) throws JSONException {
        String configs = WebUtils.getHTTPRequestParameter(request, "config");

        JSONArray jsonArray = (JSONArray) JSONUtils.jsonDecode(configs);
        CustomizeExcelConfig excelConfig = new CustomizeExcelConfig();

        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String sheetName = jsonObject.optString("sheetName");
            String titleLine = jsonObject.optString("titleLine");
            String dataStartLine = jsonObject.optString("dataLine");
            String excludeCols = jsonObject.optString("excludeCols"); // 不解析的列
            int[] excludeColArr = new int[0];
            if(StringUtils.isNotEmpty(excludeCols)) {
                JSONArray jsonArrayExcludeCol = new JSONArray(excludeCols);
                excludeColArr = new int[jsonArrayExcludeCol.length()];
                for(int j = 0; j < jsonArrayExcludeCol.length(); j++) {
                    excludeColArr[j] = jsonArrayExcludeCol.getInt(j);
                }
            }
            excelConfig.cacheConfig(new CustomizeSheetConfig(sheetName, titleLine, dataStartLine, excludeColArr));
        }
        return excelConfig;
    }

    /**
     * Reads the same "config" array a second time and keeps only the sheetName-to-titleLine pairs;
     * if two entries share a sheet name, the later entry overwrites the earlier one in the map.
     */
    private Map<String, String> parseTitleConfig(HttpServletRequest request) throws JSONException {
        String configs = WebUtils.getHTTPRequestParameter(request, "config");

        JSONArray jsonArray = (JSONArray) JSONUtils.jsonDecode(configs);
        Map<String, String> sheetTitleMap = new HashMap<String, String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String sheetName = jsonObject.optString("sheetName");
            String titleLine = jsonObject.optString("titleLine");
            sheetTitleMap.put(sheetName, titleLine);
        }

        return sheetTitleMap;
    }
}
