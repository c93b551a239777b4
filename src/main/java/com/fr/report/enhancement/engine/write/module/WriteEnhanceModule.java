/*
 * Plugs the write-enhancement feature into the module system. It adds WriteEnhanceService to the
 * inherited services, supplies locale files and a display name, and on start registers an actor
 * under "write_plus" together with the script and style bundles for the browser. Script paths come
 * from three groups (widgets, layout, others), joined in that order into one array served under
 * the name "write-enhance.js". Three style sheets are served under "write-enhance.css".
 */
package com.fr.report.enhancement.engine.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.enhancement.engine.write.service.WriteEnhanceService;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceActor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;

/**
 * 填报增强初始化
 */
public class WriteEnhanceModule extends BaseModule {
    /**
     * The service is appended to the base module's array, so inherited services stay registered.
     */
    @Override
    public Service[] service4Register() {
        return ArrayUtils.addAll(super.service4Register(),
                new Service[]{new WriteEnhanceService()});
    }

    @Override
    public void start() {
        super.start();
        // init runs only after the base module's start has returned.
        init();
    }

    private void init() {
        ActorFactory.registerActor("write_plus", new WriteEnhanceActor());
        registerJS();
        registerCSS();
    }

    @Override
    public String[] getLocaleFile() {
        return new String[]{
                "com/fr/general/locale/fr",
                "com/fr/report/enhancement/engine/write/local/fr",
        };
    }

    private void registerJS() {
        // The anonymous register calls getJsFiles on each filePaths call, so every call builds a
        // fresh combined array.
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("write-enhance.js") {
            @Override
            public String[] filePaths() {
                return getJsFiles();
            }
        });
    }

    /**
     * Segments are copied back to back. With 36 widget, 12 layout and 3 other paths, the layout
     * group starts at index 36, the other group at index 48, and the total length is 51.
     */
    private String[] getJsFiles() {
        String[] widgetJS = getWidgetJS();
        String[] layoutJS = getLayoutJS();
        String[] otherJS = getOtherJS();

        String[] allJS = new String[widgetJS.length + layoutJS.length + otherJS.length];
        System.arraycopy(widgetJS, 0, allJS, 0, widgetJS.length);
        System.arraycopy(layoutJS, 0, allJS, widgetJS.length, layoutJS.length);
        System.arraycopy(otherJS, 0, allJS, widgetJS.length + layoutJS.length, otherJS.length);
        return allJS;
    }

    /**
     * Order is preserved in the combined array. The third-party and base scripts come first, and
     * base-editor and base-button appear ahead of the editors and buttons listed after them.
     */
    private String[] getWidgetJS() {
        return new String[]{
                "com/fr/report/enhancement/web/core/js/third/bluebird.min.js",
                "com/fr/report/enhancement/web/core/js/base/fineui.js",
                "com/fr/web/core/js/jquery.date.js",
                "com/fr/report/enhancement/web/core/js/base/base.js",
                "com/fr/report/enhancement/web/core/js/base/base-dom.js",
                "com/fr/report/enhancement/web/core/js/controller/data-source.js",

                "com/fr/report/enhancement/web/core/js/controller/net.js",
                "com/fr/report/enhancement/web/core/js/widgets/widget.js",

                "com/fr/report/enhancement/web/core/js/widgets/base-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-datasource-editor.js",

                "com/fr/report/enhancement/web/core/js/widgets/text-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/number-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/password-editor.js",

                "com/fr/report/enhancement/web/core/js/widgets/base-button.js",

                "com/fr/report/enhancement/web/core/js/widgets/button.js",
                "com/fr/report/enhancement/web/core/js/widgets/menu-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/check-box.js",
                "com/fr/report/enhancement/web/core/js/widgets/radio-button.js",

                "com/fr/report/enhancement/web/core/js/widgets/label.js",

                "com/fr/report/enhancement/web/core/js/widgets/cell-label.js",

                "com/fr/report/enhancement/web/core/js/widgets/textarea.js",

                "com/fr/report/enhancement/web/core/js/widgets/base-popup.js",

                "com/fr/report/enhancement/web/core/js/widgets/date-editor.js",

                "com/fr/report/enhancement/web/core/js/widgets/base-group.js",

                "com/fr/report/enhancement/web/core/js/widgets/check-box-group.js",

                "com/fr/report/enhancement/web/core/js/widgets/radio-group.js",

                "com/fr/report/enhancement/web/core/js/widgets/combo-button.js",

                "com/fr/report/enhancement/web/core/js/widgets/combo-box.js",

                "com/fr/report/enhancement/web/core/js/widgets/tag-editor.js",

                "com/fr/report/enhancement/web/core/js/widgets/combo-check-box.js",

                "com/fr/report/enhancement/web/core/js/widgets/verify-button.js",

                "com/fr/report/enhancement/web/core/js/widgets/file-uploader.js",

                "com/fr/report/enhancement/web/core/js/widgets/webbox.js",

                "com/fr/report/enhancement/web/core/js/widgets/widget-test-container.js",

                "com/fr/report/enhancement/web/core/js/widgets/tree-view.js",

                "com/fr/report/enhancement/web/core/js/widgets/tree-combo.js",
        };
    }

    /**
     * The layout group is placed directly after the widget scripts in the combined array.
     */
    private String[] getLayoutJS() {
        return new String[]{
                "com/fr/report/enhancement/web/core/js/layout/cell.js",
                "com/fr/report/enhancement/web/core/js/layout/report-block.js",

                "com/fr/report/enhancement/web/core/js/layout/scrollbar.js",

                "com/fr/report/enhancement/web/core/js/layout/scrolling-cover.js",

                "com/fr/report/enhancement/web/core/js/layout/sheet.js",

                "com/fr/report/enhancement/web/core/js/layout/tabbar.js",

                "com/fr/report/enhancement/web/core/js/layout/sheet-container.js",

                "com/fr/report/enhancement/web/core/js/layout/toolbar.js",

                "com/fr/report/enhancement/web/core/js/layout/parameter-panel.js",

                "com/fr/report/enhancement/web/core/js/layout/report-page.js",

                "com/fr/report/enhancement/web/core/js/layout/loading-cover.js",
                "com/fr/report/enhancement/web/core/js/layout/verify-popup.js"
        };
    }

    /**
     * This group is copied last, after all widget and layout paths.
     */
    private String[] getOtherJS() {
        return new String[]{
                "com/fr/web/core/js/noswfupload.js",
                "com/fr/report/enhancement/web/core/js/third/jquery.form.min.js",
                "com/fr/report/enhancement/web/core/js/controller/fast_tree.js",
        };
    }

    /**
     * The anonymous register returns this same array on each call, in the order listed.
     */
    private void registerCSS() {
        final String[] cssFiles = {
                "com/fr/report/enhancement/web/core/css/fineui.css",
                "com/fr/report/enhancement/web/core/css/write-enhance.css",
                "com/fr/web/core/css/widget/noswfupload-icons.css",
        };
        StableFactory.registerStyleFiles(this, new ResourceRegister("write-enhance.css") {
            @Override
            public String[] filePaths() {
                return cssFiles;
            }
        });
    }

    @Override
    public String getInterNationalName() {
        // The display name is looked up from the locale key at call time.
        return Inter.getLocText("FR-Engine_WriteEnhanceModule");
    }
}
