package com.fr.base;

import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.general.LogConfig;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.web.Repository;

/**
 * Server config (config.xml)
 */
public interface ConfigManagerProvider extends ConfigProvider, XMLFileManagerProvider {

    /**
     * Mail config
     */
    EmailManagerProvider getEmailManager();

    /**
     * Install address of the flash player
     */
    String getFlashInstallPath(Repository repo);

    /**
     * Log config
     */
    LogConfig getLogConfig();

    /**
     * Licence config
     */
    LicenceAuthorizeConfig getRegistConfig();

    /**
     * Servlet mapping name of the report servlet
     */
    String getServletMapping();

    /**
     * Whether to write the browser plugin shortcut on the client
     */
    boolean isWriteShortCuts();
}
