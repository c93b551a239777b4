package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail config, kept in the EmailManager node of the server config
 */
public class EmailConf implements EmailManagerProvider {

    private String mailHost = StringUtils.EMPTY;
    private int port = 25;
    private String user = StringUtils.EMPTY;
    private String password = StringUtils.EMPTY;
    private String fromEmailAddress = StringUtils.EMPTY;
    /**
     * Each entry is {name, email}. getAllMailUsers and writeXML read indexes 0 and 1.
     */
    private List<String[]> mailUsers = new ArrayList<String[]>();

    /**
     * Makes an empty mail config
     */
    public static EmailManagerProvider createEmptyProvider() {
        return new EmailConf();
    }

    public JSONArray getAllMailUsers(boolean onlyWithAddress) throws Exception {
        JSONArray ja = new JSONArray();
        for (String[] mailUser : mailUsers) {
            // A user whose email is blank is left out only when onlyWithAddress is true.
            if (onlyWithAddress && StringUtils.isBlank(mailUser[1])) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("name", mailUser[0]);
            jo.put("email", mailUser[1]);
            ja.put(jo);
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass starts a new read, so earlier MailUser entries are dropped here.
            // Reading twice therefore does not add the users twice.
            mailUsers.clear();
            mailHost = reader.getAttrAsString("mailHost", StringUtils.EMPTY);
            // A missing port falls back to 25, the same value as the field's initial value.
            port = reader.getAttrAsInt("port", 25);
            user = reader.getAttrAsString("user", StringUtils.EMPTY);
            // With a null default, a missing or empty password is never passed to passwordDecode.
            String pwd = reader.getAttrAsString("password", null);
            password = StringUtils.isEmpty(pwd) ? StringUtils.EMPTY : CodeUtils.passwordDecode(pwd);
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", StringUtils.EMPTY);
        } else if (reader.isChildNode() && "MailUser".equals(reader.getTagName())) {
            mailUsers.add(new String[]{
                    reader.getAttrAsString("name", StringUtils.EMPTY),
                    reader.getAttrAsString("email", StringUtils.EMPTY)
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("mailHost", mailHost)
                .attr("port", port)
                .attr("user", user)
                .attr("password", StringUtils.isEmpty(password) ? StringUtils.EMPTY : CodeUtils.passwordEncode(password))
                .attr("fromEmailAddress", fromEmailAddress);
        for (String[] mailUser : mailUsers) {
            writer.startTAG("MailUser").attr("name", mailUser[0]).attr("email", mailUser[1]).end();
        }
        writer.end();
    }
}
