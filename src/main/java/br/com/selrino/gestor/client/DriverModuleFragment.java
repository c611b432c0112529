/*
 * Shows an editable form for a client's name, phone, email, CPF or CNPJ document and comments, and
 * can prefill it from a Client. setClient only stores the client, and settingClient copies it into
 * the fields during onStart, so a client set later appears on the next onStart or on an explicit
 * settingClient call. onViewCreated attaches the phone watcher and the CPF and CNPJ masks before
 * any text is set, so prefilled values pass through them.
 */
package br.com.selrino.gestor.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.PhoneTextWatcher;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;

public class DriverModuleFragment extends BaseFragment {

    @BindView(R.id.tiName)
    protected TextInputLayout mTiName;
    @BindView(R.id.tiPhone)
    protected TextInputLayout mTiPhone;
    @BindView(R.id.tiEmail)
    protected TextInputLayout mTiEmail;
    @BindView(R.id.tiCnpj)
    protected TextInputLayout mTiCnpj;
    @BindView(R.id.tiCpf)
    protected TextInputLayout mTiCpf;
    @BindView(R.id.gbrCpfCnpj)
    protected RadioGroup mRadioGroup;

    @BindView(R.id.name)
    protected EditText mName;
    @BindView(R.id.phone)
    protected EditText mPhone;
    @BindView(R.id.email)
    protected EditText mEmail;
    @BindView(R.id.cpf)
    protected EditText mCpf;
    @BindView(R.id.cnpj)
    protected EditText mCnpj;
    @BindView(R.id.comments)
    protected EditText mComments;

    /**
     * Client copied into the form by settingClient; while null the form is left as it is.
     */
    private Client mClient;

    public static DriverModuleFragment newInstance() {
        return new DriverModuleFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhone.addTextChangedListener(new PhoneTextWatcher(mPhone));
        // Each # in the pattern takes one digit, so eleven digits typed for a CPF display as
        // ###.###.###-## and fourteen for a CNPJ as ##.###.###/####-##.
        mCpf.addTextChangedListener(new MascaraNumericaTextWatcher.Builder()
                .paraMascara("###.###.###-##")
                .build());
        mCnpj.addTextChangedListener(new MascaraNumericaTextWatcher.Builder()
                .paraMascara("##.###.###/####-##")
                .build());
    }

    @Override
    public void onStart() {
        super.onStart();
        settingClient();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_drivers_entry;
    }

    public void settingClient() {
        // settingClient is public and may be called outside onStart, so it does nothing while the
        // fragment has no activity.
        if(getActivity() == null) {
            return;
        }

        if(mClient != null) {
            mName.setText(mClient.getName());
            mEmail.setText(mClient.getEmail());
            // Only the first phone in the list is shown, passed through Mask.unmask before
            // setText; with no phones the field keeps its current text.
            if (!mClient.getPhonesList().isEmpty()) {
                mPhone.getText().clear();
                mPhone.setText(Mask.unmask(mClient.getPhonesList().get(0)));
            }
            mComments.setText(!TextUtils.isEmpty(mClient.getComments()) ? mClient.getComments() : "");
            mRadioGroup.clearCheck();
            // Any document type other than PHYSICAL takes the CNPJ branch; in both branches
            // exactly one of the two document fields is left visible.
            if (mClient.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue())) {
                mRadioGroup.check(R.id.radioCpf);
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
            // Skips the radio buttons' check transition, so the restored selection appears at
            // once.
            mRadioGroup.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Clears only the text: the radio selection, the visibility of the document fields and mClient
     * stay, so the next onStart refills the form if a client is set.
     */
    public void clearData() {
        mName.getText().clear();
        mEmail.getText().clear();
        mPhone.getText().clear();
        mCpf.getText().clear();
        mCnpj.getText().clear();
        mComments.getText().clear();
    }

    public void setClient(Client client) {
        mClient = client;
    }
}
