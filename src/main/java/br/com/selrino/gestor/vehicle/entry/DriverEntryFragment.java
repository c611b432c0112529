/*
 * Form for entering or editing a driver's client record inside the vehicle screens; it validates
 * input and hands a filled Client to the presenter. setPresenter must run before the view is
 * created, because onViewCreated skips all listener and mask setup when no presenter is set.
 * mClient is the shared state: setClient stores it, onStart copies it into the fields, save fills
 * and submits it, and the menu reacts to whether it is null. After a successful create, the
 * presenter calls showSuccessMessage, which records the client in user preferences and notifies
 * the host activity.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.client.allclients.AllClientsActivity;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.PhoneTextWatcher;
import br.com.selrino.gestor.utils.Validation;
import br.com.selrino.gestor.vehicle.offestablishment.VehicleOffEstablishmentActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;

public class DriverEntryFragment extends BaseFragment implements DriverEntryContract.View {

    @BindView(R.id.tiName) protected TextInputLayout mTiName;
    @BindView(R.id.tiPhone) protected TextInputLayout mTiPhone;
    @BindView(R.id.tiEmail) protected TextInputLayout mTiEmail;
    @BindView(R.id.tiCnpj) protected TextInputLayout mTiCnpj;
    @BindView(R.id.tiCpf) protected TextInputLayout mTiCpf;
    @BindView(R.id.tiComments) protected TextInputLayout mTiComments;
    @BindView(R.id.gbrCpfCnpj) protected RadioGroup mRadioGroup;
    @BindView(R.id.name) protected EditText mName;
    @BindView(R.id.phone) protected EditText mPhone;
    @BindView(R.id.email) protected EditText mEmail;
    @BindView(R.id.cpf) protected EditText mCpf;
    @BindView(R.id.cnpj) protected EditText mCnpj;
    @BindView(R.id.comments) protected EditText mComments;

    private DriverEntryContract.Presenter mPresenter;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Document type chosen in the radio group; save uses it to decide whether the CPF or the CNPJ
     * field supplies the document id.
     */
    private int mDocumentTypeId;
    /**
     * Null while a new client is being entered; non-null once a client is set or saved, which
     * changes the menu items shown.
     */
    private Client mClient;

    /**
     * Public so a host can attach it to a submit button; each click runs save.
     */
    public View.OnClickListener submitButtonClickListener = view -> save();

    public static DriverEntryFragment newInstance() {
        return new DriverEntryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu on
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When there is no presenter, none of the setup below runs, leaving the fields without
        // masks or watchers and mCoordinatorLayout unset.
        if (getActivity() == null || mPresenter == null) return;

        // The snackbar anchor is taken from the host activity's layout, not from this fragment's
        // view.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        mName.addTextChangedListener(validateTextWatcher(mName));

        mEmail.addTextChangedListener(validateTextWatcher(mEmail));

        // Phone formatting is left to PhoneTextWatcher; only name and email get the live empty
        // checks.
        mPhone.addTextChangedListener(new PhoneTextWatcher(mPhone));

        // Starting type until the radio group reports a change.
        mDocumentTypeId = 1;

        // Each # takes one digit as it is typed, so entering 12345678901 shows 123.456.789-01.
        mCpf.addTextChangedListener(
                new MascaraNumericaTextWatcher.Builder()
                    .paraMascara("###.###.###-##")
                    .build()
        );

        // Same scheme with a longer mask: entering 12345678000195 shows 12.345.678/0001-95.
        mCnpj.addTextChangedListener(
                new MascaraNumericaTextWatcher.Builder()
                    .paraMascara("##.###.###/####-##")
                    .build()
        );

        // Switching type clears the hidden field, so validateFields and save never see text in
        // both. Any id other than the CPF button, including -1 from clearCheck, selects the CNPJ
        // side.
        mRadioGroup.setOnCheckedChangeListener((group, checkId) -> {
            if (checkId == R.id.rdbCpf) {
                mTiCpf.setVisibility(View.VISIBLE);
                mCnpj.getText().clear();
                mTiCnpj.setVisibility(View.GONE);

                mDocumentTypeId = EnumDocumentType.PHYSICAL.getValue();
            }
            else {
                mTiCnpj.setVisibility(View.VISIBLE);
                mCpf.getText().clear();
                mTiCpf.setVisibility(View.GONE);

                mDocumentTypeId = EnumDocumentType.LEGAL.getValue();
            }
        });
    }

    @Override protected int getFragmentLayout() {
        return R.layout.fragment_driver;
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem bindVehicle = menu.findItem(R.id.action_bind_vehicle);
        MenuItem budget = menu.findItem(R.id.action_send_budget);

        // Either flavor value being the literal bitech hides the budget action.
        boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        boolean isClient = mClient != null;

        // Hosts other than these three leave both items as inflated.
        if (getActivity() instanceof VehicleEntryActivity) {
            budget.setVisible(isClient && !isBitech);
            // Binding is offered only while no client exists and only once the entry fragment has
            // a plate.
            bindVehicle.setVisible(!isClient && ((VehicleEntryActivity) getActivity()).mEntryFragment.isNotVehiclePlateEmpty());
        } else if (getActivity() instanceof VehicleOnEstablishmentActivity) {
            budget.setVisible(false);
            bindVehicle.setVisible(!isClient);
        } else if (getActivity() instanceof VehicleOffEstablishmentActivity) {
            budget.setVisible(false);
            bindVehicle.setVisible(!isClient);
        }
    }

    /**
     * Inflates the items whose visibility onPrepareOptionsMenu then decides.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_driver, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bind_vehicle:
                // The host's form fragment is flagged before the client list is started.
                setToBindClient();
                startActivity(new Intent(getContext(), AllClientsActivity.class));
                return true;
            // Relies on onPrepareOptionsMenu showing this item only when the host is
            // VehicleEntryActivity.
            case R.id.action_send_budget:
                ((VehicleEntryActivity) getActivity()).mEntryFragment.actionSendBudget();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onStart() {
        super.onStart();

        // Refills the form every time the fragment starts, so a client set through setClient while
        // another screen was in front appears on return.
        settingClient();
    }

    @Override public void showSuccessMessage() {
        // Records the new client's id in user preferences with the value 2, then lets the host
        // activity react.
        if (getActivity() == null) return;

        ((BaseActivity) getActivity()).getUserPreferences().setClientCreated(mClient.getClientId(), 2);

        checkClientHasBeenCreated();
    }

    @Override public void setPresenter(DriverEntryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Copies mClient into the form and does nothing when no client is set. Email and phone are
     * cleared first, so a client without them does not keep the previous values. The phone shown
     * is the first stored one, unmasked so the phone watcher formats it again.
     */
    void settingClient() {
        if (getActivity() == null) return;

        if (mClient != null) {
            mName.setText(mClient.getName());
            mEmail.getText().clear();
            if (!TextUtils.isEmpty(mClient.getEmail())) {
                mEmail.setText(mClient.getEmail());
            }
            mPhone.getText().clear();
            if (!mClient.getPhonesList().isEmpty()) {
                mPhone.setText(Mask.unmask(mClient.getPhonesList().get(0)));
            }
            mComments.setText(
                    TextUtils.isEmpty(mClient.getComments()) ? "" : mClient.getComments()
            );
            // Clearing before checking makes the radio listener fire even if the same button was
            // already checked, so mDocumentTypeId and the hidden field are always reset for this
            // client.
            mRadioGroup.clearCheck();
            if (mClient.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue())) {
                mRadioGroup.check(R.id.rdbCpf);
                // The document is written after check, because the listener has just cleared the
                // other field.
                mCpf.getText().clear();
                mCpf.setText(mClient.getDocumentId());
                mTiCpf.setVisibility(View.VISIBLE);
                mTiCnpj.setVisibility(View.GONE);
            } else {
                mRadioGroup.check(R.id.radioCnpj);
                mCnpj.getText().clear();
                mCnpj.setText(mClient.getDocumentId());
                mTiCnpj.setVisibility(View.VISIBLE);
                mTiCpf.setVisibility(View.GONE);
            }
            // Skips the radio button animation for this programmatic change.
            mRadioGroup.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Only stores the client; the fields update on the next onStart.
     */
    public void setClient(final Client client) {
        mClient = client;
    }

    /**
     * Checks CPF, CNPJ, name, email and phone in that order and stops at the first failure, so a
     * save shows at most one error. For a non-empty CPF or CNPJ a valid format is not enough: the
     * presenter is asked for a client with the same unmasked document, and any non-empty answer
     * blocks the save. Empty optional fields skip their checks.
     */
    private boolean validateFields(String clientId) {
        String name = mName.getText().toString();
        String email = mEmail.getText().toString();
        String cpf = mCpf.getText().toString();
        String cnpj = mCnpj.getText().toString();
        String phone = mPhone.getText().toString();

        if (!TextUtils.isEmpty(cpf)) {
            if (!Validation.isCpf(cpf)) {
                showError(mTiCpf, R.string.cpf_format_error, mCpf);
                return false;
            } else {
                if (!TextUtils.isEmpty(mPresenter.fetchClientByDocument(Mask.unmask(cpf), clientId))) {
                    showErrorMessage(getString(R.string.document_cpf_exists));
                    return false;
                }

                mTiCpf.setErrorEnabled(false);
            }
        } else {
            mTiCpf.setErrorEnabled(false);
        }
        if (!TextUtils.isEmpty(cnpj)) {
            if (!Validation.isCnpj(cnpj)) {
                showError(mTiCnpj, R.string.cnpj_format_error, mCnpj);
                return false;
            } else {
                if (!TextUtils.isEmpty(mPresenter.fetchClientByDocument(Mask.unmask(cnpj), clientId))) {
                    showErrorMessage(getString(R.string.document_cnpj_exists));
                    return false;
                }

                mTiCnpj.setErrorEnabled(false);
            }
        } else {
            mTiCnpj.setErrorEnabled(false);
        }
        // Name is the only field that must be filled.
        if (TextUtils.isEmpty(name)) {
            showError(mTiName, R.string.name_required, mName);
            return false;
        }

        if (!TextUtils.isEmpty(email)) {

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showError(mTiEmail, R.string.email_format_error, mEmail);
                return false;
            } else {
                // Duplicate emails are looked up with the text as entered, not unmasked.
                if (!TextUtils.isEmpty(mPresenter.fetchClientByEmail(email, clientId))) {
                    showErrorMessage(getString(R.string.email_exists));
                    return false;
                }
            }
        }

        if (!TextUtils.isEmpty(phone)) {
            if (!Validation.isPhone(phone)) {
                // An invalid non-empty phone shows the phone_required message.
                showError(mTiPhone, R.string.phone_required, mPhone);
                return false;
            }
        }

        // The phone error is cleared only after every earlier check has passed.
        mTiPhone.setErrorEnabled(false);

        return true;
    }

    /**
     * Turns on the layout's error text and moves focus to the field when one is given.
     */
    private void showError(TextInputLayout inputLayout, int id, EditText view) {
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(getString(id));

        if (view != null) view.requestFocus();
    }

    /**
     * Live feedback while typing; the switch on the edit text's id means this watcher acts only
     * for name and email.
     */
    private TextWatcher validateTextWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                switch (editText.getId()) {
                    case R.id.name:
                        showOrHideError(sequence, mTiName, R.string.empty_name);
                        break;
                    case R.id.email:
                        showOrHideError(sequence, mTiEmail, R.string.empty_email_warning);
                        break;
                    default:
                        break;
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void afterTextChanged(Editable s) {}
        };
    }

    /**
     * Any text clears the error; emptying the field shows the empty message and focuses the field.
     */
    private void showOrHideError(CharSequence sequence, TextInputLayout inputLayout, int idEmpty) {
        if (sequence.toString().length() > 0) {
            inputLayout.setErrorEnabled(false);
        } else {
            showError(inputLayout, idEmpty, inputLayout.getEditText());
        }
    }

    /**
     * Hides the keyboard, then shows a long error snackbar on mCoordinatorLayout, falling back to
     * a fixed string resource when the message is empty.
     */
    public void showErrorMessage(String errorMessage) {

        if ((getActivity()) == null) return;

        ActivityUtils.hideKeyboard(getActivity());

        showSnackbar(mCoordinatorLayout, TextUtils.isEmpty(errorMessage) ? getString(R.string.zipcode_error) : errorMessage, Snackbar.LENGTH_LONG, R.drawable.snackbar_background_error, android.R.color.white);
    }

    /**
     * Builds the Client from the form and passes it to the presenter, which calls
     * showSuccessMessage only if the client was created.
     */
    private void save() {
        String clientId = "";
        String comments = "";
        String cpf;
        String cnpj;
        boolean isPhysical;

        // A new client and its id are created before validation. If validation fails, the new
        // client is dropped again.
        boolean isNew = mClient == null;
        if (mClient != null) {
            clientId = mClient.getClientId();
        } else {
            mClient = new Client();
            mClient.setClientId(createNewClientId());
        }

        // clientId is filled only from an existing client; a new one keeps its initial value here.
        if (validateFields(clientId)){
            // Phones are stored as a JSON array string holding at most one unmasked number, or an
            // empty array when no phone is entered.
            JSONArray phones = new JSONArray();

            if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                phones.put(Mask.unmask(mPhone.getText().toString()));
            }
            mClient.setPhones(phones.toString());

            mClient.setName(mName.getText().toString());
            mClient.setEmail(mEmail.getText().toString());

            cpf = mCpf.getText().toString();
            cnpj = mCnpj.getText().toString();
            // The document comes from the field that matches the chosen type; the radio listener
            // has already cleared the other field.
            isPhysical = mDocumentTypeId == EnumDocumentType.PHYSICAL.getValue();

            mClient.setDocumentId(isPhysical ? Mask.unmask(cpf) : Mask.unmask(cnpj));
            mClient.setDocumentIdType(mDocumentTypeId);
            // Every saved client gets the ROTARY client type.
            mClient.setClientTypeId(EnumContract.ROTARY.getValue());
            mClient.setComments(TextUtils.isEmpty(mComments.getText().toString()) ? comments : mComments.getText().toString());

            mPresenter.createClient(mClient);
        } else if (isNew) {
            mClient = null;
        }
    }

    /**
     * Joins the current user's id with the current date-time, formatted by the blank formatter;
     * returns null when the fragment is detached.
     */
    private String createNewClientId() {
        if (getActivity() == null) return null;

        return ((BaseActivity) getActivity())
                .getUserPreferences()
                .getCurrentUser()
                .getUserId() + DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeBlankFormatter());
    }

    /**
     * Empties the text fields only; mClient, the radio choice and mDocumentTypeId stay as they
     * are.
     */
    void clearData() {
        mName.getText().clear();
        mEmail.getText().clear();
        mPhone.getText().clear();
        mCpf.getText().clear();
        mCnpj.getText().clear();
        mComments.getText().clear();
    }

    /**
     * Passes the success on to whichever of the three host activities holds the fragment; other
     * hosts get nothing.
     */
    private void checkClientHasBeenCreated() {
        if (getActivity() instanceof VehicleEntryActivity) {
            ((VehicleEntryActivity) getActivity()).checkClientHasBeenCreated();
        } else if (getActivity() instanceof VehicleOnEstablishmentActivity) {
            ((VehicleOnEstablishmentActivity) getActivity()).checkClientHasBeenCreated();
        } else if (getActivity() instanceof VehicleOffEstablishmentActivity) {
            ((VehicleOffEstablishmentActivity) getActivity()).checkClientHasBeenCreated();
        }
    }

    /**
     * Sets mIsBindClient on the host's own form fragment, which each host type keeps in a
     * differently named field.
     */
    private void setToBindClient() {
        if (getActivity() instanceof VehicleEntryActivity) {
            ((VehicleEntryActivity) getActivity()).mEntryFragment.mIsBindClient = true;
        } else if (getActivity() instanceof VehicleOnEstablishmentActivity) {
            ((VehicleOnEstablishmentActivity) getActivity()).mVehicleOnEstablishmentFragment.mIsBindClient = true;
        } else if (getActivity() instanceof VehicleOffEstablishmentActivity) {
            ((VehicleOffEstablishmentActivity) getActivity()).mVehicleOffEstablishmentFragment.mIsBindClient = true;
        }
    }

    /**
     * Switches editing on or off for each input layout and each radio button. The buttons are set
     * one by one because ViewGroup.setEnabled does not pass the state to children.
     */
    public void enableFields(boolean status) {
        mTiName.setEnabled(status);
        mTiName.setHintAnimationEnabled(status);
        mTiEmail.setEnabled(status);
        mTiEmail.setHintAnimationEnabled(status);
        mTiPhone.setEnabled(status);
        mTiPhone.setHintAnimationEnabled(status);
        mTiCpf.setEnabled(status);
        mTiCpf.setHintAnimationEnabled(status);
        mTiCnpj.setEnabled(status);
        mTiCnpj.setHintAnimationEnabled(status);
        mTiComments.setEnabled(status);
        mTiComments.setHintAnimationEnabled(status);

        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View view = mRadioGroup.getChildAt(i);
            view.setEnabled(status);
        }
    }
}
