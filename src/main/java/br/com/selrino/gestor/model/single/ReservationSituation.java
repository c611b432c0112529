/*
 * Carries a yes/no verdict on a reservation plus an observation text.
 */
package br.com.selrino.gestor.model.single;

public class ReservationSituation {

    private Boolean situation;
    private String observation;

    public ReservationSituation(Boolean situation, String observation) {
        this.situation = situation;
        this.observation = observation;
    }

    /**
     * Returns the boxed Boolean as given, so it may be null and throw when unboxed in a condition.
     */
    public Boolean isCorrect() {
        return situation;
    }

    public String getObservation() {
        return observation;
    }
}
