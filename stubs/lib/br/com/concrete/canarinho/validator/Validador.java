// Stand-in for canarinho's Validador (the library is served by no registry).
package br.com.concrete.canarinho.validator;

/**
 * Brazilian document validators. Masked input is accepted: only its digits count.
 */
public enum Validador {
    /**
     * CPF: 11 digits, not all equal; digits 10 and 11 are mod 11 check digits (weights 10..2 and
     * 11..2).
     */
    CPF("CPF inválido", 11, 11),
    /**
     * CNPJ: 14 digits, not all equal; digits 13 and 14 are mod 11 check digits (weights 2..9 from
     * the right, repeating).
     */
    CNPJ("CNPJ inválido", 14, 9);

    private final String mensagemDeErro;
    private final int tamanho;
    private final int pesoMaximo;

    Validador(String mensagemDeErro, int tamanho, int pesoMaximo) {
        this.mensagemDeErro = mensagemDeErro;
        this.tamanho = tamanho;
        this.pesoMaximo = pesoMaximo;
    }

    public String getMensagemDeErro() {
        return mensagemDeErro;
    }

    public boolean ehValido(String valor) {
        String digitos = valor.replaceAll("\\D", "");
        if (digitos.length() != tamanho || digitos.replace(digitos.substring(0, 1), "").isEmpty()) {
            return false;
        }
        return digitoVerificador(digitos, tamanho - 2) == digitos.charAt(tamanho - 2) - '0'
                && digitoVerificador(digitos, tamanho - 1) == digitos.charAt(tamanho - 1) - '0';
    }

    /**
     * Check digit of the first count digits: weights 2, 3, ... from the right (back to 2 after
     * pesoMaximo); a remainder mod 11 below 2 gives 0, else 11 minus it.
     */
    private int digitoVerificador(String digitos, int count) {
        int soma = 0;
        int peso = 2;
        for (int i = count - 1; i >= 0; i--) {
            soma += (digitos.charAt(i) - '0') * peso;
            peso = peso == pesoMaximo ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
