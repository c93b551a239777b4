package com.fr.general;

import com.fr.stable.CodeUtils;

/**
 * A password value of a write form: the password stored before and the one the user sent.
 */
public class Decrypt implements java.io.Serializable {

    private final String originalPassword;
    private final String pwd;

    public Decrypt(String originalPassword, String pwd) {
        this.originalPassword = originalPassword;
        this.pwd = pwd;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * The password to keep: the stored one when the user sent none, else the sent one (decoded
     * when it came in the stored password form).
     */
    public static String decrypt(String originalPassword, String pwd) {
        // When no password is sent, the stored one is kept.
        if (pwd == null) {
            return originalPassword;
        }
        // Any sent password goes through CodeUtils.passwordDecode.
        return CodeUtils.passwordDecode(pwd);
    }

    public String toString() {
        // Shows the sent password, or the stored one when none was sent.
        return pwd == null ? originalPassword : pwd;
    }
}
