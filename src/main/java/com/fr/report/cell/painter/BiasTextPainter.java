/*
 * Splits a text on '|' into segments and paints them in a cell divided by straight lines that fan
 * out from one corner, each segment in the wedge between two neighbouring lines. setText rebuilds
 * the segment list and the default angles. At paint time generateLineEndList turns each angle into
 * the point where its line meets the cell edge, initZone builds one BiasZone per segment
 * (recomputing the angles through setAngle when there are two or three segments), and the lines
 * are drawn last. The backslash flag mirrors the fan so it starts at the bottom-left corner with
 * negative y ends. The text and flag round-trip through XML, JSON carries the segments, and Java
 * serialization writes the transient end points by hand.
 */
package com.fr.report.cell.painter;

import com.fr.base.Style;
import com.fr.base.core.serializable.Point2DSerializable;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 换行文本Painter
 * 
 */
public class BiasTextPainter extends TagPainter {
	private String text;// 文本
	/**
	 * Angles in degrees from the horizontal edge through the fan corner, one per dividing line, so
	 * right after setText there is one fewer than in textList.
	 */
	private List angleList;// 角度列表
	/**
	 * End point of each dividing line relative to the fan corner; it is rebuilt at every paint,
	 * and because it is transient, readObject and writeObject store it as Point2DSerializable
	 * entries.
	 */
	private transient List lineEndList;// 各个文本框对角线向量的列表
	private List textList;// 文本列表
	/**
	 * For each line, true when it meets the horizontal edge at distance height rather than the
	 * right edge at x = width.
	 */
	private List isLargeDiagonal;
	/**
	 * Passed to the middle zones; nothing in this class changes it from false.
	 */
	private boolean isCenter=false;
	/**
	 * When true the fan starts at the bottom-left corner, the lines go upward, and the default
	 * angles run downward from 90.
	 */
	private boolean isBackSlash=false;

	/**
	 * 重载对象读操作方法，使lineEndList可以被存储
	 * 
	 * @param ois
	 *            读操作流
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// Default fields come first, then the count and the points written by writeObject, in that
		// order; the transient list is null after default reading, so it is created here.
		ois.defaultReadObject();
		int size = ois.readInt();
		if (this.lineEndList == null) {
            this.lineEndList = new ArrayList();
        }
		this.lineEndList.clear();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				java.lang.Object tmp = ois.readObject();

				// a Point2DSerializable is deserializated
				if (tmp != null) {
					// Null entries are skipped, so the rebuilt list can be shorter than the stored
					// count.
					this.lineEndList.add(((Point2DSerializable) tmp).getPoint2D());
				}
			}
		}

	}
	
	/**
	 * Emits type bias, the segment texts in order, and the backslash key only when it is true; the
	 * visitor, repository, size and style arguments do not affect the result.
	 */
	public JSONObject toJSONObject(NodeVisitor visitor, Repository dataBoundary,
								   int width, int height, Style style)  throws JSONException {
		JSONObject jo = new JSONObject();
		
		jo.put(TYPE, "bias");

		JSONArray textArray = new JSONArray();
		for (int i = 0; i < this.textList.size(); i++) {
			textArray.put(this.textList.get(i));
		}
		jo.put("texts", textArray);
		
		if (isBackSlash) {
			jo.put(BACKSLASH, true);
		}
		return jo;
	}

	/**
	 * 重载对象写操作方法，使lineEndList可以被正常存储
	 * 
	 * @param oos
	 *            写操作流
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		// The count goes first so readObject knows how many points follow; lineEndList must be
		// non-null here.
		oos.writeInt(this.lineEndList.size());

		for (int i = 0; i < this.lineEndList.size(); i++) {
			Point2D point = (Point2D) this.lineEndList.get(i);
			oos.writeObject(new Point2DSerializable(point));
		}

	}

	/**
	 * 构造函数, 从XML读出时用
	 */
	public BiasTextPainter() {
		// Empty text yields a textList holding a single space and no angles.
		this("");
	}

	/**
	 * 构造函数
	 */
	public BiasTextPainter(String text) {
		super();
		// The lists must exist before setText, which clears and fills them; isBackSlash is still
		// false at this point, so the default angles are the ascending ones.
		lineEndList = new ArrayList();
		angleList = new ArrayList();
		textList = new ArrayList();
		isLargeDiagonal = new ArrayList();
		setText(text);
	}

	/**
	 * 产生各个文本框的文本和其对应的倾角
	 */
	private void generateTextListAndAngleList() {
		// Each '|' ends a segment, and empty segments, including a leading or trailing one, become
		// a single space; list holds start indices, so its size equals the segment count. Example:
		// "a||b|" gives starts 0, 2, 3, 5 and texts a, space, b, space.
		int i;
		this.angleList.clear();
		this.lineEndList.clear();
		this.textList.clear();
		this.isLargeDiagonal.clear();
		int length = this.getText().length();

		IntList list = new IntList();
		list.add(0);
		for (i = 0; i < length; i++) {
			if (this.getText().charAt(i) == '|') {
				int pre = list.get(list.size() - 1);
				if (i != pre) {
					list.add(i + 1);
					String temp = getText().substring(pre, i);
					this.getTextList().add(temp);
				} else {
					list.add(i + 1);
					this.getTextList().add(" ");
				}
			}
		}
		if (list.get(list.size() - 1) == length) {
			this.getTextList().add(" ");
		} else {
			this.getTextList().add(this.getText().substring(list.get(list.size() - 1), length));
		}

		// Angles split 90 degrees with integer division before multiplying, one per boundary start
		// after index 0: four segments give 90/4 = 22, so 22, 44, 66; with backslash the same
		// values descend as 66, 44, 22.
		for (i = 1; i < list.size(); i++) {
            if (this.isBackSlash) {
                this.getAngleList().add(new Double(90 / list.size() * (list.size() - i)));
            } else {
                this.getAngleList().add(new Double(90 / list.size() * i));
            }
        }
	}
	
	/**
	 * Replaces angle j and recomputes its end point and large-diagonal flag using set, so the
	 * lists must already hold index j, as generateLineEndList ensures during paint. The line meets
	 * the right edge when height/width exceeds tan(angle), else the horizontal edge. Example:
	 * width 100, height 50, angle 45 gives 0.5 < 1, so the end is (50, 50) and the flag is true.
	 */
	public void setAngle(int j,double angle,double width,double height){
		this.getAngleList().set(j, new Double(angle));
		double endX, endY;
		if (height / width > Math.tan(angle / 180.0 * Math.PI)) {
			this.getLargeDiagonal().set(j, false);
			if (this.isBackSlash) {
                endX = width;
                endY = -width * Math.tan(angle / 180.0 * Math.PI);
            } else {
                endX = width;
                endY = width * Math.tan(angle / 180.0 * Math.PI);
            }
		} else {
			this.getLargeDiagonal().set(j, true);
			if (this.isBackSlash) {
                endX = height / Math.tan(angle / 180.0 * Math.PI);
                endY = -height;
            } else {
                endX = height / Math.tan(angle / 180.0 * Math.PI);
                endY = height;
            }
		}
		this.getLineEndList().set(j, new Point2D.Double(endX, endY));
	}

	/**
	 * 计算各个文本框对角线的端点
	 * 
	 * @param width
	 *            折线画图区域的宽度
	 * @param height
	 *            折线画图区域的高度
	 */
	public void generateLineEndList(double width, double height) {
		List tempList = this.getLineEndList();
		// 防止是结构集里面的值。
		if (tempList == null) {
			tempList = new ArrayList();
			this.setLineEndList(tempList);
		}
		tempList.clear();
		this.getLargeDiagonal().clear();
		double endX, endY;
		double normal = height / width;
		// Same edge test as setAngle, applied to every angle; tanAngle holds radians. Example: 100
		// by 100 at 30 degrees gives 1 > 0.577, so the end is (100, 57.7) on the right edge, with
		// y negated for backslash.
		for (int i = 0; i < this.getAngleList().size(); i++) {
			double tanAngle = ((Double) this.getAngleList().get(i)).doubleValue() / 180.0 * Math.PI;
			if (normal > Math.tan(tanAngle)) {
				this.getLargeDiagonal().add(false);
				if (this.isBackSlash) {
                    endX = width;
                    endY = -width * Math.tan(tanAngle);
                } else {
                    endX = width;
                    endY = width * Math.tan(tanAngle);
                }
			} else {
				this.getLargeDiagonal().add(true);
				if (this.isBackSlash) {
                    endX = height / Math.tan(tanAngle);
                    endY = -height;
                } else {
                    endX = height / Math.tan(tanAngle);
                    endY = height;
                }

			}
			tempList.add(new Point2D.Double(endX, endY));
		}
	}

	/**
	 * 返回换行文本的内容
	 * 
	 * @return 返回文本内容
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * 设置换行文本的内容
	 * 
	 * @param text
	 *            文本内容
	 */
	public void setText(String text) {
		// Changing the text always rebuilds the segments and default angles, but changing
		// isBackSlash alone does not, so the descending defaults apply only if the flag is set
		// before the text.
		this.text = text;
		generateTextListAndAngleList();
	}

	/**
	 * 返回各个文本角度列表
	 * 
	 * @return 返回文本角度列表
	 */
	public List getAngleList() {
		return this.angleList;
	}

	/**
	 * 设置各个文本角度的列表
	 * 
	 * @param angleList
	 *            文本角度列表
	 */
	public void setAngleList(List angleList) {
		this.angleList = angleList;
	}

	/**
	 * 获得各个文本框所画出的对角线向量的列表
	 * 
	 * @return 返回对角线向量列表
	 */
	public List getLineEndList() {
		return this.lineEndList;
	}

	/**
	 * 设置各个文本框所画出的对角线向量的列表
	 * 
	 * @param lineEndList
	 *            对角线向量的列表
	 */
	public void setLineEndList(List lineEndList) {
		this.lineEndList = lineEndList;
	}

	/**
	 * 获得各个文本框中对应的文本列表
	 * 
	 * @return 返回文本列表
	 */
	public List getTextList() {
		return this.textList;
	}

	/**
	 * 设置文本列表
	 * 
	 * @param textList
	 *            画各个倾斜的文本框的文本列表
	 */
	public void setTextList(List textList) {
		this.textList = textList;
	}

	/**
	 * 获得各个文本框所画出的对角线是否处于文本框的最大的那一条的列表
	 * 
	 * @return 返回是否处于文本框的最大的对角线的列表
	 */
	public List getLargeDiagonal() {
		return this.isLargeDiagonal;
	}

	/**
	 * 设置各个文本框所画出的对角线是否处于文本框的最大的那一条的列表
	 * 
	 * @param isLargeDiagonal
	 *            是否处于文本框的最大的对角线的列表
	 */
	public void setLargeDiagonal(List isLargeDiagonal) {
		this.isLargeDiagonal = isLargeDiagonal;
	}
	
	public void setIsBackSlash(boolean isBackSlash) {
		this.isBackSlash = isBackSlash;
	}

	public boolean isBackSlash() {
		return isBackSlash;
	}

	/**
	 * 画换行文本
	 * 
	 * @param g2d
	 *            画笔
	 * @param w
	 *            换行文本的宽度
	 * @param h
	 *            换行文本的高度
	 */
	public void paint(Graphics g2d, int w, int h,int topBorderStyle,Style borderStyle) {
		// Paints over the full w by h area starting at the origin.
		paintBiasString((Graphics2D) g2d, new Rectangle2D.Double(0, 0, w, h), new Rectangle2D.Double(0, 0, w, h), this.text,borderStyle,topBorderStyle);

	}

	/**
	 * 将换行文本写入画布
	 * 
	 * @param g2d
	 *            画布
	 * @param bound
	 *            折线画图的边界区域
	 * @param inside
	 *            折线画图的区域
	 * @param s
	 *            折线画图的文本内容
	 */
	private void paintBiasString(Graphics2D g2d, Rectangle2D bound, Rectangle2D inside, String s, Style borderStyle, int topBorderStyle) {

		// Text without any '|' has one segment and paints nothing, which also guarantees at least
		// two segments and one angle from here on.
		if (s == null || s.indexOf("|") == -1) {
            return;
        }
		// A copy of the graphics carries the translation and hints, leaving the caller's g2d
		// unchanged.
		Graphics2D backGraphics = (Graphics2D) g2d.create();

		// Backslash moves the origin to the bottom-left corner so that negative y ends point
		// upward.
		if (isBackSlash) {
            backGraphics.translate(bound.getX(), bound.getY() + bound.getHeight());
        } else {
            backGraphics.translate(bound.getX(), bound.getY());
        }

		backGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		backGraphics.setStroke(backGraphics.getStroke());

		// 画文本
		if (s.length() > 0) {
			paintText(bound, borderStyle, topBorderStyle, backGraphics);
		}

	}

	private void paintText(Rectangle2D bound, Style borderStyle, int topBorderStyle,
			Graphics2D backGraphics) {
		// Font and colour come from the style's font and are set only when they differ from what
		// the graphics already holds.
		if (borderStyle == null) { // 样式为空时使用默认样式
            borderStyle = Style.DEFAULT_STYLE;
        }
		FRFont tmpFontAndBorder = borderStyle.getFRFont();

		if(!ComparatorUtils.equals(tmpFontAndBorder, backGraphics.getFont())){
			backGraphics.setFont(tmpFontAndBorder);
		}
		Color fontColor = tmpFontAndBorder.getForeground();
		if (!ComparatorUtils.equals(fontColor, backGraphics.getPaint())) {
            backGraphics.setPaint(fontColor);
        }

		// Ends are recomputed for the current size on each paint, which also sizes lineEndList and
		// isLargeDiagonal so that setAngle can index them.
		generateLineEndList(bound.getWidth(), bound.getHeight());

		int len = this.textList.size();
		BiasZone[] tzs = new BiasZone[len];
		// Zones are built before the lines are drawn because two- and three-segment zones rewrite
		// the angles and ends through setAngle, and the lines below must match them.
		initZone(bound, borderStyle, len, tzs);

		for (int i = 0; i < len; i++) {
			tzs[i].paintZone(backGraphics, topBorderStyle);
		}

		// Each line runs from the fan corner, which is the translated origin, to its end point.
		for (int i = 0; i < this.getLineEndList().size(); i++) { // 画各条斜线
			Point2D point = (Point2D) this.getLineEndList().get(i);
			backGraphics.draw(new Line2D.Double(0, 0, point.getX(), point.getY()));
		}
	}

	private void initZone(Rectangle2D bound, Style borderStyle, int len, BiasZone[] tzs) {
		// Two and three segments get geometric angles. Other counts, four or more here, use the
		// default angles: the first zone runs from the corner edge (0, or 90 for backslash) to
		// angle 0, the last from the final angle to the opposite edge, and the middle zones
		// between neighbouring angles.
		if (len == 2) {
			initDoubleZone(bound, borderStyle, tzs);
		} else if (len == 3) {
			initTripleZone(bound, borderStyle, tzs);
		} else {
			if (isBackSlash) {
				tzs[0] = new BiasZone(bound, 90.0,
						((Double) this.getAngleList().get(0)).doubleValue(), (String) this
								.getTextList().get(0), borderStyle, 3, this.isCenter, isBackSlash);
				tzs[len-1] = new BiasZone(bound,
						((Double) this.getAngleList().get(this.getAngleList().size() - 1))
								.doubleValue(), 0,
						(String) this.getTextList().get(this.getTextList().size() - 1), borderStyle,
						3, this.isCenter, isBackSlash);
				for (int i = 1; i < len - 1; i++) {
					tzs[i] = new BiasZone(bound, ((Double) this.getAngleList().get(i - 1))
							.doubleValue(), ((Double) this.getAngleList().get(i)).doubleValue(),
							(String) this.getTextList().get(i), borderStyle, 3, this.isCenter, isBackSlash);
				}
			} else {
				tzs[0] = new BiasZone(bound, 0, ((Double) this.getAngleList().get(0)).doubleValue(),
						(String) this.getTextList().get(0), borderStyle, 3, this.isCenter, isBackSlash);
				tzs[len-1] = new BiasZone(bound,
						((Double) this.getAngleList().get(this.getAngleList().size() - 1))
								.doubleValue(), 90,
						(String) this.getTextList().get(this.getTextList().size() - 1), borderStyle,
						3, this.isCenter, isBackSlash);
				for (int i = 1; i < len - 1; i++) {
					tzs[i] = new BiasZone(bound, ((Double) this.getAngleList().get(i - 1))
							.doubleValue(), ((Double) this.getAngleList().get(i)).doubleValue(),
							(String) this.getTextList().get(i), borderStyle, 3, this.isCenter, isBackSlash);
				}
			}
		}

	}

	private void initTripleZone(Rectangle2D bound, Style borderStyle, BiasZone[] tzs) {
		if (isBackSlash) {
			// The lines end at (2w/3, h) and (w, 2h/3) instead of the default 30 and 60 degrees.
			// Example: 90 by 90 gives 56.31 and 33.69 degrees, ending at (60, 90) and (90, 60);
			// backslash stores them in descending order with negated y.
			double angle2 = 180.0 * (Math.PI / 2 - Math.atan(2.0 * bound.getWidth() / 3.0 / bound.getHeight())) 
					/ Math.PI;
			double angle1 = 180.0 * (Math.atan(( 2.0 * bound.getHeight() / 3.0) / bound.getWidth())) 
					/ Math.PI;
			setAngle(0, angle2, bound.getWidth(), bound.getHeight());
			setAngle(1, angle1, bound.getWidth(), bound.getHeight());
			tzs[0] = new BiasZone(bound, 90.0, ((Double) this.getAngleList()
					.get(0)).doubleValue(), (String) this.getTextList().get(0),
					borderStyle, 1, false, isBackSlash);
			tzs[1] = new BiasZone(bound, (((Double) this.getAngleList()
					.get(0)).doubleValue()), ((Double) this.getAngleList()
					.get(1)).doubleValue(), (String) this.getTextList().get(1),
					borderStyle, 3, this.isCenter, isBackSlash);
			tzs[2] = new BiasZone(bound, (((Double) this.getAngleList()
					.get(1)).doubleValue()), 0.0,
					(String) this.getTextList().get(2), borderStyle, 2, false, isBackSlash);
		} else {
			// Forward slash stores the smaller angle first, matching the ascending zone order from
			// 0 to 90.
			double angle1 = 180.0 * (Math.atan(( 2.0 * bound.getHeight() / 3.0) / bound.getWidth())) 
					/ Math.PI;
			double angle2 = 180.0 * (Math.PI / 2 - Math.atan(2.0 * bound.getWidth() / 3.0 / bound.getHeight())) 
					/ Math.PI;
			setAngle(0, angle1, bound.getWidth(), bound.getHeight());
			setAngle(1, angle2, bound.getWidth(), bound.getHeight());
			tzs[0] = new BiasZone(bound, 0, ((Double) this.getAngleList()
					.get(0)).doubleValue(), (String) this.getTextList().get(0),
					borderStyle, 1, false, isBackSlash);
			tzs[1] = new BiasZone(bound, (((Double) this.getAngleList()
					.get(0)).doubleValue()), ((Double) this.getAngleList()
					.get(1)).doubleValue(), (String) this.getTextList().get(1),
					borderStyle, 3, this.isCenter, isBackSlash);
			tzs[2] = new BiasZone(bound, (((Double) this.getAngleList()
					.get(1)).doubleValue()), 90.0,
					(String) this.getTextList().get(2), borderStyle, 2, false, isBackSlash);
		}
	}

	private void initDoubleZone(Rectangle2D bound, Style borderStyle, BiasZone[] tzs) {

		// atan2 of height and width aims the single line at the opposite corner; for example, 200
		// by 100 gives 26.57 degrees and an end at (200, 100).
		double angle = Math.atan2(bound.getHeight(), bound.getWidth());
		setAngle(0, 180.0 * angle / Math.PI, bound.getWidth(), bound.getHeight());

		if (isBackSlash) {
			tzs[0] = new BiasZone(bound, 90.0, ((Double) getAngleList().get(0)).doubleValue(),
					(String) this.getTextList().get(0), borderStyle, 1, false, isBackSlash);
			tzs[1] = new BiasZone(bound, ((Double) getAngleList().get(0)).doubleValue(), 0,
					(String) this.getTextList().get(1), borderStyle, 2, false, isBackSlash);
		} else {
			tzs[0] = new BiasZone(bound, 0, ((Double) getAngleList().get(0)).doubleValue(),
					(String) this.getTextList().get(0), borderStyle, 1, false, isBackSlash);
			tzs[1] = new BiasZone(bound, ((Double) getAngleList().get(0)).doubleValue(), 90,
					(String) this.getTextList().get(1), borderStyle, 2, false, isBackSlash);
		}

	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof BiasTextPainter)){
			return false;
		}
		// Equality uses only the text and the backslash flag; the computed lists and angles are
		// ignored.
		return ComparatorUtils.equals(getText(), ((BiasTextPainter)obj).getText())
				&& ComparatorUtils.equals(isBackSlash(), ((BiasTextPainter)obj).isBackSlash());
	}

	@Override
	public String toString() {
		return "";
	}
	
	private static final int ANGLE_HALF_CIRCLE = 180;
	private static final int ANGLE_RIGHT = 90;
	private static final String TYPE = "type";
	private static final String BACKSLASH = "backslash";

    @Override
    public void readXML(XMLableReader reader) {
		// The flag comes from an IsBackSlash child and the text from character content; setText
		// regenerates the default angles using the flag as it stands when the characters arrive.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("IsBackSlash")) {
				this.setIsBackSlash(reader.getAttrAsBoolean("value", false));
			}
		}
		
		if (reader.isCharacters()) {
			this.setText(reader.getContent());
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The flag tag is written before the text node.
		writer.startTAG("IsBackSlash").attr("value", this.isBackSlash).end();

		writer.textNode(this.text);
	}
}
