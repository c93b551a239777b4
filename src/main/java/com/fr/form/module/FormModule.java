package com.fr.form.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.action.FormService;
import com.fr.web.reportlet.FormletCreator;

/**
 * 表单模块: 打开表单(formlet=a.frm)并回答表单的命令(op fr_form).
 */
public class FormModule extends BaseModule {

    /**
     * 表单的服务加在父类的服务后面
     */
    public Service[] service4Register() {
        // The parent's services come first, and the form service is appended after them rather
        // than replacing them.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FormService()
        });
    }

    /**
     * 表单由formlet参数打开
     */
    public WebletCreator[] webletCreator4Register() {
        // The formlet creator is added after the parent's creators, in the same order as the
        // services.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                FormletCreator.getInstance()
        });
    }
}
