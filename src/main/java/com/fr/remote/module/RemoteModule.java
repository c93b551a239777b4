package com.fr.remote.module;

import com.fr.base.platform.stub.PlainPlatformProvider;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.action.ActionDispatcher;
import com.fr.web.core.support.remote.RemoteDesignAction;

/**
 * 远程设计模块: 设计器通过它读写服务器上的模板、资源和数据连接.
 */
public class RemoteModule extends BaseModule {

    /**
     * 启动模块, 注册设计器登录和测试服务器时认证用的平台.
     */
    public void start() {
        super.start();
        // Registered under the mark PlatformProvider, only after the base module has started.
        StableFactory.registerMarkedObject("PlatformProvider", new PlainPlatformProvider());
    }

    /**
     * 模块里面的所有Service: 设计器的命令(fr_remote_design)和按平台权限过滤文件的命令(fs_remote_design).
     *
     * @return 模块里面的所有Service
     */
    public Service[] service4Register() {
        // Keeps every service of the base module first, then appends the two remote design
        // commands.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new ActionDispatcher(),
                new RemoteDesignAction()
        });
    }

    public String getInterNationalName() {
        return Inter.getLocText("FR-Engine_RemoteModule");
    }
}
