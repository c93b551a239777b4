package com.fr.write.web.excel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The import settings of the sheets of an uploaded Excel file, by sheet name; a sheet without
 * settings is not imported.
 */
public class CustomizeExcelConfig {
    /**
     * A linked map keeps the sheets in the order they were cached. A second config for the same
     * name replaces the first.
     */
    private Map<String, CustomizeSheetConfig> sheetConfigs = new LinkedHashMap<String, CustomizeSheetConfig>();

    public CustomizeExcelConfig() {
    }

    public void cacheConfig(CustomizeSheetConfig config) {
        // A config without a sheet name is dropped, as it could never be looked up.
        if (config != null && config.getSheetName() != null) {
            sheetConfigs.put(config.getSheetName(), config);
        }
    }

    public CustomizeSheetConfig getSheetConfig(String sheetName) {
        return sheetConfigs.get(sheetName);
    }
}
