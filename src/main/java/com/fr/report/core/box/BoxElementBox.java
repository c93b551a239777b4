/*
 * A box in the box matrix that holds box elements and links to its left and up lead boxes and its
 * left and up parent boxes. From those links it works out, once, an analysis type from 0 to 3: 0
 * for a box that does not expand, 1 for a left parent, 2 for an up parent and 3 for both.
 * getSortType and getGroupType map that cached value to a sort mode. writeXML writes the son
 * elements, then the positions of each linked box, then the expand direction. Two EMPTY_BEB
 * instances act as markers that are compared by identity.
 */
package com.fr.report.core.box;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.engine.BoxElementBoxNode;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class BoxElementBox implements XMLable, BoxElementBoxNode {

	/**
	 * Caches the analysis type; -1 means it has not been computed yet. Once set, it is never
	 * reset, so later changes to the lead or parent fields do not change the result.
	 */
	private int analysisInfo = -1;

	/**
	 * 向上传播对象，字段是自身的父或自身
	 */
	public BoxElementBox upLeadBEB = null;

	/**
	 * 向左传播对象，字段是自身的父或自身
	 */
	public BoxElementBox leftLeadBEB = null;

	/**
	 * 左边统计中父
	 */
	protected BoxElementBox leftParBEB = null;

	/**
	 * 上边统计中父
	 */
	protected BoxElementBox upParBEB = null;

	protected BoxElementBox[] sonBEBs = null;

	/**
	 * Marker boxes. They are compared with ==, so each constant is one fixed instance. A lead
	 * equal to BEB_ERROR makes getAnalysisType return 0.
	 */
	public static final BoxElementBox BEB_ERROR = new EMPTY_BEB();

	public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new EMPTY_BEB();

	public BoxElementBox getUpLeadBEB() {
		return upLeadBEB;
	}

	public void setUpLeadBEB(BoxElementBox upLeadBEB) {
		this.upLeadBEB = upLeadBEB;
	}

	public BoxElementBox getLeftLeadBEB() {
		return leftLeadBEB;
	}

	public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
		this.leftLeadBEB = leftLeadBEB;
	}

	public BoxElementBox getLeftParBEB() {
		return leftParBEB;
	}

	public void setLeftParBEB(BoxElementBox leftParBEB) {
		this.leftParBEB = leftParBEB;
	}

	public BoxElementBox getUpParBEB() {
		return upParBEB;
	}

	public void setUpParBEB(BoxElementBox upParBEB) {
		this.upParBEB = upParBEB;
	}

	public BoxElementBox[] getSonBEBs() {
		return sonBEBs;
	}

	public void setSonBEBs(BoxElementBox[] sonBEBs) {
		this.sonBEBs = sonBEBs;
	}

	public abstract int getColumnIndex();

	public abstract int getRowIndex();

	public abstract BoxElement[] getSonBoxElement();

	protected abstract int getExpandDirection();

	public Object getCellValue() {
		return null;
	}

	/**
	 * 获得字段名
	 */
	public String getColName4ADHOC() {
		return null;
	}

	/**
	 * 获得列索引
	 */
	public String getColIndex4ADHOC() {
		return null;
	}

	/**
	 * 获得分组字段名
	 */
	public String getColName4ADHOCGroup() {
		return null;
	}

	/**
	 * 获得分组字段名
	 */
	public String getColName4ADHOCGroupResult() {
		return null;
	}

	/**
	 * 获得扩展剖面属性
	 */
	public CellExpandAttr getCellExpandAttr() {
		return null;
	}

	/**
	 * @return 是扩展单元格
	 */
	private boolean isExpandCell() {
		// A box counts as expanding when it has two or more son elements, when its single element
		// has more than one result, or when it has an ADHOC group-result field name. With no son
		// elements it is always false.
		BoxElement[] BEs = getSonBoxElement();
		if (ArrayUtils.isEmpty(BEs)) {
			return false;
		}
		// -----------------------------
		// 多值的一定是扩展单元
		if (BEs.length > 1) {
			return true;
		}
		if (BEs[0].getResultBoxSize() > 1) {
			return true;
		}
		// -----------------------------
		// 即时统计字段一定是扩展单元
		if (getColName4ADHOCGroupResult() != null) {
			return true;
		}
		// -----------------------------
		return false;
	}

	/**
	 * @return 追溯类型
	 */
	public int getAnalysisType() {
		// Returns the cached value on later calls. It is set to 0 before the parent checks, so a
		// parent chain that calls back into this box sees 0. Example: leftLead is another box,
		// upLead is this box and there is no up parent. The left step adds 1, the up step adds
		// nothing, so the result is 1.
		if (analysisInfo >= 0) {
			return analysisInfo;
		}
		// -----------------------------
		// 四种类型：不扩展，0；
		// 左父类，1；上父类，2；左又父类3
		// -----------------------------
		analysisInfo = 0;
		// -----------------------------
		// 判断是否承载的是扩展格
		if (!isExpandCell() || leftLeadBEB == BEB_ERROR
				|| upLeadBEB == BEB_ERROR) {
			return analysisInfo;
		}
		// -----------------------------
		int expandDirection = getExpandDirection();
		// -----------------------------
		// 判断是否有左父
		if (leftLeadBEB != this) {
			analysisInfo += 1;
		} else if (getLeftParBEB() != null
				&& getLeftParBEB().getAnalysisType() > 0) {
			analysisInfo += 1;
			if (expandDirection == 1) {
				analysisInfo = 3;
			}
		}
		// -----------------------------
		// 判断是否有上父
		if (analysisInfo < 3) {
			if (upLeadBEB != this) {
				analysisInfo += 2;
			} else if (getUpParBEB() != null
					&& getUpParBEB().getAnalysisType() > 0) {
				analysisInfo += 2;
				if (expandDirection == 0) {
					analysisInfo = 3;
				}
			}
		}
		// -----------------------------
		if (analysisInfo == 0) {
			// When neither side found a parent, the expand direction picks the type. Direction 0
			// gives 1 and any other direction gives 2.
			if (expandDirection == 0) {
				analysisInfo = 1;
			} else {
				analysisInfo = 2;
			}
		}
		// -----------------------------
		// 判断是不是无父
		// -----------------------------
		if (analysisInfo >= 3) {
			// A result of 3 or more becomes 0 when both leads point at this box, even if a parent
			// check raised it to 3.
			if (leftLeadBEB == this && upLeadBEB == this) {
				analysisInfo = 0;
			}
		}
		// -----------------------------
		return analysisInfo;
	}

	public int getSortType() {
		// Reads the cached field directly, not getAnalysisType. If the type was never computed
		// (-1), or is 0, the result is 3. For types 1 and 2 the result is the type minus 1, so 0
		// or 1.
		if (analysisInfo <= 0) {
			return 3;
		}
		//可能出现同时多父的情况, 若还按左父排序则需要按照左, 上, 左上依次排序
		if (analysisInfo == 3) {
			// With type 3, exactly one side having an outside lead gives 0 when only the left lead
			// is foreign and 1 when only the up lead is foreign. Both foreign, or neither, falls
			// through to 3 - 1 = 2.
			if (upLeadBEB == this && leftLeadBEB != this) {
				//只按按上父排
				return 0;
			} else if (leftLeadBEB == this && upLeadBEB != this) {
				//只按照左父排
				return 1;
			}
		}
		return analysisInfo - 1;
	}

	public int getGroupType() {
		return getSortType();
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
		// Each son element is written inside its own BE tag, and the whole set goes in a BEA tag
		// whose len attribute gives the count. After that, LSB, USB, LPB and UPB record the column
		// and row of each linked box that is not null.
		BoxElement[] BEs = getSonBoxElement();
		if (!ArrayUtils.isEmpty(BEs)) {
			writer.startTAG("BEA")
					.attr("len", BEs.length);
			for (int i = 0, len = BEs.length; i < len; i++) {
				writer.startTAG("BE")
				;
				BEs[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		if (leftLeadBEB != null) {
			writer.startTAG("LSB")
					.attr("col", leftLeadBEB.getColumnIndex())
					.attr("row", leftLeadBEB.getRowIndex())
			.end();
		}
		if (upLeadBEB != null) {
			writer.startTAG("USB")
					.attr("col", upLeadBEB.getColumnIndex())
					.attr("row", upLeadBEB.getRowIndex())
			.end();
		}
		if (leftParBEB != null) {
			writer.startTAG("LPB")
					.attr("col", leftParBEB.getColumnIndex())
					.attr("row", leftParBEB.getRowIndex())
			.end();
		}
		if (upParBEB != null) {
			writer.startTAG("UPB")
					.attr("col", upParBEB.getColumnIndex())
					.attr("row", upParBEB.getRowIndex())
			.end();
		}
		// Direction 2 is not written at all. Other directions are stored as the text of an ED tag.
		if (getExpandDirection() != 2) {
			writer.startTAG("ED");
			writer.textNode("" + getExpandDirection());
			writer.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly. The clone shares the son array and the linked
		// boxes, and it keeps the cached analysisInfo.
		BoxElementBox box = (BoxElementBox) super.clone();
		return box;
	}

	/**
	 * Because getSonBoxElement returns null, a marker box never counts as expanding. Its writeXML
	 * writes nothing.
	 */
	private static final class EMPTY_BEB extends BoxElementBox {

		@Override
		public int getColumnIndex() {
			return 0;
		}

		@Override
		public int getExpandDirection() {
			return 0;
		}

		@Override
		public int getRowIndex() {
			return 0;
		}

		@Override
		public BoxElement[] getSonBoxElement() {
			return null;
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
		}

		public BoxElementBox[] getSonBEB() {
			return null;
		}

	}

}
