package com.fr.web.core.reserve;

import java.util.HashMap;
import java.util.Map;

/**
 * 导出格式到导出操作的对照.
 */
public class ExportFactory {

    /**
     * The map is filled once in the static block and only read afterwards, so the shared Operate
     * instances must hold no per-request state.
     */
    private static final Map<String, Operate> OPERATES = new HashMap<String, Operate>();

    static {
        OPERATES.put("excel", new ExcelOperate());
        OPERATES.put("swf", new SWFOperate());
        OPERATES.put("pdf", new PDFOperate());
        OPERATES.put("word", new WordOperate());
        OPERATES.put("image", new ImageOperate());
        OPERATES.put("csv", new CSVOperate(false));
        OPERATES.put("text", new CSVOperate(true));
        OPERATES.put("svg", new SVGOperate());
    }

    private ExportFactory() {
    }

    /**
     * @param format 格式名, 小写, 如excel, pdf, word, image, csv, text, svg
     * @return 该格式的导出操作, 不支持的格式为null
     */
    public static Operate getOperate(String format) {
        // The lookup is case-sensitive, so "PDF" gives null.
        return format == null ? null : OPERATES.get(format);
    }
}
