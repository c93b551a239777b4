package com.fr.base;

import com.fr.parser.FormulaParser;
import com.fr.parser.NodeWalker;
import com.fr.parser.VariableNode;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers over formula texts.
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * The names of the parameters ($name) that the formula uses, each once. A formula that
     * cannot be parsed uses none.
     */
    public static String[] getDependenceByFormula(String formula) {
        List nodes = new ArrayList();
        try {
            NodeWalker.collect(FormulaParser.parse(formula), VariableNode.class, nodes);
        } catch (UtilEvalError e) {
            // A formula that cannot be parsed gives an empty array, never null.
            return new String[0];
        }
        // Drops repeats and keeps the order of first use.
        Set<String> names = new LinkedHashSet<String>();
        for (int i = 0; i < nodes.size(); i++) {
            VariableNode node = (VariableNode) nodes.get(i);
            // Variables whose text does not start with '$' are not parameters and are skipped.
            if (node.toString().startsWith("$")) {
                names.add(node.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
