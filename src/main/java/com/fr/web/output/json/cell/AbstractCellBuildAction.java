package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * 把一个单元格写成json的动作: 先用init给出单元格, 它所在的表格和请求, 再用buildDataTo写出.
 */
public abstract class AbstractCellBuildAction {

    /**
     * 要写出的单元格
     */
    protected CellElement cell;
    /**
     * 单元格所在的表格, 用来取行高列宽
     */
    protected ElementCase elementCase;
    private Repository repository;

    /**
     * 准备写出一个单元格
     *
     * @param cell        单元格
     * @param elementCase 单元格所在的表格
     * @param repository  请求信息
     */
    public void init(CellElement cell, ElementCase elementCase, Repository repository) {
        // Must be called before getCellDimension or buildDataTo; both rely on the fields set here.
        this.cell = cell;
        this.elementCase = elementCase;
        this.repository = repository;
    }

    public Repository getRepository() {
        return repository;
    }

    /**
     * 单元格(合并格按所占的所有行列)在请求的分辨率下的像素宽高
     */
    public Dimension getCellDimension() {
        int resolution = repository.getResolution();
        // A span below 1 counts as 1, so a plain cell still gets its own column. Column 2 with
        // span 3 takes the range from 2 to 5, then converts it to pixels at the request's
        // resolution.
        int width = elementCase.getColumnWidthList_DEC()
                .getRangeValue(cell.getColumn(), cell.getColumn() + Math.max(1, cell.getColumnSpan())).toPixI(resolution);
        int height = elementCase.getRowHeightList_DEC()
                .getRangeValue(cell.getRow(), cell.getRow() + Math.max(1, cell.getRowSpan())).toPixI(resolution);
        return new Dimension(width, height);
    }

    /**
     * 把单元格的内容写到json中
     *
     * @param nodeVisitor 访问写出节点的访问者
     * @param cellObject  单元格的json
     * @throws JSONException 写json出错
     */
    public abstract void buildDataTo(NodeVisitor nodeVisitor, JSONObject cellObject) throws JSONException;
}
