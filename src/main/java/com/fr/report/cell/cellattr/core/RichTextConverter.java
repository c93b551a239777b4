/*
 * Converts HTML text into rich text and iText chunks for cell rendering. html2ChunkArray wraps the
 * content in a span carrying the cell style's font, converts px sizes to pt, and parses the result
 * with iText's HTMLWorker. It then flattens paragraphs, lists and chunks into one chunk list,
 * inserting a line-break chunk before each later paragraph or chunk. Chunk fonts are replaced by
 * RtfFont objects whose names may be localized and re-encoded, and html2RichText turns each
 * chunk's font into a Style for a RichChar. If parsing throws, the text is stripped of tags and
 * returned as a single chunk.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.report.core.Html2ImageUtils;
import com.fr.stable.StringUtils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.Color;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTextConverter {
    /**
     * Set once the system font directories have been registered with FontFactory, so later
     * conversions skip the scan.
     */
    private static boolean FONT_INIT_STATE = false;
    /**
     * The family name that marks a chunk font as unset; such fonts take the cell style's font name
     * instead.
     */
    private static String DEF_FONTNAME = "unknown";
    private static int DEF_FONTSIZE = 12;
    /**
     * A shared line-break chunk; the same instance is added for every break. validChunksFont skips
     * chunks whose content is "\n" when it fixes fonts.
     */
    private static Chunk SWITCH_LINE = new Chunk("\n");
    private static final String KAITI = "KaiTi";
    private static final String ST_XINGKAI = "STXingkai";
    private static final String ST_KAITI = "STKaiti";
    private static final String FANGSONG = "FangSong";
    private static final String FONT_ENCODE = "gb18030";
    private static final int DEFAULT_CHARSET = 134;

    /**
     * Non-formula text becomes one RichChar with the given style and is not parsed as HTML;
     * formula text is parsed as HTML.
     */
    public static RichText converHtmlToRichText(boolean isFormula, String value, Style gs) {
        if (!isFormula){
            RichChar rc = new RichChar(value, gs);
            return new RichText(rc);
        } else {
            return html2RichText(value, gs);
        }
    }

    public static RichText html2RichText(String html) {
        return html2RichText(html, Style.DEFAULT_STYLE);
    }

    /**
     * 将静态内容的Html转化为RichText.
     *
     * @param html html内容
     * @param def  默认style
     * @return RichText
     */
    public static RichText html2RichText(String html, Style def) {
        RichText rtext = new RichText();
        Chunk[] cks = html2ChunkArray(html, def);
        // convertHtmlStyle builds each style from Style.DEFAULT_STYLE plus the chunk's font, so
        // def affects only the parsing step.
        for (Chunk ck : cks) {
            Style gs = convertHtmlStyle(ck, def);
            rtext.addContent(new RichChar(ck.getContent(), gs));
        }
        return rtext;
    }

    /**
     * 过滤掉内容中的标签.
     *
     * @param content 内容
     * @return 处理后的内容
     */
    private static String splitAndFilterString(String content) {
        // Fallback text: tags are removed, then any remaining '<', '>', '/', '(' and ')'
        // characters, and &nbsp; becomes a space. For example "<b>a/b</b>" becomes "ab".
        content = StringUtils.isEmpty(content) ? "" : content;
        // 先替换出文件的标签
        return content
                .replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "") // 替换头
                .replaceAll("</[a-zA-Z]+[1-9]?>", "") // 替换尾部
                .replaceAll("[(/>)<]", "")// 过滤<或者>
                .replaceAll("&nbsp;", " ");// 过滤空格
    }

    /**
     * 将Chunk的Font内容转化Cell的Style.
     *
     * @param ck  Chunk
     * @param gs  默认的Style
     * @return 返回对应的Style
     */
    private static Style convertHtmlStyle(Chunk ck, Style gs) {
        Style def = Style.DEFAULT_STYLE;
        String name;
        float size;
        int styleType;
        Color color;
        int underlineStyle;
        boolean superScript = false;
        boolean subScript = false;
        Font each = ck.getFont();
        name = each.getFamilyname();
        size = each.getSize();
        styleType = each.getStyle();
        color = converItextColorToJava(each.getColor());
        // Any underline maps to underline style 1, and no underline maps to 0.
        underlineStyle = each.isUnderlined() ? 1 : 0;
        Map mark = ck.getAttributes();
        // A SUBSUPSCRIPT value above zero means superscript, and zero or below is treated as
        // subscript. For example, 0.5 gives superscript and -0.5 gives subscript.
        if (mark != null && mark.containsKey("SUBSUPSCRIPT")) {
            float number = ((Number) mark.get("SUBSUPSCRIPT")).floatValue();
            superScript = number > 0;
            subScript = !superScript;
        }
        FRFont font = FRFont.getInstance(name, styleType, size, color, underlineStyle, false, false,
                superScript, subScript);
        return def.deriveFRFont(font.applyName(font.getFontName()));
    }

    private static Color converItextColorToJava(Color cc) {
        // A chunk with no color is shown in black.
        if (cc == null) {
            return Color.BLACK;
        }
        return new Color(cc.getRed(), cc.getGreen(), cc.getBlue());
    }

    /**
     * 初始化中文字体使用
     */
    private static void initFontFactory() {
        if (!FONT_INIT_STATE) {
            FontFactory.registerDirectories();
            FONT_INIT_STATE = true;
        }
    }

    private static Font validChunkFont(Font font, final Style cs) {
        String name = font.getFamilyname();
        float size = font.getSize();

        // A named font keeps its name. An unset one takes the cell font's name and, if its size is
        // still the default 12, the cell font's size too.
        if (!ComparatorUtils.equals(DEF_FONTNAME, name)) {
            return getLocaleRFTFont(name, font);
        } else {
            name = cs.getFRFont().getFontName();
            font.setFamily(name);
            if (size == DEF_FONTSIZE) { // Chunk字体大小为默认值，而Chunk字体名为unknown的，应该取Style字体大小
                font.setSize(cs.getFRFont().getSize());
            }
            return getLocaleRFTFont(name, font);
        }
    }

    /**
     * 某些字符需要特殊处理
     *
     * @param name String
     * @param font Font
     * @return RtfFont
     */
    private static RtfFont getLocaleRFTFont(String name, Font font) {
        //现阶段只处理一些重要的字体.
        if (ComparatorUtils.equals(KAITI, name)) {
            name = Inter.getLocText("FR-Engine_KaiTi");
        } else if (ComparatorUtils.equals(ST_KAITI, name)) {
            name = Inter.getLocText("FR-Engine_STKaiTi");
        } else if (ComparatorUtils.equals(ST_XINGKAI, name)) {
            name = Inter.getLocText("FR-Engine_STXingKai");
        } else if (ComparatorUtils.equals(FANGSONG, name)) {
            name = Inter.getLocText("FR-Engine_FangSong");
        }
        // 按gb18030取字节，再以ISO-8859-1构造字符串
        try {
            // The name's gb18030 bytes are reread as ISO-8859-1 characters, one character per
            // byte. If the encoding is unsupported, the name is left as is.
            name = new String(name.getBytes(FONT_ENCODE), "ISO-8859-1");
        } catch (UnsupportedEncodingException ignored) {
        }
        return new RtfFont(name, font.getSize(), font.getStyle(), font.getColor(), DEFAULT_CHARSET);

    }

    /**
     * Html转化.
     * 把部分常见html内容转化为Itext对应的Chunk.
     *
     * @param content Html字符串
     * @return 转换的ChunkArray
     */
    public static Chunk[] html2ChunkArray(String content) {
        return html2ChunkArray(content, Style.DEFAULT_STYLE);
    }

    /**
     * @param content Html字符串
     * @param cs      文本自身的Style
     * @return 转换的ChunkArray
     */
    public static Chunk[] html2ChunkArray(String content, Style cs) {
        List<Element> list;
        // Wrapping applies the cell font before parsing, so HTML text without its own styling
        // still gets the cell's size, family and color.
        content = Html2ImageUtils.convertPx2Pt(wrapperSpan(content, cs));
        try {
            initFontFactory();
            list = HTMLWorker.parseToList(new StringReader(content), new StyleSheet());
        } catch (Exception e) {
            String finalContent = splitAndFilterString(content);
            Chunk ck = new Chunk(finalContent);
            return new Chunk[]{ck};
        }
        List<Chunk> chunkList = new ArrayList<>();
        // The index passed on is the element's position, so the first element gets no leading line
        // break.
        for (int i = 0; i < list.size(); i++) {
            Element e = list.get(i);
            int type = e.type();
            dispatchDifferentElems(type, i, e, chunkList);
        }
        return validChunksFont(chunkList, cs);
    }

    /**
     * @param chunkList 现有的chunk列表
     * @param cs        单元格的style
     * @return 组装好的chunk
     */
    private static Chunk[] validChunksFont(List<Chunk> chunkList, Style cs) {
        int size = chunkList.size();
        Chunk[] finalArray = new Chunk[size];
        for (int i = 0; i < size; i++) {
            Chunk each = chunkList.get(i);
            // Line-break chunks keep their font untouched; every other chunk gets an RtfFont from
            // validChunkFont.
            if (validChar(each)) {
                Font font = each.getFont();
                font = validChunkFont(font, cs);
                each.setFont(font);
            }
            finalArray[i] = each;
        }
        return finalArray;

    }

    /**
     * 把chunk的内容过滤一下.
     *
     * @param ck chunk
     * @return 是否有效字符
     */
    private static boolean validChar(Chunk ck) {
        return !ComparatorUtils.equals(ck.getContent(), "\n");
    }

    /**
     * 添加的时候统一增加换行符
     *
     * @param index         当前下标
     * @param chunkList     Chunk列表
     */
    private static void appendSwitchLine(final int index, List<Chunk> chunkList) {
        // No break is added before the first element. For example, two paragraphs yield the first
        // paragraph's chunks, one break chunk, then the second paragraph's chunks.
        if (index == 0) {
            return;
        }
        chunkList.add(SWITCH_LINE);
    }

    /**
     * 尽量不要修改原始的Chunk，维护成本几乎不可能。
     *
     * @param type            type
     * @param index           index
     * @param e               Element
     * @param chunkList       chunk列表
     */
    private static void dispatchDifferentElems(int type, int index, Element e, List<Chunk> chunkList) {
        switch (type) {
            // List items and lists add their chunks without a leading break.
            case Element.LISTITEM:
                chunkList.addAll(((ListItem) e).getChunks());
                break;
            case Element.LIST:
                chunkList.addAll(((com.lowagie.text.List) e).getChunks());
                break;
            case Element.PARAGRAPH:
                appendSwitchLine(index, chunkList);
                chunkList.addAll(((Paragraph) e).getChunks());
                break;
            case Element.CHUNK:
                appendSwitchLine(index, chunkList);
                chunkList.add((Chunk) e);
                break;
            // This element type stops the conversion with an exception, instead of being skipped
            // like other unknown types.
            case 23:
                throw new UnsupportedOperationException("Unsupport tag : <table>");
            default:
                break;
        }
    }

    /**
     * A null style returns the value unwrapped. Otherwise, for example, a 9 pt bold font named
     * Arial in black gives the opening tag <span
     * style='font-size:9pt;font-family:Arial;font-weight:bold;color:rgb(0,0,0)'>.
     */
    public static String wrapperSpan(String value, Style style) {
        if (style == null) {
            return value;
        }
        FRFont frFont = style.getFRFont();
        String FontFamily = frFont.getFontName();
        int FontSize = frFont.getSize();

        //wrapper
        StringBuilder builder = new StringBuilder();
        builder.append("<span style='font-size:");
        builder.append(FontSize).append("pt;").append("font-family:").append(FontFamily);
        if (frFont.isBold()) {
            builder.append(";").append("font-weight:bold");
        }
        if (frFont.isItalic()) {
            builder.append(";").append("font-style: italic");
        }
        if (frFont.isStrikethrough()) {
            builder.append(";").append("text-decoration: line-through;");
        }
        builder.append(";").append("color:rgb(")
                .append(frFont.getForeground().getRed()).append(",")
                .append(frFont.getForeground().getGreen()).append(",")
                .append(frFont.getForeground().getBlue()).append(")");
        builder.append("'>");
        builder.append(value);
        builder.append("</span>");

        return builder.toString();
    }

    /**
     * Wraps the text in ${...}, so "A1" becomes "${A1}".
     */
    public static String asFormula(String value) {
        return "$" + "{" + value + "}";
    }
}
