/*
 * Provides a worksheet of poly blocks that execute in block order. execute first checks that the
 * actor supports poly execution and that the poly feature is enabled, then passes the sheet and
 * parameters to a BlockSequenceExecutor.
 */
package com.fr.report.poly;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * <p/>
 * Description : 报表的主要成员
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport{
	/**
	 * The value is overwritten once, at class load, by the static block below.
	 */
	private static boolean supportPoly = true;

	static {
		supportPoly = VT4FR.Poly.support();
	}

    public TemplateWorkBook getTemplateWorkBook() {
        return (TemplateWorkBook)super.getBook();
    }

    public void setTemplateWorkBook(TemplateWorkBook wbTemplate) {
        super.setBook(wbTemplate);
    }

 
    /**
     * 按每个workSheet分别执行。
     * 按块进行执行.
     *
     * @param parameters 参数
     * @param actor 执行者
     * @return 执行出来的结果报表
     */
    public ResultReport execute(Map<String, Object> parameters, Actor actor) {
        // The actor check comes first, so an unsupported actor is reported even when the feature
        // is enabled.
        if(!actor.supportPolyExecute()){
        	throw new PolyAcessUnsupportedException(actor.description());
        }
    	if(!supportPoly){
        	throw new RegistEditionException(VT4FR.Poly);
        }
        BlockSequenceExecutor mse = new BlockSequenceExecutor(this, parameters);
        return mse.execute(actor);
    }

}
