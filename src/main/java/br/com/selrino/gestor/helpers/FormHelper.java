/*
 * Converts between an Observation and a JSON object that holds its five observation texts under
 * fixed keys; getFormJson reads the same keys that setFormJson writes.
 */
package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.model.dto.Observation;

import org.json.JSONException;
import org.json.JSONObject;

public class FormHelper {
  private Observation mObservation = new Observation();

  /**
   * Null or empty input gives null. Missing keys read as empty strings, and malformed JSON gives a
   * fresh Observation with no fields set. Each call replaces mObservation, so the returned object
   * is the one the helper holds.
   */
  public Observation getFormJson(String formJSON) {
    mObservation = new Observation();
    if (!TextUtils.isEmpty(formJSON)) {
      try {
        JSONObject observationObject = new JSONObject(formJSON);

        mObservation.setObservation(observationObject.optString("observation"));
        mObservation.setCancelObservation(observationObject.optString("cancelObservation"));
        mObservation.setEditObservation(observationObject.optString("editObservation"));
        mObservation.setChangePriceObservation(observationObject.optString("changePriceObservation"));
        mObservation.setDeleteObservation(observationObject.optString("deleteObservation"));

      } catch (JSONException e) {
        e.printStackTrace();
      }

      return mObservation;
    }
    return null;
  }

  public JSONObject setFormJson(Observation observation) {
    // In org.json, putting a null value removes the key, so null fields are left out of the
    // result.
    JSONObject observationObject = new JSONObject();
    try {
      observationObject.put("observation", observation.getObservation());
      observationObject.put("cancelObservation", observation.getCancelObservation());
      observationObject.put("editObservation", observation.getEditObservation());
      observationObject.put("changePriceObservation", observation.getChangePriceObservation());
      observationObject.put("deleteObservation", observation.getDeleteObservation());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return observationObject;
  }
}
