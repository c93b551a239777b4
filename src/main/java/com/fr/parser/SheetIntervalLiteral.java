package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

import java.util.List;

/**
 * A cell range of another sheet: sheetName!A1 or sheetName!A1:B3. Its value comes from the name
 * spaces of the calculator.
 */
public class SheetIntervalLiteral extends Atom {
    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public Object eval(CalculatorProvider calculator) {
        // The literal itself is passed to the calculator, which reads the sheet name and atom from
        // it. A null answer becomes Primitive.NULL.
        Object value = calculator.resolveVariable(this);
        return value == null ? Primitive.NULL : value;
    }

    /**
     * Adds only this literal. Its inner atom is not added.
     */
    public void trav4HuntSIL(List list) {
        list.add(this);
    }

    public String toString() {
        return sheetName + "!" + sheetAtom;
    }
}
