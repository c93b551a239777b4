package com.fr.form.ui.container;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Rectangle;

/**
 * A layout placing each widget at fixed bounds, in pixels.
 */
public class WAbsoluteLayout extends WLayout {

    public String getXType() {
        return "absolute";
    }

    /**
     * A child widget with where it stands in the layout.
     */
    public static class BoundsWidget extends Widget {

        private Widget widget;
        private Rectangle bounds = new Rectangle();

        public BoundsWidget() {
        }

        public Widget getWidget() {
            return widget;
        }

        public Rectangle getBounds() {
            // Returns a copy, so callers cannot move the widget by changing the returned
            // rectangle.
            return new Rectangle(bounds);
        }

        public void setBounds(Rectangle bounds) {
            // The rectangle is copied on the way in as well. Null becomes an empty rectangle at
            // 0,0, so bounds is never null.
            this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
        }

        public String getXType() {
            return "bound";
        }

        public boolean isEditor() {
            return widget != null && widget.isEditor();
        }

        public String getWidgetName() {
            // The name, visible and enabled values come from the wrapped widget. This wrapper's
            // own values are used only when there is none.
            return widget == null ? super.getWidgetName() : widget.getWidgetName();
        }

        public boolean isVisible() {
            return widget == null ? super.isVisible() : widget.isVisible();
        }

        public boolean isEnabled() {
            return widget == null ? super.isEnabled() : widget.isEnabled();
        }

        /**
         * The inner widget config with the bounds added as x, y, width and height.
         */
        public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
            // With an inner widget, the config is the inner one, so its "type" is the inner type
            // and not "bound"; only the position keys are added.
            JSONObject jo = widget == null ? super.createJSONConfig(repository, calculator, visitor)
                    : widget.createJSONConfig(repository, calculator, visitor);
            jo.put("x", bounds.x);
            jo.put("y", bounds.y);
            jo.put("width", bounds.width);
            jo.put("height", bounds.height);
            return jo;
        }

        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                String tagName = reader.getTagName();
                if ("InnerWidget".equals(tagName)) {
                    // The inner widget needs the class attribute that writeXML puts on
                    // InnerWidget. If it cannot be built, widget becomes null.
                    this.widget = Widget.readWidget(reader);
                } else if ("BoundsAttr".equals(tagName)) {
                    // Missing attributes default to 0.
                    this.bounds = new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
                            reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
                }
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            // Only the inner widget and the bounds are stored. This wrapper's own name, flags and
            // listeners are neither written nor read back.
            if (widget != null) {
                writer.startTAG("InnerWidget").classAttr(widget.getClass());
                widget.writeXML(writer);
                writer.end();
            }
            writer.startTAG("BoundsAttr").attr("x", bounds.x).attr("y", bounds.y)
                    .attr("width", bounds.width).attr("height", bounds.height).end();
        }

        public boolean equals(Object obj) {
            return obj instanceof BoundsWidget
                    && (widget == null ? ((BoundsWidget) obj).widget == null : widget.equals(((BoundsWidget) obj).widget))
                    && bounds.equals(((BoundsWidget) obj).bounds);
        }

        public int hashCode() {
            // Bounds are left out of the hash, which stays consistent with equals because equal
            // objects have equal widgets.
            return widget == null ? 0 : widget.hashCode();
        }

        public Object clone() throws CloneNotSupportedException {
            BoundsWidget bw = (BoundsWidget) super.clone();
            bw.bounds = new Rectangle(bounds);
            if (widget != null) {
                // The inner widget is cloned too, so the copy can be changed on its own.
                bw.widget = (Widget) widget.clone();
            }
            return bw;
        }
    }
}
