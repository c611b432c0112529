/*
 * Shows a budget preview. The arguments supply a PdfModel and a phone number, a renderer built
 * from the model fills the bound views, and the host activity's submit button is wired to build
 * and share a PDF from that renderer. Without a model nothing is filled and the button gets no
 * listener.
 */
package br.com.selrino.gestor.budget;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.utils.MyAbstractViewRenderer;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;

public class BudgetFragment extends BaseFragment {

   /**
    * Same keys as BudgetActivity's extras, which that activity copies into the arguments under
    * these names.
    */
   protected static final String EXTRA_PDF_MODEL = "EXTRA_PDF_MODEL";
   protected static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
   /**
    * File name passed to generatePdf for every budget.
    */
   private static final String FILE_NAME = "orcamento_servico";

   @BindView(R.id.imgLogo) protected ImageView mImgLogo;
   @BindView(R.id.establishmentName) protected TextView mEstablishmentName;
   @BindView(R.id.rps) protected TextView mRps;
   @BindView(R.id.titleBudget) protected TextView mTitleBudget;
   @BindView(R.id.clientContent) protected TextView mClientContent;
   @BindView(R.id.vehicleContent) protected TextView mVehicleContent;
   @BindView(R.id.titleServices) protected TextView mTitleServices;
   @BindView(R.id.services) protected TextView mServices;
   @BindView(R.id.totalServices) protected TextView mTotalServices;
   @BindView(R.id.titlePaymentType) protected TextView mTitlePaymentType;
   @BindView(R.id.paymentType) protected TextView mPaymentType;
   @BindView(R.id.titleAmount) protected TextView mTitleAmount;
   @BindView(R.id.amount) protected TextView mAmount;
   @BindView(R.id.localAndDate) protected TextView mLocalAndDate;
   @BindView(R.id.establishmentContact) protected TextView mEstablishmentContact;
   @BindView(R.id.establishmentAddress) protected TextView mEstablishmentAddress;
   @BindView(R.id.titlePriceType) protected TextView mTitlePriceType;
   @BindView(R.id.priceType) protected TextView mPriceType;
   @BindView(R.id.titleValueOfStay) protected TextView mTitleValueOfStay;
   @BindView(R.id.valueOfStay) protected TextView mValueOfStay;

   /**
    * Built in onViewCreated from the model and R.layout.content_budget; the click listener reads
    * it when the button is tapped.
    */
   private MyAbstractViewRenderer mPage;
   private CreateAndSharePdf mCreateAndSharePdf;

   public static BudgetFragment newInstance() {
      return new BudgetFragment();
   }

   @Override
   protected int getFragmentLayout() {
      return R.layout.fragment_budget;
   }

   @Override
   public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
      // Runs after BaseFragment binds the annotated fields, which the renderer call below depends
      // on.
      super.onViewCreated(view, savedInstanceState);
      // Without an activity there is no button to find, so nothing is set up.
      if (getActivity() == null)
         return;
      // The button sits in the activity's layout, not the fragment's, so it is looked up on the
      // activity.
      final MaterialButton mBtnSend = getActivity().findViewById(R.id.submitButton);

      // Created even when no arguments arrive, though only the click listener uses it.
      mCreateAndSharePdf = new CreateAndSharePdf(getContext());

      if (getArguments() != null) {
         PdfModel reportModel = getArguments().getParcelable(EXTRA_PDF_MODEL);
         final String phoneNumber = getArguments().getString(EXTRA_PHONE_NUMBER);
         // With no model, the views keep their layout defaults and tapping the button does nothing
         // here.
         if (reportModel != null) {
            mPage = new MyAbstractViewRenderer(getActivity(), reportModel, R.layout.content_budget);
            mPage.bindServiceOrderData(mImgLogo,
                                       mEstablishmentName,
                                       mRps,
                                       mClientContent,
                                       mVehicleContent,
                                       mTitleServices,
                                       mServices,
                                       mTotalServices,
                                       mTitlePaymentType,
                                       mPaymentType,
                                       mTitleAmount,
                                       mAmount,
                                       mLocalAndDate,
                                       mEstablishmentContact,
                                       mEstablishmentAddress,
                                       mTitlePriceType,
                                       mPriceType,
                                       mTitleValueOfStay,
                                       mValueOfStay);
            // The phone number is captured as read and may be null when the activity got no such
            // extra.
            mBtnSend.setOnClickListener((clickedView) -> {
               mCreateAndSharePdf.generatePdf(FILE_NAME, mPage, phoneNumber);
            });
         }
      }
   }
}
