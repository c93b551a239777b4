package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * Mail config: the sending server and the address book
 */
public interface EmailManagerProvider extends XMLReadable, XMLWriter {

    /**
     * Tag of the node that writeXML writes; the MailUser children are nested inside it.
     */
    String XML_TAG = "EmailManager";

    /**
     * The users of the address book, each {name: user name, email: mail address}
     *
     * @param onlyWithAddress when true only the users with a mail address
     * @return the users
     */
    JSONArray getAllMailUsers(boolean onlyWithAddress) throws Exception;
}
