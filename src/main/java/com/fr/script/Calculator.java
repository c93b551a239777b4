package com.fr.script;

import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Evaluates formulas. The names of a formula (parameters, cells, data set functions...) are
 * resolved by the name spaces pushed onto the calculator, the newest first; a function name
 * resolves to the class com.fr.function.NAME.
 */
public class Calculator implements CalculatorProvider {
    /**
     * Attribute holding the current sheet number, as a String.
     */
    public static final String SHEET_NUMBER_KEY = "SHEET_NUMBER";

    private static final String FUNCTION_PACKAGE = "com.fr.function.";
    /**
     * Cache marker for names with no usable function class, so a failed lookup does not call
     * Class.forName again. Object never implements Function.
     */
    private static final Class NO_FUNCTION = Object.class;
    /**
     * Shared by every calculator on every thread, hence concurrent. Two threads may both load a
     * name; both store the same result.
     */
    private static final Map<String, Class> FUNCTION_CLASSES = new ConcurrentHashMap<String, Class>();
    /**
     * Stays set on the thread across calculations until cleared with
     * putThreadSavedNameSpace(null).
     */
    private static final ThreadLocal<NameSpace> THREAD_SAVED_NAMESPACE = new ThreadLocal<NameSpace>();

    private List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private Map<Object, Object> attributes = new HashMap<Object, Object>();
    private Map<String, Object> variables = new HashMap<String, Object>();
    private ColumnRow currentFromColumnRow;
    private Map<String, java.sql.Connection> connections = new HashMap<String, java.sql.Connection>();

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * Saves a name space for the current thread: every calculator of the thread resolves with it
     * after its own name spaces. Null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            // remove drops the thread's entry rather than storing null.
            THREAD_SAVED_NAMESPACE.remove();
        } else {
            THREAD_SAVED_NAMESPACE.set(nameSpace);
        }
    }

    public void pushNameSpace(NameSpace nameSpace) {
        // Null is ignored, so a removeNameSpace(null) paired with it finds nothing to remove.
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    /**
     * Removes the last push of the name space.
     */
    public void removeNameSpace(NameSpace nameSpace) {
        // Matches by equals and removes only the newest push, so a name space pushed twice stays
        // once. Keep pushes and removes nested.
        int i = nameSpaces.lastIndexOf(nameSpace);
        if (i >= 0) {
            nameSpaces.remove(i);
        }
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * Sets a variable of this calculator: "$$$" in a formula reads set("$$$", value).
     */
    public void set(String name, Object value) {
        variables.put(variableName(name), value);
    }

    public void remove(String name) {
        variables.remove(variableName(name));
    }

    private static String variableName(String name) {
        // Strips one leading '$' only: "$$$" becomes "$$", "a" stays "a", and null stays null.
        return name != null && name.startsWith("$") ? name.substring(1) : name;
    }

    /**
     * Registers the open JDBC connection of a database name for the statements run during this
     * calculation (a submit commits through it).
     */
    public void putConnection(String name, java.sql.Connection connection) {
        connections.put(name, connection);
    }

    public void removeConnection(String name) {
        connections.remove(name);
    }

    /**
     * The cell whose formula is being calculated, null for none.
     */
    public void setCurrentFromColumnRow(ColumnRow columnRow) {
        this.currentFromColumnRow = columnRow;
    }

    public ColumnRow getCurrentFromColumnRow() {
        return currentFromColumnRow;
    }

    /**
     * Parses the formula text, with or without its leading '='.
     */
    public Expression parse(String statement) throws UtilEvalError {
        return FormulaParser.parse(statement);
    }

    public Object eval(String statement) throws UtilEvalError {
        return evalValue(statement);
    }

    public Object evalValue(String statement) throws UtilEvalError {
        return parse(statement).eval(this);
    }

    public Object evalValue(Node node) throws UtilEvalError {
        if (node == null) {
            return null;
        }
        return node.eval(this);
    }

    /**
     * Writes the statement of the cell cr again, its cell ranges passed through the ExTool set
     * on this calculator, and returns it with a leading '='. A statement that cannot be parsed
     * is returned as it is.
     */
    public String exStatement(ColumnRow cr, String statement) {
        Expression expression;
        try {
            expression = parse(statement);
        } catch (UtilEvalError e) {
            // Unparsable text is only given its '=': "A1+" becomes "=A1+".
            return statement.startsWith("=") ? statement : "=" + statement;
        }
        ColumnRow saved = currentFromColumnRow;
        // The cell is swapped in only for exString and restored in finally, so a failing rewrite
        // leaves the calculator's cell as it was.
        currentFromColumnRow = cr;
        try {
            return "=" + expression.exString(this);
        } finally {
            currentFromColumnRow = saved;
        }
    }

    /**
     * The cell ranges that the formula refers to.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) {
        List list = new ArrayList();
        try {
            FormulaParser.parse(statement).trav4HuntCRR(list);
        } catch (UtilEvalError e) {
            // Unparsable formulas refer to no ranges; no error is raised.
            return new ColumnRowRange[0];
        }
        return (ColumnRowRange[]) list.toArray(new ColumnRowRange[list.size()]);
    }

    /**
     * The value of a name of a formula: a variable set on this calculator, else the answer of the
     * newest name space that knows it, else of the name space saved for the thread; null when
     * nobody knows it.
     */
    public Object resolveVariable(Object var) {
        // A variable set to null still answers null here and hides the name spaces. Variables are
        // looked up by the name as given, with no '$' stripped.
        if (var instanceof String && variables.containsKey(var)) {
            return variables.get(var);
        }
        // A copy, so a name space that pushes or removes while answering does not disturb this
        // loop.
        NameSpace[] spaces = nameSpaces.toArray(new NameSpace[nameSpaces.size()]);
        for (int i = spaces.length - 1; i >= 0; i--) {
            Object value = spaces[i].getVariable(var, this);
            // A null answer counts as unknown, so a name space cannot hide an older one by
            // answering null.
            if (value != null) {
                return value;
            }
        }
        NameSpace saved = THREAD_SAVED_NAMESPACE.get();
        return saved == null ? null : saved.getVariable(var, this);
    }

    /**
     * A new instance of the function com.fr.function.NAME (NAME in upper case), null when there
     * is none.
     */
    public Function resolveFunction(String name) {
        // "sum" resolves to the class com.fr.function.SUM. The name must not be null.
        String key = name.toUpperCase();
        Class cls = FUNCTION_CLASSES.get(key);
        if (cls == null) {
            try {
                cls = Class.forName(FUNCTION_PACKAGE + key);
                // A class that is not a Function is cached as missing, the same as an absent
                // class.
                if (!Function.class.isAssignableFrom(cls)) {
                    cls = NO_FUNCTION;
                }
            } catch (ClassNotFoundException e) {
                cls = NO_FUNCTION;
            }
            FUNCTION_CLASSES.put(key, cls);
        }
        if (cls == NO_FUNCTION) {
            return null;
        }
        try {
            // A new instance on every call, so functions never share a calculator or other state.
            return (Function) cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
