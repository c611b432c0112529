/*
 * Holds the free-text notes recorded for an entity and for its cancel, price change, edit and
 * delete actions, with a constant naming the column for each note. The five columns each have a
 * field of the same name, marked @Expose so Gson writes it only where the Gson instance is built
 * to honour that annotation. Fields are set through the full constructor or one setter each, and
 * nothing enforces an order between them. toString hands the whole object to
 * FormHelper.setFormJson, so its text depends entirely on that helper.
 */
package br.com.selrino.gestor.model.dto;

import br.com.selrino.gestor.helpers.FormHelper;

import com.google.gson.annotations.Expose;

public class Observation {
    //Columns
    public static final String OBSERVATION_COLUMN = "observation";
    public static final String CANCELOBSERVATION_COLUMN = "cancelObservation";
    public static final String CHANGEPRICEOBSERVATION_COLUMN = "changePriceObservation";
    public static final String EDITOBSERVATION_COLUMN = "editObservation";
    public static final String DELETEOBSERVATION_COLUMN = "deleteObservation";

    @Expose
    private String observation;
    @Expose
    private String cancelObservation;
    @Expose
    private String changePriceObservation;
    @Expose
    private String editObservation;
    @Expose
    private String deleteObservation;

    /**
     * Leaves every note null; Gson can use this constructor when it builds an instance from JSON.
     */
    public Observation() {
    }

    /**
     * The arguments go in the same order as the column constants, so swapping two of them stores a
     * note under the wrong action.
     */
    public Observation(String observation, String cancelObservation, String changePriceObservation, String editObservation, String deleteObservation) {
        this.observation = observation;
        this.cancelObservation = cancelObservation;
        this.changePriceObservation = changePriceObservation;
        this.editObservation = editObservation;
        this.deleteObservation = deleteObservation;
    }

    public String getObservation() {
        return observation;
    }

    public String getCancelObservation() {
        return cancelObservation;
    }

    public String getChangePriceObservation() {
        return changePriceObservation;
    }

    public String getEditObservation() {
        return editObservation;
    }

    public String getDeleteObservation() {
        return deleteObservation;
    }

    @Override
    public String toString() {
        // A new FormHelper is created on every call, so repeated toString calls share no state.
        return new FormHelper().setFormJson(this).toString();
    }

    public void setChangePriceObservation(String changePriceObservation) {
        this.changePriceObservation = changePriceObservation;
    }

    public void setDeleteObservation(String deleteObservation) {
        this.deleteObservation = deleteObservation;
    }

    public void setEditObservation(String editObservation) {
        this.editObservation = editObservation;
    }

    public void setCancelObservation(String cancelObservation) {
        this.cancelObservation = cancelObservation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }
}
