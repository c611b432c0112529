package br.com.selrino.gestor.model.dto.error;

import com.google.gson.annotations.Expose;

/**
 * Payload of an error envelope: the message shown to the user and the server's error code.
 */
public class ErrorData {

    @Expose
    private String msg;
    @Expose
    private String code;

    public ErrorData(String msg, String code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
