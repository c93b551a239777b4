/*
 * Works out how one write-mode cell is shown, running everything eagerly from the constructor so
 * that later calls are plain getters. The raw value is resolved first (formula result, then stored
 * file or image values), and a format code is derived from it. The display value goes through the
 * present, when previewed, and then every registered CellValueProvider in turn. Rotation, vertical
 * text and image-like values route the cell to a chart config, a checked-out image or an
 * attachment download script; otherwise an HTML flag yields sanitized markup. The display value
 * always ends as a string or formatted date.
 */
package com.fr.report.enhancement.engine.write.wrapper;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.file.WebImage;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.fun.CellValueProvider;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Image;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 此类是判断value到底以何种种类方式展现（如：原值展现/attachment时下载按钮/图像显示/图表/HTML显示的处理）。
 */
public class WriteCEValueInfo {
    private WriteCellElement ce;
    private CellGUIAttr cellGUIAttr;
    private Calculator calculator;
    private Repository repo;
    private String tooltip;
    private Object rawValue;
    private Object displayValue; //显示的值
    private Style style;
    private WriteDimension dimension;
    /**
     * Taken from the cell dimension; used as the render size for images, charts and provider
     * callbacks.
     */
    private int contentWidth;
    private int contentHeight;

    private boolean showAsImage = false;
    private boolean showAsHTML = false;
    private boolean showAsAttachment = false;
    private boolean showAsChart = false;

    private String imageSrc; //图片的名字或地址
    private String attachmentName; //附件的名字
    private String attachmentJSAction; //附件脚本
    private String htmlText; //html格式的值
    private JSONObject chartConfig; //图表json数据

    private String format;
    private Present present = null;
    private WriteCellElementInfo info;

    public WriteCEValueInfo(WriteCellElementInfo info, Calculator calculator, Repository repo, WriteDimension dimension) {
        this.info = info;
        this.ce = info.getCE();
        this.style = info.getStyle();
        this.cellGUIAttr = info.getCE().getCellGUIAttr();
        if (this.cellGUIAttr == null) {
            this.cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        this.calculator = calculator;
        this.repo = repo;
        this.dimension = dimension;
        this.contentWidth = dimension.getWidth();
        this.contentHeight = dimension.getHeight();
        calculate();
    }

    public Object getRawValue() {
        return rawValue;
    }

    public Object getDisplayValue() {
        return displayValue;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public boolean isShowAsAttachment() {
        return showAsAttachment;
    }

    public boolean isShowAsChart() {
        return showAsChart;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAttachmentJSAction() {
        return attachmentJSAction;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public JSONObject getChartConfig() {
        return chartConfig;
    }

    public String getFormat() {
        return format;
    }

    public Present getPresent() {
        return present;
    }

    private void calculate() {
        rawValue = calculateRawValue();
        calculateFormat();
        // The raw value is bound under "$$$" in the shared calculator only while the display value
        // is computed, and removed at the end of this method.
        calculator.set("$$$", rawValue);
        tooltip = cellGUIAttr.getTooltipText();
        // For a multi-file upload widget the display value stays null and no provider runs.
        if (!(info.getWidget() instanceof MultiFileEditor)) { //多文件上传控件不处理显示值
            // The field is assigned first because processDisplayValue reads the field, not a
            // parameter.
            displayValue = unwrapLobs(calculateDisplayValue());
            displayValue = processDisplayValue(); //插件提供的显示值处理
        }

        // Image rendering takes precedence over HTML: a rotated or vertical HTML cell is drawn as
        // an image instead of producing htmlText.
        boolean shouldAsImage = shouldBeDisplayAsVerticalText() || style.getRotation() != 0;
        if (shouldAsImage) {
            dealShowAsImage(displayValue);
        } else if (cellGUIAttr.isShowAsHTML()) {
            String text = Utils.objectToString(displayValue);
            // Whole script blocks are removed first, matching lazily and case-insensitively across
            // lines, and the remaining active HTML is then stripped by CodeUtils.
            text = Pattern.compile("<script[^>]*>[\\d\\D]*?</script>", Pattern.CASE_INSENSITIVE).matcher(text).replaceAll("");
            htmlText = CodeUtils.removeActiveHtml(text);
            showAsHTML = true;
        }
        Format f = ce.getStyle().getFormat(); //部分转化为字符串（原值无格式）
        // Only a Date paired with a SimpleDateFormat style is formatted here; every other value,
        // including a Date under another format, goes through objectToString.
        if (displayValue instanceof Date && f instanceof SimpleDateFormat) {
            displayValue = f.format(displayValue);
        } else {
            displayValue = GeneralUtils.objectToString(displayValue);
        }

        present = ce.getPresent();

        calculator.remove("$$$");
    }

    private Object calculateRawValue() {
        Object v = info.getValue();
        if (v instanceof BaseFormula) {
            v = ((BaseFormula) v).getResult();
        }
        return unwrapLobs(v);
    }

    private void calculateFormat() {
        Object calValue = rawValue;
        Style style = info.getStyle();
        Format format = style.getFormat();
        // A date with no style format uses the default date-time format, and a non-empty string
        // with no format uses TextFormat; an empty string or other value leaves the format null.
        if (calValue instanceof java.util.Date && format == null) {
            format = FRContext.getDefaultValues().getDateTimeFormat();
        } else if (format == null && calValue instanceof String && calValue.toString().length() > 0) {
            format = TextFormat.getInstance();
        }

        if (format instanceof SimpleDateFormat) {
            // The prefix records whether the pattern came from the style ("D") or the default
            // ("DT"). Example: a style pattern "yyyy-MM-dd" gives "Dyyyy-MM-dd"; a DecimalFormat
            // gives its bare pattern; TextFormat gives "T"; any other Format leaves this.format
            // null.
            String s = style.getFormat() == null ? "DT" : "D";
            this.format = s + ((SimpleDateFormat) format).toPattern().trim();
        } else if (format instanceof DecimalFormat) {
            this.format = ((DecimalFormat) format).toPattern().trim();
        } else if (format == TextFormat.getInstance()) {
            this.format = "T";
        }
    }

    private Object calculateDisplayValue() {
        // The present's show value is used only when preview content is enabled and a present
        // exists; otherwise the raw value is shown as is.
        if (cellGUIAttr.isPreviewContent() && ce.getPresent() != null) {
            return ce.getShowValue();
        }
        return rawValue;
    }

    private Object processDisplayValue() {
        Object calValue = displayValue;
        if (calValue instanceof BaseFormula) {
            calValue = ((BaseFormula) calValue).getResult();
        }
        Iterator providerIterator = ExtraReportClassManager.getInstance().getArray("CellValueProvider").iterator();
        // Providers are chained: each receives the previous provider's output, so their
        // registration order decides the result. With none registered, the value is just the
        // formula result.
        while (providerIterator.hasNext()) {
            CellValueProvider provider = (CellValueProvider) providerIterator.next();
            calValue = provider.processBeforeToTag(calValue, cellGUIAttr, style, dimension.getWidth(), dimension.getHeight());
        }
        displayValue = calValue;
        return displayValue;
    }

    private Object unwrapLobs(Object v) {
        // Resolution uses the cell's image, download and file-name settings; any resulting
        // Attachment has its ID added to the session info found through the repository.
        Object value = DataUtils.resolveOtherValue(v, cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), false);
        if (value instanceof Attachment) {
            String imgID = ((Attachment) value).getID();
            RepositoryHelper.getSessionIDInfor(repo).addImageID(imgID);
        }
        return value;
    }

    private boolean shouldBeDisplayAsVerticalText() {
        int underlineSize = GraphHelper.getLineStyleSize(style.getFRFont().getUnderline());
        // Any one of these is enough: specific vertical-text, text-style or horizontal-alignment
        // codes, a paintable or file-like value, the show-as-image flag, or an underline thicker
        // than 1.
        return style.getVerticalText() == 1 || style.getTextStyle() == 3 || style.getTextStyle() == 2
                || BaseUtils.getAlignment4Horizontal(style) == 6
                || displayValue instanceof Painter
                || displayValue instanceof Image
                || displayValue instanceof Attachment
                || displayValue instanceof WebImage
                || cellGUIAttr.isShowAsImage()
                || underlineSize > 1;
    }

    private void dealShowAsImage(Object value) {
        // HTML text is first drawn into an image of the content size; since that image matches
        // none of the typed branches below, it goes through the final branch.
        if (value instanceof String && cellGUIAttr.isShowAsHTML()) {
            value = PaintUtils.createHTMLContentBufferedImage((String) value, new Rectangle(contentWidth, contentHeight), 0, 0, style);
        }

        // Tested before the Painter branch, so a value that is both becomes a chart config rather
        // than a bitmap.
        if (value instanceof BaseChartPainter) { //e.g.图表组件
            chartConfig = ((BaseChartPainter) value).createJSONConfig(repo, contentWidth, contentHeight);
            showAsChart = true;
        } else if (value instanceof Painter) {
            Image image = CellUtils.value2Image(value, repo.getResolution(), style, contentWidth, contentHeight);
            String name = repo.checkoutObject(image, "image");
            imageSrc = name;
            showAsImage = true;
        } else if (value instanceof Attachment) {
            Attachment attachment = (Attachment) value;

            // The placeholder is rendered into the servlet address; if rendering fails, the error
            // is logged and the unrendered URL is used.
            String url = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + attachment.getID();
            try {
                url = TemplateUtils.render(url);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            // A downloader supplied through ExtraClassManager is used when present; otherwise the
            // default one builds the script.
            AttachmentDownloader downloader = (AttachmentDownloader) ExtraClassManager.getInstance().getSingle("AttachmentDownloader");
            if (downloader == null) {
                downloader = DefaultAttachmentDownloader.getInstance();
            }
            attachmentName = attachment.getFilename();
            attachmentJSAction = downloader.createDownloadScript(url);
            showAsAttachment = true;
        } else if (value instanceof WebImage) {
            imageSrc = ((WebImage) value).getImageUrl();
            showAsImage = true;
        } else {
            // Any other value, such as rotated text or numbers, is painted with the cell
            // background at content size and stored in the repository, and the returned name is
            // kept as the image source.
            Image img = CellUtils.value2ImageWithBackground(value, repo.getResolution(), style, contentWidth, contentHeight);
            imageSrc = repo.checkoutObject(img, "image");
            showAsImage = true;
        }
    }
}
