package br.com.selrino.gestor.observers;

// O Observable é responsável por manter a lista de observadores:
// adicionar, remover, limpar e notificar observers.
// O parâmetro type dita qual o tipo de observer que o Observable deve usar.
public interface Observable <T> {

    // Observers Operations.
    void addObserver(T observer);
    /**
     * Implementations may defer removal if it is asked for while a notification is being
     * dispatched.
     */
    void removeObserver(T observer);
    void notifyObservers(Notification<T> notification);
    void clearObservers();
}
