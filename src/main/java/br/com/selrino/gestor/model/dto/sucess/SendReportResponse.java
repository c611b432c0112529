package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string only: "success" means the report was received.
 */
public class SendReportResponse {

    @Expose
    private String response;

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "SendReportResponse{" +
                "response='" + response + '\'' +
                '}';
    }
}
