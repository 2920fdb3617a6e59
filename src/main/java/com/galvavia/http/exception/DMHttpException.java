/*
 * Exception carrying a code and a message. Only getLocalizedMessage returns the message, because
 * the superclass is built without one.
 */
package com.galvavia.http.exception;

public class DMHttpException extends Exception {

    private String message;
    private int code;

    public DMHttpException(int code,String message){
        this.message = message;
        this.code = code;
    }

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
