package com.fr.write.core.cal;

import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.engine.BoxCellElement;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A result cell of a write sheet, expanded from a template cell by the write engine.
 */
public class BCE_WRITE extends BoxCellElement {

    public BCE_WRITE() {
    }

    public BCE_WRITE(Object value, int[] rows) {
        super(value, rows);
    }

    /**
     * The optional attributes of the cell by WriteCellElementAttribute: WIDGET is the widget of
     * the cell; removing it takes the widget off the cell.
     */
    public Map<WriteCellElementAttribute, Object> getOptionalAttributes() {
        // The map is a view over the cell and stores nothing itself. Each read builds its entries
        // from the current widget, and put and remove act on the cell directly.
        return new AbstractMap<WriteCellElementAttribute, Object>() {
            public Set<Entry<WriteCellElementAttribute, Object>> entrySet() {
                Widget widget = getWidget();
                if (widget == null) {
                    // No widget gives an empty map, so containsKey(WIDGET) is false.
                    return Collections.<Entry<WriteCellElementAttribute, Object>>emptySet();
                }
                return Collections.<Entry<WriteCellElementAttribute, Object>>singleton(
                        new SimpleImmutableEntry<WriteCellElementAttribute, Object>(WriteCellElementAttribute.WIDGET, widget));
            }

            public Object put(WriteCellElementAttribute key, Object value) {
                // The old value is read before the widget changes. A key other than WIDGET changes
                // nothing and returns null, as only WIDGET is ever present.
                Object old = get(key);
                if (key == WriteCellElementAttribute.WIDGET) {
                    // The value must be a Widget or null; putting null takes the widget off like
                    // remove.
                    setWidget((Widget) value);
                }
                return old;
            }

            public Object remove(Object key) {
                Object old = get(key);
                if (key == WriteCellElementAttribute.WIDGET) {
                    setWidget(null);
                }
                return old;
            }
        };
    }
}
