// Stand-in for canarinho's EventoDeValidacao (the library is served by no registry).
package br.com.concrete.canarinho.watcher.evento;

/**
 * Told by a MascaraNumericaTextWatcher, after each change, how valid the field's text is.
 */
public interface EventoDeValidacao {
    void invalido(String valorAtual, String mensagem);

    void parcialmenteValido(String valorAtual);

    void totalmenteValido(String valorAtual);
}
