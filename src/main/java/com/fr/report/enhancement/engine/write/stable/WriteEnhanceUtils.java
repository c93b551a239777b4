/*
 * Converts write-mode cell data into the compact JSON used by the write-enhance page.
 * getCellConfig builds one cell's object from its WriteCellElementInfo, adding border colours as
 * #rrggbb strings, text and font styling, the display kind and the widget config through
 * WidgetBridge. getEditorCellInfo packs editor cells into comma-joined records plus an index order
 * sorted by column, then row. The helpers are static and keep no state of their own; the only
 * state touched is the cell info's force-reload flag, which getCellConfig clears after reporting
 * it.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.FRFont;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WriteEnhanceUtils {

    /**
     * A null colour gives "" and black gives null, and callers treat these differently:
     * getBorderConfig drops the key on null but keeps an empty string. Other colours become
     * #rrggbb with each channel padded to two hex digits, so Color(10, 200, 5) gives "#0ac805".
     */
    public static String javaColorToHexRGB(Color c) {
        if (c == null) {
            return "";
        }

        if (c.equals(Color.BLACK)) {
            return null;
        }

        StringBuilder builder = new StringBuilder("#");
        String r = Integer.toHexString(c.getRed());
        String g = Integer.toHexString(c.getGreen());
        String b = Integer.toHexString(c.getBlue());

        if (r.length() == 1) {
            r = "0" + r;
        }

        if (g.length() == 1) {
            g = "0" + g;
        }

        if (b.length() == 1) {
            b = "0" + b;
        }

        return builder.append(r).append(g).append(b).toString();
    }

    public static JSONObject getCellConfig(WriteCellElementInfo writeCEInfo, Repository repository, Calculator cal) throws JSONException {
        JSONObject config = JSONObject.create();
        WriteDimension writeDim = writeCEInfo.getDimension();
        CellElement ce = writeCEInfo.getCE();
        Style style = ce.getStyle();
        // The value info is computed once and shared by the raw value, the tooltip and the display
        // config below.
        WriteCEValueInfo valueInfo = writeCEInfo.getValueInfo(cal, repository);
        // Key map: l/t/w/h are position and size, b is the border, v the raw value, tp the
        // tooltip, c/r the column and row, bg the background, pl/pr the padding, md the updated
        // flag and dp the display.
        config.put("id", writeCEInfo.getCeId());
        config.put("l", writeDim.getLeft());
        config.put("t", writeDim.getTop());
        config.put("w", writeDim.getWidth());
        config.put("h", writeDim.getHeight());
        config.put("b", getBorderConfig(writeCEInfo.getBorder()));
        config.put("v", WebUtils.object2JSONable(valueInfo.getRawValue()));
        config.put("tp", valueInfo.getTooltip());
        config.put("c", ce.getColumn());
        config.put("r", ce.getRow());
        config.put("bg", BaseHTMLWriterUtils.jsonBackground(style.getBackground(), repository));
        config.put("pl", style.getPaddingLeft());
        config.put("pr", style.getPaddingRight());
        config.put("md", writeCEInfo.updated());
        config.put("dp", getCellDisplay(valueInfo, style, repository, cal));

        NameJavaScriptGroup nameHyperlinkGroup = ce.getNameHyperlinkGroup();
        if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
            config.put("hl", BaseUtils.createJSLink(nameHyperlinkGroup, repository));
        }

        Widget widget = writeCEInfo.getWidget();

        // isw and edt never appear together: a non-editor widget sets isw, an editor widget sets
        // edt, and a cell without a widget sets neither.
        if (isForceShowWidget(widget)) {
            config.put("isw", true);
        }

        if (widget != null && widget.isEditor()) {
            config.put("edt", true);
        }

        // wc is present whenever the cell has a widget, whether or not it is an editor.
        JSONObject widgetConfig = getWidgetConfig(widget, repository, cal);
        if (widgetConfig != null) {
            config.put("wc", widgetConfig);
        }

        // The force-reload flag is reported once: it is reset right after being written, so the
        // next config for this cell omits forceRefresh unless the flag is set again.
        if (writeCEInfo.needForceReload()) {
            config.put("forceRefresh", true);
            writeCEInfo.resetForceReloadState();
        }

        return config;
    }

    /**
     * Returns {h, v}. h holds one string per editor cell in input order,
     * "id,column,row,left,top,width,height,block", where block is r, n, w or c for CORNER, NORTH,
     * WEST or CENTER and empty for any other type. v lists input indices ordered by column, then
     * row, and an empty input gives two empty arrays.
     */
    public static JSONObject getEditorCellInfo(List<WriteCellElementInfo> editorCEInfo) throws JSONException {
        JSONObject object = JSONObject.create();

        List<WriteCellElementInfo> copyInfo = new ArrayList<>(editorCEInfo.size());
        // Maps each cell id to its input index so the sorted copy can be turned back into indices;
        // cells sharing an id all map to the last such index.
        Map<String, Integer> positionIndexMap = new HashMap<>();

        JSONArray array = JSONArray.create();
        for (int i = 0; i < editorCEInfo.size(); i++) {
            WriteCellElementInfo info = editorCEInfo.get(i);
            positionIndexMap.put(info.getCeId(), i);
            copyInfo.add(info);
            String col = "";
            switch (info.getBlockType()) {
                case CORNER:
                    col = "r";
                    break;
                case NORTH:
                    col = "n";
                    break;
                case WEST:
                    col = "w";
                    break;
                case CENTER:
                    col = "c";
                    break;
                default:
                    break;
            }

            WriteDimension dimension = info.getDimension();

            StringBuilder rec = new StringBuilder();
            rec.append(info.getCeId()).append(',')
                    .append(info.getColumn()).append(',')
                    .append(info.getRow()).append(',')
                    .append(dimension.getLeft()).append(',')
                    .append(dimension.getTop()).append(',')
                    .append(dimension.getWidth()).append(',')
                    .append(dimension.getHeight()).append(',')
                    .append(col);

            array.put(rec.toString());
        }

        JSONArray sortedIndexArray = JSONArray.create();

        // Only the copy is sorted, so h keeps input order. For example, cells at (column,row)
        // (1,0), (0,2) and (0,1) with indices 0, 1 and 2 sort to (0,1), (0,2), (1,0), giving v =
        // [2, 1, 0].
        Collections.sort(copyInfo, new Comparator<WriteCellElementInfo>() {
            @Override
            public int compare(WriteCellElementInfo o1, WriteCellElementInfo o2) {
                return (o1.getColumn() != o2.getColumn()) ? o1.getColumn() - o2.getColumn() : o1.getRow() - o2.getRow();
            }
        });

        for (WriteCellElementInfo info : copyInfo) {
            sortedIndexArray.put(positionIndexMap.get(info.getCeId()));
        }

        object.put("h", array);
        object.put("v", sortedIndexArray);

        return object;
    }

    public static boolean isLowVersionIE(HttpServletRequest request) {
        // A missing header becomes the string "null" and yields false; the result is true only for
        // agents that contain msie and lack trident.
        String userAgent = String.valueOf(request.getHeader("user-agent")).toLowerCase();
        return userAgent.contains("msie") && !userAgent.contains("trident");
    }


    /**
     * Border widths are always written. Each colour key is omitted when its colour is black and
     * set to an empty string when the colour is null.
     */
    private static JSONObject getBorderConfig(WriteBorder border) throws JSONException {
        JSONObject borderConfig = JSONObject.create();
        Object colorJO = null;
        borderConfig.put("l", border.getLeftBorder());
        borderConfig.put("r", border.getRightBorder());
        borderConfig.put("t", border.getTopBorder());
        borderConfig.put("b", border.getBottomBorder());

        String lcColor = javaColorToHexRGB(border.getLeftBorderColor());
        if (lcColor != null) {
            borderConfig.put("lc", lcColor);
        }

        String rcColor = javaColorToHexRGB(border.getRightBorderColor());
        if (rcColor != null) {
            borderConfig.put("rc", rcColor);
        }

        String tcColor = javaColorToHexRGB(border.getTopBorderColor());
        if (tcColor != null) {
            borderConfig.put("tc", tcColor);
        }

        String bcColor = javaColorToHexRGB(border.getBottomBorderColor());
        if (bcColor != null) {
            borderConfig.put("bc", bcColor);
        }

        return borderConfig;
    }

    /**
     * Text styling is always added first, even for image, HTML, attachment or chart cells. The
     * display kind is then chosen in that order of precedence, with text as the fallback.
     */
    private static JSONObject getCellDisplay(WriteCEValueInfo valueInfo, Style style, Repository repository, Calculator cal) throws JSONException {
        JSONObject displayConfig = JSONObject.create();
        createTextValueStyle(displayConfig, valueInfo, style, repository, cal);

        if (valueInfo.isShowAsImage()) {
            displayConfig.put("displayType", "image");
            displayConfig.put("src", valueInfo.getImageSrc());
        } else if (valueInfo.isShowAsHTML()) {
            displayConfig.put("displayType", "html");
            displayConfig.put("html", valueInfo.getHtmlText());
        } else if (valueInfo.isShowAsAttachment()) {
            displayConfig.put("displayType", "attachment");
            displayConfig.put("jsAction", valueInfo.getAttachmentJSAction());
            displayConfig.put("fileName", valueInfo.getAttachmentName());
        } else if (valueInfo.isShowAsChart()) {
            displayConfig.put("displayType", "chart");
            displayConfig.put("config", valueInfo.getChartConfig());
        } else {
            displayConfig.put("displayType", "text");
            displayConfig.put("value", valueInfo.getDisplayValue());
        }
        return displayConfig;
    }

    private static void createTextValueStyle(JSONObject displayConfig, WriteCEValueInfo valueInfo, Style style, Repository repository, Calculator cal) throws JSONException {

        Object value = valueInfo.getDisplayValue();
        String vAlign = getVerticalAlignmentStr(style.getVerticalAlignment());
        displayConfig.put("vAlign", vAlign);

        // Horizontal alignment depends on the display value as well as the style, which is why the
        // value is read first.
        int horAlign = BaseUtils.getAlignment4Horizontal(style, value);
        String align = getHorizontalAlignmentStr(horAlign);
        displayConfig.put("align", align);

        // autoWrap is true only when the style's text style is 0.
        displayConfig.put("autoWrap", style.getTextStyle() == 0);

        FRFont frFont = style.getFRFont();

        if (StringUtils.isNotEmpty(frFont.getName())) {
            displayConfig.put("fontFamily", frFont.getName());
        }
        if (frFont.isBold()) {
            displayConfig.put("fontWeight", "bold");
        }
        if (frFont.isItalic()) {
            displayConfig.put("fontStyle", "italic");
        }
        if (frFont.isShadow()) {
            displayConfig.put("fontShadow", true);
        }
        if (frFont.isSubscript()) {
            displayConfig.put("fontSubscript", true);
        }
        if (frFont.isSuperscript()) {
            displayConfig.put("fontSuperscript", true);
        }

        displayConfig.put("decoration", getTextDecoration(frFont));

        // Font size is scaled by the repository's resolution.
        displayConfig.put("fontSize", frFont.getShowSize(repository.getResolution()));

        displayConfig.put("color", javaColorToHexRGB(frFont.getForeground()));
        displayConfig.put("format", valueInfo.getFormat());

        // present is set whenever the value info has a Present; presentDep is added only when its
        // dependence list, computed with cal, is non-empty.
        Present present = valueInfo.getPresent();
        if (present != null) {
            displayConfig.put("present", true);
            String[] presentDep = present.dependence(cal);
            if (!ArrayUtils.isEmpty(presentDep)) {
                displayConfig.put("presentDep", new JSONArray(presentDep));
            }
        }
    }

    /**
     * Any code other than 1 or 3 gives center.
     */
    private static String getVerticalAlignmentStr(int vAlign) {
        switch (vAlign) {
            case 1: { // 顶端对齐
                return "top";
            }
            case 3: // 底端对齐
                return "bottom";
        }

        return "center";
    }

    /**
     * Any code other than 2 or 4 falls back to center, and that includes any value-aware result
     * from getAlignment4Horizontal.
     */
    private static String getHorizontalAlignmentStr(int hAlign) {
        switch (hAlign) {
            case 2: { // 左对齐
                return "left";
            }
            case 4: { // 右对齐
                return "right";
            }
        }

        return "center";
    }

    /**
     * Decorations are joined with a space, so both flags give "line-through underline" and neither
     * gives the join of an empty list; any non-zero underline style counts as underline.
     */
    private static String getTextDecoration(FRFont font) {
        List<String> decorations = new ArrayList<>();
        if (font.isStrikethrough()) {
            decorations.add("line-through");
        }
        if (font.getUnderline() != 0) {
            decorations.add("underline");
        }

        return StableUtils.join(decorations, " ");
    }

    private static boolean isForceShowWidget(Widget widget) {
        return widget != null && !widget.isEditor();
    }

    /**
     * Returns null for a missing widget, so getCellConfig leaves wc out; otherwise the widget's
     * bridge fills a fresh object.
     */
    private static JSONObject getWidgetConfig(Widget widget, Repository repository, Calculator cal) throws JSONException {
        if (widget == null) {
            return null;
        }
        JSONObject widgetConfig = JSONObject.create();
        WidgetBridge.create(widget).createJSONConfig(repository, cal, widgetConfig);

        return widgetConfig;
    }
}
