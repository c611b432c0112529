package br.com.selrino.gestor.model.single;

import com.google.gson.annotations.Expose;

/**
 * Address found for a postal code, under ViaCEP's own keys. An unknown code leaves cep null.
 */
public class AddressViaCep {

    @Expose
    private String cep;
    @Expose
    private String logradouro;
    @Expose
    private String complemento;
    @Expose
    private String bairro;
    @Expose
    private String localidade;
    @Expose
    private String uf;

    public String getCep() {
        return cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getUf() {
        return uf;
    }
}
