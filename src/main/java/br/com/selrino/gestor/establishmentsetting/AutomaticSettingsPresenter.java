/*
 * Loads the establishment setting from the settings helper and hands it to the view. The
 * constructor links itself to the view through setPresenter, which is what lets the view call
 * start later. Each start call reads the state again and keeps the latest value in mSetting.
 */
package br.com.selrino.gestor.establishmentsetting;

import androidx.annotation.NonNull;

import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.model.EstablishmentSetting;

public class AutomaticSettingsPresenter implements AutomaticSettingsContract.Presenter {

    private AutomaticSettingsContract.View mView;
    private SettingsHelper mSettingsHelper;
    private EstablishmentSetting mSetting;

    public AutomaticSettingsPresenter(@NonNull SettingsHelper settingsHelper,
                                      @NonNull AutomaticSettingsContract.View view) {
        mView = view;
        mSettingsHelper = settingsHelper;
        // Registering here means the view holds its presenter as soon as this object exists,
        // before any lifecycle callback can call start.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mSetting = mSettingsHelper.getState();
        mView.setAutomaticSettingsState(mSetting);
    }


}
