/*
 * Turns a server-side Widget into the JSON settings and event listeners its browser-side
 * counterpart reads, and picks which bridge class handles a given widget. create first replaces a
 * NameWidget with the widget it builds, then tests the widget against a fixed chain of types and
 * returns the first matching specialised bridge, or a plain WidgetBridge if none match.
 * createJSONConfig writes into the caller's options object. It reuses any existing "config" object
 * and "events" array, so entries already present are kept and new ones are added to them.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.Button;
import com.fr.form.ui.ButtonGroup;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.Label;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.RegexFieldEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.form.ui.WidgetValue;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

public class WidgetBridge extends AbstractBridge {
    private Widget widget;

    WidgetBridge(Widget widget) {
        this.widget = widget;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // Reusing an existing config lets other code fill the same options object before or after
        // this call without entries being lost.
        JSONObject config = options.optJSONObject("config");
        if (config == null) {
            config = JSONObject.create();
            options.put("config", config);
        }
        JSONArray events = options.optJSONArray("events");
        if (events == null) {
            events = JSONArray.create();
            options.put("events", events);
        }
        // 有角色时按控件权限决定可见与可用
        String[] roles = PrivilegeManager.getRoleFromCalculator(calculator);
        // Defaults come from the widget's own flags; a visible, enabled widget gives
        // invisible=false and disabled=false.
        boolean invisible = !widget.isVisible();
        boolean disabled = !widget.isEnabled();
        // With at least one role, the privilege control decides both flags, taking the widget's
        // own flags as its starting input.
        if (ArrayUtils.isNotEmpty(roles)) {
            WidgetPrivilegeControl wpControl = widget.getWidgetPrivilegeControl();
            invisible = wpControl.isInvisible(widget.isVisible(), roles);
            disabled = wpControl.isDisable(widget.isEnabled(), roles);
        }
        config.put("disabled", disabled);
        config.put("invisible", invisible);
        // A null name writes no widgetName key; a name like "city" is stored as "CITY".
        if (widget.getWidgetName() != null) {
            config.put("widgetName", widget.getWidgetName().toUpperCase());
        }
        // Only data controls are marked for submission, and a missing WidgetValue adds no value
        // keys.
        if (widget instanceof DataControl) {
            config.put("needSubmit", true);
            WidgetValue widgetValue = ((DataControl) widget).getWidgetValue();
            if (widgetValue != null) {
                widgetValue.createJSONConfig(config, calculator);
            }
        }
        if (widget instanceof WidgetDependProvider) {
            config.put("dependence", ((WidgetDependProvider) widget).getDependenceMap());
        }
        // Listeners are appended after any events already in the array; a null or empty result
        // leaves the array unchanged.
        JSONArray arr = widget.createJSONListener(repo);
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                events.put(arr.get(i));
            }
        }
    }

    /**
     * The first matching instanceof test wins, so the order of this chain decides the bridge for
     * any widget that is an instance of more than one listed type.
     */
    public static Bridge create(Widget widget) {
        if (widget instanceof NameWidget) {
            widget = ((NameWidget) widget).createWidget();
        }
        if (widget instanceof Button) {
            return new ButtonBridge((Button) widget);
        } else if (widget instanceof Label) {
            return new LabelBridge((Label) widget);
        } else if (widget instanceof WAbsoluteLayout.BoundsWidget) {
            return new BoundsWidgetBridge((WAbsoluteLayout.BoundsWidget) widget);
        } else if (widget instanceof ButtonGroup) {
            return new ButtonGroupBridge((ButtonGroup) widget);
        } else if (widget instanceof ComboBox) {
            return new ComboBoxBridge((ComboBox) widget);
        } else if (widget instanceof DateEditor) {
            return new DateEditorBridge((DateEditor) widget);
        } else if (widget instanceof MultiFileEditor) {
            return new FileEditorBridge((MultiFileEditor) widget);
        } else if (widget instanceof RegexFieldEditor) {
            return new TextEditorBridge((RegexFieldEditor) widget);
        } else if (widget instanceof TreeEditor) {
            return new TreeEditorBridge((TreeEditor) widget);
        } else if (widget instanceof IframeEditor) {
            return new WebBoxBridge((IframeEditor) widget);
        }
        return new WidgetBridge(widget);
    }
}
