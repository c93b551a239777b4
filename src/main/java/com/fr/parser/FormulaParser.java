package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser of the formula text into nodes.
 *
 * <pre>
 * expr       := compare
 * compare    := concat (('=' | '==' | '<>' | '!=' | '<' | '>' | '<=' | '>=') concat)*
 * concat     := additive ('&' additive)*
 * additive   := term (('+' | '-') term)*
 * term       := power (('*' | '/') power)*
 * power      := unary ('^' unary)*
 * unary      := ('-' | '+') unary | primary
 * primary    := NUMBER | STRING | '(' expr ')' | '[' args ']' | PARAM | name
 *             ($A$1 and A$1 are cells, the '$' of an absolute reference dropped)
 * name       := IDENT '(' args ')'                 function call
 *             | IDENT '!' cellrange                 cell range of another sheet
 *             | (IDENT|PARAM) '.' IDENT '(' args ')' data set function
 *             | (IDENT|PARAM) '.' IDENT [':' IDENT]  atom of a block
 *             | cellrange | IDENT                   cell range or variable name
 * </pre>
 */
public class FormulaParser {
    private String text;
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * Parses a formula, with or without its leading '='.
     */
    public static Expression parse(String formula) throws UtilEvalError {
        if (formula == null) {
            throw new UtilEvalError("Empty formula");
        }
        String s = formula.trim();
        // Only one leading '=' is dropped, so "==1" keeps its second '=' and fails as an
        // unexpected character.
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        FormulaParser p = new FormulaParser(s);
        p.skipBlank();
        // A formula that is blank after trimming and dropping '=' is rejected, for example "=" or
        // "  ".
        if (p.pos >= s.length()) {
            throw new UtilEvalError("Empty formula: " + formula);
        }
        Node root = p.expr();
        p.skipBlank();
        // Text left after a full expression is an error, for example "1 2" fails at the '2'.
        if (p.pos < s.length()) {
            throw new UtilEvalError("Unexpected '" + s.charAt(p.pos) + "' at " + p.pos + " in formula: " + formula);
        }
        return new Expression(root);
    }

    private Node expr() throws UtilEvalError {
        Node left = concat();
        while (true) {
            String op = compareOperator();
            if (op == null) {
                return left;
            }
            left = new BinaryNode(op, left, concat());
        }
    }

    private String compareOperator() {
        skipBlank();
        // Two-character operators must be tried before their one-character prefixes. Otherwise
        // "<=" would be read as '<' followed by an expression starting with '='.
        String[] ops = {"<>", "!=", "<=", ">=", "==", "=", "<", ">"};
        for (int i = 0; i < ops.length; i++) {
            if (text.startsWith(ops[i], pos)) {
                pos += ops[i].length();
                // "!=" becomes "<>" and "==" becomes "=", so the comparison nodes only ever carry
                // the six forms that Operators.binary tests for.
                if ("!=".equals(ops[i])) {
                    return "<>";
                }
                return "==".equals(ops[i]) ? "=" : ops[i];
            }
        }
        return null;
    }

    private Node concat() throws UtilEvalError {
        Node left = additive();
        while (accept('&')) {
            left = new BinaryNode("&", left, additive());
        }
        return left;
    }

    private Node additive() throws UtilEvalError {
        Node left = term();
        while (true) {
            if (accept('+')) {
                left = new BinaryNode("+", left, term());
            } else if (accept('-')) {
                left = new BinaryNode("-", left, term());
            } else {
                return left;
            }
        }
    }

    private Node term() throws UtilEvalError {
        Node left = power();
        while (true) {
            if (accept('*')) {
                left = new BinaryNode("*", left, power());
            } else if (accept('/')) {
                left = new BinaryNode("/", left, power());
            } else {
                return left;
            }
        }
    }

    private Node power() throws UtilEvalError {
        Node left = unary();
        // '^' is left-associative here: 2^3^2 is (2^3)^2 = 64.
        while (accept('^')) {
            left = new BinaryNode("^", left, unary());
        }
        return left;
    }

    /**
     * Unary signs bind tighter than '^', so -2^2 is (-2)^2 = 4.
     */
    private Node unary() throws UtilEvalError {
        if (accept('-')) {
            return new UnaryNode("-", unary());
        }
        if (accept('+')) {
            return new UnaryNode("+", unary());
        }
        return primary();
    }

    private Node primary() throws UtilEvalError {
        skipBlank();
        if (pos >= text.length()) {
            throw new UtilEvalError("Unexpected end of formula: " + text);
        }
        char c = text.charAt(pos);
        // ".5" is read as a number. A '.' that is not followed by a digit is not.
        if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            return number();
        }
        if (c == '"' || c == '\'') {
            return string(c);
        }
        if (accept('(')) {
            Node inner = expr();
            expect(')');
            return new ParenNode(inner);
        }
        if (accept('[')) {
            return new ArrayNode(args(']'));
        }
        // A '$' word is a member if followed by '.'. It is a cell if it matches $A$1. Anything
        // else is a parameter named without its '$'.
        if (c == '$') {
            String name = word();
            if (peek('.')) {
                return member(name);
            }
            if (name.matches("\\$[A-Za-z]{1,3}\\$\\d+")) {
                return cellRange(name);
            }
            return new VariableNode(name.substring(1), name);
        }
        if (isNameChar(c)) {
            return name();
        }
        throw new UtilEvalError("Unexpected '" + c + "' at " + pos + " in formula: " + text);
    }

    private Node name() throws UtilEvalError {
        String name = word();
        if (accept('(')) {
            return new FunctionCallNode(name, args(')'));
        }
        // "!=" is excluded so "a!=b" stays a comparison and is not read as a sheet reference.
        if (peek('!') && !text.startsWith("!=", pos)) {
            pos++;
            skipBlank();
            Atom atom = cellRange(word());
            if (atom == null) {
                throw new UtilEvalError("Cell expected after '" + name + "!' in formula: " + text);
            }
            return new SheetIntervalLiteral(name, atom);
        }
        // The '.' must be followed by a name character, so a '.' before a digit is not taken as a
        // member.
        if (peek('.') && pos + 1 < text.length() && isNameChar(text.charAt(pos + 1))) {
            return member(name);
        }
        // Cells are tried before the constants and variables, so a word such as "A1" is always a
        // cell and never a variable.
        Atom range = cellRange(name);
        if (range != null) {
            return range;
        }
        if ("true".equalsIgnoreCase(name)) {
            return new ConstantNode(Boolean.TRUE, name);
        }
        if ("false".equalsIgnoreCase(name)) {
            return new ConstantNode(Boolean.FALSE, name);
        }
        if ("null".equalsIgnoreCase(name)) {
            return new ConstantNode(null, name);
        }
        return new VariableNode(name, name);
    }

    /**
     * After "name.": a data set function call or an atom of the block name.
     */
    private Node member(String name) throws UtilEvalError {
        expect('.');
        skipBlank();
        String member = word();
        if (accept('(')) {
            return new DatasetFunctionCall(name, member, args(')'));
        }
        // A member that looks like a cell becomes a cell range. Any other member becomes a plain
        // NameAtom.
        Atom atom = cellRange(member);
        if (atom == null) {
            atom = new NameAtom(member);
        }
        return new BlockIntervalLiteral(name, atom);
    }

    /**
     * The cell range starting with the word just read, or null when the word is no cell.
     */
    private Atom cellRange(String word) throws UtilEvalError {
        ColumnRowLiteral from = cell(word);
        if (from == null) {
            return null;
        }
        // A failed accept may still skip blanks, so pos is put back to keep the position
        // unchanged.
        int save = pos;
        if (accept(':')) {
            skipBlank();
            ColumnRowLiteral to = cell(word());
            if (to == null) {
                throw new UtilEvalError("Cell expected after ':' in formula: " + text);
            }
            return new ColumnRowRange(from, to);
        }
        pos = save;
        return new ColumnRowRange(from, null);
    }

    /**
     * A cell is 1 to 3 ASCII letters followed by digits. "B12" gives the column of "B" and row 11,
     * because rows are 0-based. "ABCD1" is no cell.
     */
    private static ColumnRowLiteral cell(String word) {
        // With '$', only the forms $A$1, A$1, $A1 and A1 are accepted, and the '$' signs are
        // dropped before reading.
        if (word.indexOf('$') >= 0) {
            if (!word.matches("\\$?[A-Za-z]{1,3}\\$?\\d+")) {
                return null;
            }
            word = word.replace("$", "");
        }
        int i = 0;
        while (i < word.length() && i < 3 && isLetter(word.charAt(i))) {
            i++;
        }
        if (i == 0 || i == word.length()) {
            return null;
        }
        for (int j = i; j < word.length(); j++) {
            if (!Character.isDigit(word.charAt(j))) {
                return null;
            }
        }
        int row = Integer.parseInt(word.substring(i)) - 1;
        // Row 0 does not exist, so "A0" is no cell and is read as a variable instead.
        if (row < 0) {
            return null;
        }
        return new ColumnRowLiteral(ColumnRow.valueOf(ColumnRowLiteral.columnIndex(word.substring(0, i)), row));
    }

    private static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private Node[] args(char close) throws UtilEvalError {
        List list = new ArrayList();
        // "f()" gives an empty array. A trailing comma, as in "f(1,)", fails because ')' cannot
        // start an expression.
        if (!accept(close)) {
            do {
                list.add(expr());
            } while (accept(','));
            expect(close);
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    private Node number() throws UtilEvalError {
        int start = pos;
        // Digits and dots are taken greedily. "1.2.3" reaches Double.valueOf and is reported as a
        // bad number.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int save = pos;
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            } else {
                // An 'e' with no digits after it is not an exponent. pos goes back so the 'e' is
                // left unread.
                pos = save;
            }
        }
        String s = text.substring(start, pos);
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                long l = Long.parseLong(s);
                // Literals carry no sign, since unary minus is separate, so only the upper bound
                // is checked. The result is an Integer when the value fits, otherwise a Long.
                // Values past the Long range become a bad number.
                if (l <= Integer.MAX_VALUE) {
                    return new ConstantNode(Integer.valueOf((int) l), s);
                }
                return new ConstantNode(Long.valueOf(l), s);
            }
            return new ConstantNode(Double.valueOf(s), s);
        } catch (NumberFormatException e) {
            throw new UtilEvalError("Bad number " + s + " in formula: " + text);
        }
    }

    private Node string(char quote) throws UtilEvalError {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= text.length()) {
                throw new UtilEvalError("Unclosed string in formula: " + text);
            }
            char c = text.charAt(pos++);
            if (c == quote) {
                // A doubled quote is a literal quote: 'it''s' reads as it's.
                if (pos < text.length() && text.charAt(pos) == quote) {
                    sb.append(quote);
                    pos++;
                } else {
                    break;
                }
            } else if (c == '\\' && pos < text.length() && "\"'\\nt".indexOf(text.charAt(pos)) >= 0) {
                char n = text.charAt(pos++);
                if (n == 'n') {
                    sb.append('\n');
                } else if (n == 't') {
                    sb.append('\t');
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return new ConstantNode(sb.toString(), null);
    }

    /**
     * Reads a name: letters, digits, '_', '$' and any non-ASCII letter.
     */
    private String word() {
        skipBlank();
        int start = pos;
        // The result may be empty when no name character is at pos. cell("") then returns null.
        while (pos < text.length() && (isNameChar(text.charAt(pos)) || Character.isDigit(text.charAt(pos)))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isNameChar(char c) {
        // '$' counts as a name character, so "A$1" is read as a single word.
        return c == '_' || c == '$' || isLetter(c) || (c > 127 && Character.isLetterOrDigit(c));
    }

    private boolean peek(char c) {
        // peek skips blanks as a side effect, even when it returns false.
        skipBlank();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private boolean accept(char c) {
        if (peek(c)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws UtilEvalError {
        if (!accept(c)) {
            throw new UtilEvalError("'" + c + "' expected at " + pos + " in formula: " + text);
        }
    }

    private void skipBlank() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
