/*
 * Turns report cell values, cell styles and floating elements into HTML Tag trees. Cell content
 * goes through value2PaintableTag, which picks a rendering path by value type: painters,
 * attachments, web images, or an image held in the Repository for any other value. The style
 * helpers split CSS into content, background and border parts; style2Css4Background writes content
 * and background first, then the border. writeFloatElement places each floating element as an
 * absolutely positioned div and grows the page size to contain it. The Repository supplies
 * resolution, browser traits and image storage to these paths.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.file.WebImage;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.BackgroundImageDisplayModeProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这个类放的是和内容相关的处理
 */
public class ReportHTMLWriterUtils {

	/**
	 * Private constructor; every member is static.
	 */
	private ReportHTMLWriterUtils() {

	}

	/**
	 * 设置单元格背景
	 */
	private static void writeBackground(Tag divTag, Background background, Dimension imageSize, Repository repository) {
		BaseHTMLWriterUtils.writeBackground(divTag, background, imageSize, false, repository);
	}

	/**
	 * 将附件转成下载按钮
	 * 
	 * @param att
	 *            附件
	 * @param nameText
	 *            名字
	 * @return 下载按钮
	 */
	public static Tag createFileDownloadTag(Attachment att, String nameText) {
		// The URL keeps the ${servletURL} placeholder until TemplateUtils renders it; if rendering
		// throws, the error is logged and the unrendered URL is still used.
		String download_url = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + att.getID();
		try {
			download_url = TemplateUtils.render(download_url);
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}

		// A downloader registered through ExtraClassManager takes precedence; only when none is
		// registered does the default one build the click script.
		AttachmentDownloader attachDownloader = (AttachmentDownloader) ExtraClassManager.getInstance().getSingle(
				"AttachmentDownloader");
		if (attachDownloader == null) {
			attachDownloader = DefaultAttachmentDownloader.getInstance();
		}
		String script = attachDownloader.createDownloadScript(download_url);
		// The name text becomes a blue, underlined, pointer-cursor span whose onclick runs the
		// download script.
		return new Tag("span").sub(nameText).css("text-decoration", "underline").css("cursor", "pointer")
				.css("color", "#0000FF").attr("onclick", script);
	}

	/**
	 * 把值转成为可绘制的Tag(打印)
	 */
	public static void value2PaintableTag4Print(Object value, StyleWithSize styleWithSize, Tag divTag,
												Repository repository) {
		// Print mode turns painters into a static image instead of painting tags.
		value2PaintableTag(value, styleWithSize, divTag, repository, true);
	}
	
	public static void value2PaintableTag(Object value, StyleWithSize styleWithSize, Tag divTag, Repository repository) {
		value2PaintableTag(value, styleWithSize, divTag, repository, false);
	}
	
	private static void value2PaintableTag(Object value, StyleWithSize styleWithSize, Tag divTag, Repository repository, boolean print) {
		//有专门绘制接口的放到这个if里面
		if (value instanceof Painter) {
			//按左右边框宽度修正painter的宽度
			if (repository.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
				// Shrinks the width by half of (left border + right border + 1), using integer
				// division; for example, borders 1 and 2 on width 100 give 100 - 4/2 = 98. The
				// passed styleWithSize is changed, so the caller sees the reduced width.
				styleWithSize.setWidth(styleWithSize.getWidth() - (BaseUtils
						.getBorderWidth(styleWithSize.getStyle().getBorderLeft()) +
						BaseUtils.getBorderWidth(styleWithSize.getStyle().getBorderRight()) + 1) / 2);
			}
			
			if (print) {
				// Painter values are turned into an image at the repository resolution, using the
				// width and height as changed above.
				Image image = CellUtils.value2Image(value, repository.getResolution(), styleWithSize.getStyle(), styleWithSize.getWidth(), styleWithSize.getHeight());
				divTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, styleWithSize.getDimension(), repository));
			} else {
				// Outside print mode, the painter writes its own markup into divTag.
				PaintUtils.paintTag((Painter) value, repository, styleWithSize.getWidth(),
						styleWithSize.getHeight(), styleWithSize.getStyle(), divTag);
			}
		} else if (value instanceof Attachment) { // 判断下载
			// Attachments are centred and shown as a download link labelled with the file name.
			divTag.css("text-align", "center");
			divTag.sub(createFileDownloadTag((Attachment) value, ((Attachment) value).getFilename()));
		} else if (value instanceof WebImage) {
			// TODO 统一还是放在这边还是放在值.java?
			WebImage img = (WebImage) value;
			// The WebImage value itself is resized to the cell dimension before its URL is read,
			// so this call changes the passed object.
			img.setWidth(styleWithSize.getDimension().width);
			img.setHeight(styleWithSize.getDimension().height);
			Tag imgTag = new Tag("img").css("width", styleWithSize.getDimension().width + "px").css("height",
					styleWithSize.getDimension().height + "px").css("border", "0").attr("src", img.getImageUrl());
			// For browsers that need VML handling, the image runs FR.correctPNG once it loads.
			if (repository.getBrowser().shouldConsiderVML()) {
				imgTag.attr("onload", "FR.correctPNG(this)");
			}
			divTag.sub(imgTag);
		} else {
			// Every other value is drawn with its style background into one image.
			Image image = CellUtils.value2ImageWithBackground(value, repository.getResolution(),
					styleWithSize.getStyle(), styleWithSize.getWidth(), styleWithSize.getHeight());
			BackgroundImageDisplayModeProcessor backProcessor = (BackgroundImageDisplayModeProcessor) ExtraClassManager
					.getInstance().getSingle("BackgroundImageDisplayModeProcessor");
			// When a BackgroundImageDisplayModeProcessor plugin is registered, the image tag is
			// built with divTag passed as the parent; otherwise the plain variant is used.
			if (backProcessor != null) {
				divTag.sub(BaseHTMLWriterUtils.createImageTagFromParentTag4RepoWithCheckVml(image,
						styleWithSize.getDimension(), repository, divTag));
			} else {
				divTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, styleWithSize.getDimension(),
						repository));
			}
		}
	}

	public static void writeTagBackground(Tag tag, Image img, Repository repository) {
		// The image is stored in the repository under the "image" kind; the returned mapping
		// becomes a non-repeating CSS background URL.
		String mapping = repository.checkoutObject(img, "image");
		tag.css("background", "url(" + mapping + ") no-repeat");
	}

	/**
	 * 设置单元格内容样式属性, 不包含背景和边框
	 * 
	 * @param style
	 *            样式
	 * @param divTag
	 *            层
	 */
	public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag divTag) {
		// Only content CSS is written; the null webObject goes through to getContentClsCss, and no
		// property is excluded.
		contentStyle2Css(style, divTag, null);
	}

	/**
	 * 样式属性转为css style属性
	 * 
	 * @param style
	 *            样式
	 * @param divTag
	 *            DIV标签
	 * @param webObject
	 *            背景对象（如果是图片，可以是Image对象或是WebImage 对象）
	 */
	private static void contentStyle2Css(Style style, Tag divTag, Object webObject) {
		// A fresh empty list means every content property is written.
		contentStyle2Css(style, divTag, webObject, new ArrayList());
	}

	/**
	 * 样式属性转为css style属性
	 *
	 * @param style
	 *            样式
	 * @param divTag
	 *            DIV标签
	 * @param webObject
	 *            WebObject
	 * @param excludeProperty
	 *            excludeProperty
	 */
	private static void contentStyle2Css(Style style, Tag divTag, Object webObject, List excludeProperty) {
		// The class is added first, then each content property becomes inline CSS unless its key
		// is in excludeProperty; keys and values are turned into strings with
		// Utils.objectToString.
		divTag.cls(style.getContentClsCss(webObject));
		Map contentMap = style.getContentStyleCssMap();
		Iterator it;
		Object property;
		if (!contentMap.isEmpty()) {
			it = contentMap.keySet().iterator();
			while (it.hasNext()) {
				property = it.next();
				if (!excludeProperty.contains(property)) {
					divTag.css(Utils.objectToString(property), Utils.objectToString(contentMap.get(property)));
				}
			}
		}
	}

	/**
	 * 单元格的边框属性
	 * 
	 * @param style
	 *            样式
	 * @param divTag
	 *            DIV标签
	 */
	public static void style2CssOnlyWithBorder(Style style, Tag divTag) {
		divTag.cls(style.getBorderClsCss());
		Map borderMap = style.getBorderStyleCssMap();
		if (!borderMap.isEmpty()) {
			// The border map is applied only when it has entries; the border class is added either
			// way.
			divTag.css(borderMap);
		}
	}

	/**
	 * 写入内容样式、背景和边框
	 */
	public static void style2Css4Background(StyleWithSize styleWithSize, Tag divTag, CellGUIAttr cellGUIAttr,
			Repository repository, Object webObject, List excludeProperty) {
		// Content and background are written before the border.
		style2Css4BackgroundWithoutBorder(styleWithSize, divTag, cellGUIAttr, repository, webObject, excludeProperty);
		style2CssOnlyWithBorder(styleWithSize.getStyle(), divTag);
	}

	/**
	 * 返回浮动元素总宽高
	 * 
	 * @param it
	 *            浮动元素迭代器
	 * @param oldWidth
	 *            原始宽度
	 * @param oldHeight
	 *            原始高度
	 * @param parentDiv
	 *            父层
	 * @param repository
	 *            数据
	 * @return 总宽高
	 */
	public static int[] writeFloatElement(Iterator it, int oldWidth, int oldHeight,
			Tag parentDiv, int paperOffx, int paperOffy,
			Repository repository) {

		while (it.hasNext()) {
			//判断一下内存在float元素上
			MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

			FloatElement fe = (FloatElement) it.next();

			Tag currentParentDiv = null;

			// 添加超链
			NameJavaScriptGroup javaScriptGroup = fe.getNameHyperlinkGroup();
			// A linked element is wrapped in a span whose onclick calls FR.doHyperlink with the
			// serialized links; if serialization throws, "{}" is passed instead.
			if (javaScriptGroup != null && javaScriptGroup.size() > 0) {
				currentParentDiv = new Tag("span");
				String linkfor = "{}";
				try {
					linkfor = BaseUtils.writeJSLinkContent(javaScriptGroup,
							repository);
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				currentParentDiv
						.attr("onclick",
								"FR.doHyperlink(event ||window.event," + linkfor
										+ ")");
				currentParentDiv.css("cursor", "pointer");
			}

			int offx = fe.getLeftDistance().toPixI(repository.getResolution()); // 距离x
			int offy = fe.getTopDistance().toPixI(repository.getResolution()); // 距离y
			// One pixel is added to width and height; for example, left 10px and width 50px give
			// fwidth 51 and a right edge of 61, so an oldWidth of 40 grows to 61.
			int fwidth = fe.getWidth().toPixI(repository.getResolution()) + 1; // 宽度
			int fheight = fe.getHeight().toPixI(repository.getResolution()) + 1; // 高度

			// 取原始宽高和浮动元素边界中较大的
			oldWidth = Math.max(oldWidth, offx + fwidth);
			oldHeight = Math.max(oldHeight, offy + fheight);

			Tag divTag = new Tag("div");

			// With a link, the div goes inside the span; without one, the div itself is appended
			// to parentDiv.
			if (currentParentDiv == null) {
				currentParentDiv = divTag;
			} else {
				currentParentDiv.sub(divTag);
			}
			parentDiv.sub(currentParentDiv);

			divTag.css("overflow", "hidden");
			divTag.css("position", "absolute");
			// Paper offsets shift the position only; they are not added to the returned size.
			divTag.css("left", paperOffx + offx + "px");
			divTag.css("top", paperOffy + offy + "px");
			divTag.css("width", fwidth + "px");
			divTag.css("height", fheight + "px");

			// 加上z-index
			if (javaScriptGroup != null && javaScriptGroup.size() > 0) {
				// Only linked elements get z-index 20; the others keep the default stacking.
				divTag.css("z-index", "20");
			}

			divTag.sub(fe.toTag(repository));
		}

		// This check also runs when the iterator is empty.
		MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

		// Returns {width, height}, each at least the value passed in.
		return new int[] { oldWidth, oldHeight };
	}

	private static boolean shouldModifyBorder(Repository repository, Style style) {
		// True only for IE reporting version "8.0" in standards mode, when the style has a
		// background that is not a plain colour.
		return repository.getBrowser().isIE()
				&& !repository.getBrowser().isQuirksModel()
				&& repository.getBrowser() instanceof Browser
				&& ComparatorUtils.equals("8.0",
						((Browser) repository.getBrowser()).getVersion())
				&& style.getBackground() != null
				&& !(style.getBackground() instanceof ColorBackground);
	}

	// 写入内容样式和背景, 不包含边框
	private static void style2Css4BackgroundWithoutBorder(
			StyleWithSize styleWithSize, Tag divTag, CellGUIAttr cellGUIAttr,
			Repository repository, Object webObject, List excludeProperty) {
		contentStyle2Css(styleWithSize.getStyle(), divTag, webObject,
				excludeProperty);
		// webReport设置的背景
		if (cellGUIAttr == null || cellGUIAttr.isPreviewBackground()) {
			writeBackground(divTag, styleWithSize.getStyle().getBackground(),
					styleWithSize.getDimension(), repository);
		}
	}

}
