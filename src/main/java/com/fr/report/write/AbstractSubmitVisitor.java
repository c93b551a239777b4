/*
 * Base for submit actions that hold an optional name and an optional condition formula. execute
 * evaluates the condition against the report, the data source and the parameters. It throws
 * MismatchException unless the result equals Boolean.TRUE, and subclasses catch that to skip their
 * own submission. readXML and writeXML round-trip the Condition and Name child nodes, and blank
 * values are not written.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

public abstract class AbstractSubmitVisitor implements SubmitVisitor {
    private String name;
    private String condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * 判断条件是否满足
     *
     * @param report     当前报表
     * @param dataSource 数据
     * @param parameters 环境变量
     * @throws Exception 异常处理
     */
    public void execute(Report report, TableDataSource dataSource, Map parameters) throws Exception {
        // A null or blank condition always passes, so execute returns normally and the subclass
        // goes on to submit.
        if (!StringUtils.isBlank(condition)) {
            Calculator c = Calculator.createCalculator();
            // The cell-value namespace is pushed before the parameter map, so formula names can
            // resolve through either one.
            c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            c.pushNameSpace(ParameterMapNameSpace.create(parameters));
            c.setAttribute(Report.KEY, report);
            c.setAttribute(TableDataSource.KEY, dataSource);
            Object value = c.evalValue(condition);
            // Any result not equal to Boolean.TRUE counts as failure, and the caller gets an
            // exception instead of a return value.
            if (!ComparatorUtils.equals(Boolean.TRUE, value)) {
                FRContext.getLogger().info("The condition " + condition + " is non-compliance");
                throw new MismatchException();
            }
        }
    }

    /**
     * The base version changes nothing and returns the argument; subclasses that store cell
     * references override it to rewrite them.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mc) {
        return mc;
    }

    /**
     * 是否是内置提交数据工具。
     *
     * @return 是否。
     */
    public boolean isBuiltin() {
        return false;
    }

    /**
     * 读取XML
     *
     * @param reader  xml读取
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled here, and attribute events fall through so subclasses can
        // read them.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Condition".equals(tagName)) {
                this.setCondition(reader.getElementValue());
            } else if ("Name".equals(tagName)) {
                this.setName(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Blank fields are skipped, so after a round trip they stay unset instead of becoming
        // empty strings.
        if (StringUtils.isNotBlank(this.condition)) {
            writer.startTAG("Condition").textNode(this.condition).end();
        }
        if (StringUtils.isNotBlank(this.name)) {
            writer.startTAG("Name").textNode(this.name).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so subclasses with mutable state copy it themselves after
        // calling this.
        AbstractSubmitVisitor sm = (AbstractSubmitVisitor) super.clone();
        return sm;
    }
}
