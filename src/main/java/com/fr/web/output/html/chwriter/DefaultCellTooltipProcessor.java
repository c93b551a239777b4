package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.html.Tag;

/**
 * 单元格的提示: 以"="开头的提示是公式, 用格值($$$)计算, 结果放到title属性.
 */
public class DefaultCellTooltipProcessor {

    private static final DefaultCellTooltipProcessor INSTANCE = new DefaultCellTooltipProcessor();

    private DefaultCellTooltipProcessor() {
    }

    public static DefaultCellTooltipProcessor getInstance() {
        return INSTANCE;
    }

    public Tag process(Calculator calculator, Tag tag, String prompt, Object value) {
        String text = prompt;
        // Only a prompt starting with "=" is evaluated, and only when there is a calculator. The
        // cell value is bound to $$$ first, so "=$$$*2" with value 3 gives the title "6".
        if (prompt != null && prompt.startsWith("=") && calculator != null) {
            calculator.set("$$$", value);
            try {
                Object result = calculator.evalValue(prompt.substring(1));
                text = result == null ? "" : result.toString();
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // A null or empty text, for example a formula giving null, adds no title attribute.
        if (text != null && text.length() > 0) {
            tag.attr("title", text);
        }
        return tag;
    }
}
