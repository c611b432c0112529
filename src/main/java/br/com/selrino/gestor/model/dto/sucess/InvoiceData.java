package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Payload of an invoice receipt request: a non-empty message means it was sent.
 */
public class InvoiceData {

    @Expose
    private String msg;

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "InvoiceData{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
