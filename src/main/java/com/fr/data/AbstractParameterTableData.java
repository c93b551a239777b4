package com.fr.data;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A table data with parameters: when it is computed, each parameter takes the value that the
 * calculator gives its name, else its default value (a formula default is calculated).
 */
public abstract class AbstractParameterTableData implements TableData {
    protected ParameterProvider[] parameters = new ParameterProvider[0];

    public ParameterProvider[] getParameters(Calculator calculator) {
        return processParameters(calculator);
    }

    /**
     * Copies of the parameters holding the values to compute with.
     */
    protected ParameterProvider[] processParameters(Calculator calculator) {
        // Null parameters give an empty array, so callers can always loop over the result.
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider p;
            try {
                // Work on a copy so the stored parameter keeps its default value for the next
                // computation.
                p = (ParameterProvider) parameters[i].clone();
            } catch (CloneNotSupportedException e) {
                // Without a copy, the stored parameter itself gets the value set below.
                p = parameters[i];
            }
            Object value = calculator == null ? null : calculator.resolveVariable(p.getName());
            // A missing value or Primitive.NULL from the calculator falls back to the default.
            // Only the default is evaluated as a formula.
            if (value == null || value == Primitive.NULL) {
                value = p.getValue();
                if (value instanceof BaseFormula) {
                    // With no calculator, a fresh one evaluates the formula default.
                    Calculator c = calculator == null ? Calculator.createCalculator() : calculator;
                    try {
                        value = ((BaseFormula) value).evalValue(c);
                    } catch (UtilEvalError e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                        // A failing formula default is logged and the parameter gets null, so the
                        // other parameters are still computed.
                        value = null;
                    }
                }
            }
            p.setValue(value);
            result[i] = p;
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            // A Parameters element replaces the whole array rather than adding to it.
            this.parameters = BaseXMLUtils.readParameters(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An empty array writes no Parameters element. Parameters that are not XMLable are
        // skipped.
        if (parameters != null && parameters.length > 0) {
            writer.startTAG("Parameters");
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] instanceof com.fr.stable.xml.XMLable) {
                    writer.startTAG("Parameter");
                    ((com.fr.stable.xml.XMLable) parameters[i]).writeXML(writer);
                    writer.end();
                }
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The parameters are copied one by one, so changing a clone's parameter leaves this one
        // untouched.
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        if (parameters != null) {
            cloned.parameters = new ParameterProvider[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                cloned.parameters[i] = (ParameterProvider) parameters[i].clone();
            }
        }
        return cloned;
    }
}
