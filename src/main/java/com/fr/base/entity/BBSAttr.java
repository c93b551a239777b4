package com.fr.base.entity;

import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Forum account, written under the bbs node of the server config, with the password encoded
 */
public class BBSAttr implements XMLReadable, XMLWriter {

    private String bbsUsername = StringUtils.EMPTY;
    private String bbsPassword = StringUtils.EMPTY;
    private int bbsUid = 0;
    private String inShowBBsName = StringUtils.EMPTY;
    private BBSLoginType loginType = BBSLoginType.ACCOUNT;

    public String getBbsUsername() {
        return bbsUsername;
    }

    public void setBbsUsername(String bbsUsername) {
        this.bbsUsername = bbsUsername;
    }

    public String getBbsPassword() {
        return bbsPassword;
    }

    public void setBbsPassword(String bbsPassword) {
        this.bbsPassword = bbsPassword;
    }

    public int getBbsUid() {
        return bbsUid;
    }

    public void setBbsUid(int bbsUid) {
        this.bbsUid = bbsUid;
    }

    public String getInShowBBsName() {
        return inShowBBsName;
    }

    public void setInShowBBsName(String inShowBBsName) {
        this.inShowBBsName = inShowBBsName;
    }

    public BBSLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(BBSLoginType loginType) {
        this.loginType = loginType;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements carry data; attributes of the outer node are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        String value = reader.getElementValue();
        if ("username".equals(tag)) {
            // Missing text gives empty text, not null, so writeXML always has a text to write.
            bbsUsername = value == null ? StringUtils.EMPTY : value;
        } else if ("password".equals(tag)) {
            // The password is kept decoded in memory and encoded again in writeXML. Empty text
            // stays empty without decoding.
            bbsPassword = StringUtils.isEmpty(value) ? StringUtils.EMPTY : CodeUtils.passwordDecode(value);
        } else if ("uid".equals(tag)) {
            try {
                // A malformed uid gives 0 instead of failing the whole load.
                bbsUid = value == null ? 0 : Integer.parseInt(value.trim());
            } catch (NumberFormatException ignore) {
                bbsUid = 0;
            }
        } else if ("showName".equals(tag)) {
            inShowBBsName = value == null ? StringUtils.EMPTY : value;
        } else if ("loginType".equals(tag)) {
            // Read by the type text, the same text getType gives in writeXML.
            loginType = BBSLoginType.get(value);
        }
    }

    /**
     * Writes the child nodes only; the caller writes the outer node
     */
    public void writeXML(XMLPrintWriter writer) {
        // The child order here is free, because readXML matches each child by tag.
        writer.startTAG("username").textNode(bbsUsername).end();
        writer.startTAG("password").textNode(StringUtils.isEmpty(bbsPassword) ? StringUtils.EMPTY : CodeUtils.passwordEncode(bbsPassword)).end();
        writer.startTAG("uid").textNode(String.valueOf(bbsUid)).end();
        writer.startTAG("showName").textNode(inShowBBsName).end();
        // loginType must not be null here; setLoginType(null) makes writing fail.
        writer.startTAG("loginType").textNode(loginType.getType()).end();
    }
}
