/*
 * Displays the establishment's automatic settings as read-only preferences. onCreate inflates the
 * preference XML, looks up each check box and the printer entry, then calls the presenter's start,
 * which reads the stored setting and pushes it back through setAutomaticSettingsState. The
 * presenter must already be set when onCreate runs, since start is called there.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.EstablishmentSetting;

public class AutomaticSettingsFragment extends PreferenceFragmentCompat implements AutomaticSettingsContract.View {

    /**
     * Assigned by the presenter's constructor through setPresenter; it is used in onCreate, so it
     * must be set before the fragment is created.
     */
    private AutomaticSettingsContract.Presenter mPresenter;

    private CheckBoxPreference mSyncCheckBox;
    private CheckBoxPreference mServiceCheckBox;
    private CheckBoxPreference mAgreementCheckBox;
    private CheckBoxPreference mTimeCheckBox;
    private CheckBoxPreference mRecurrentClientCheckBox;
    private EditTextPreference mPrinterPrefence;

    public static AutomaticSettingsFragment newInstance() {
        return new AutomaticSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // These lookups must finish before start below, because start calls
        // setAutomaticSettingsState, which writes to every one of these fields.
        mRecurrentClientCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_recurrent_client));
        mSyncCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_sync_logic));
        mServiceCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_only_service));
        mAgreementCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_manual_agreement));
        mTimeCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_manual_time));
        mPrinterPrefence = (EditTextPreference) findPreference(getString(R.string.key_printer));
        // Runs synchronously: the presenter fetches the setting and calls back into
        // setAutomaticSettingsState before onCreate returns.
        mPresenter.start();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Do nothing.
    }

    @Override
    public void setPresenter(@NonNull AutomaticSettingsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAutomaticSettingsState(EstablishmentSetting state) {
        // Each value is copied into its box and the box is then made unselectable, so the user can
        // see but not toggle it; an unselectable preference ignores clicks.
        mRecurrentClientCheckBox.setChecked(state.getRecurrentClientEntryOption());
        mRecurrentClientCheckBox.setSelectable(false);
        mSyncCheckBox.setChecked(state.isWithdrawal());
        mSyncCheckBox.setSelectable(false);
        mServiceCheckBox.setChecked(state.getServiceOnly());
        mServiceCheckBox.setSelectable(false);
        mAgreementCheckBox.setChecked(state.getManualCovenant());
        mAgreementCheckBox.setSelectable(false);
        mTimeCheckBox.setChecked(state.isManualTime());
        mTimeCheckBox.setSelectable(false);
        // The printer entry is used only as a label: its title shows the description of the stored
        // print type, and it is also made unselectable.
        mPrinterPrefence.setTitle(state.getPrintEnum().getDescription());
        mPrinterPrefence.setSelectable(false);
    }

}
