package com.fr.web.core.action;

/**
 * 远程设计命令的用户无效或命令执行出错
 */
public class InvalidUserException extends Exception {

    public InvalidUserException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that caused this as its cause.
     */
    public InvalidUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
