/*
 * String constants: query-string separators "&" and "=", ERROR and RESULT labels, and a Portuguese
 * connection-failure message.
 */
package br.com.selrino.gestor.utils;

public class HttpRequestUtil {
    public static final String AND = "&";
    public static final String EQUALS = "=";
    public static final String ERROR = "ERROR";
    public static final String RESULT = "RESULT";
    public static final String FAIL = "Falha na conexão com o servidor ou internet.";
}
