/*
 * Screen that hosts BudgetFragment in R.id.contentFrame and passes it the PDF model and phone
 * number received in its launching Intent.
 */
package br.com.selrino.gestor.budget;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

public class BudgetActivity extends BaseActivity {

   public static final String EXTRA_PDF_MODEL = "EXTRA_PDF_MODEL";
   public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

   @BindView(R.id.toolbar) protected Toolbar mToolbar;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // After recreation the fragment manager restores the fragment with its arguments, so a new
      // one is built only on first creation; adding another would stack two copies.
      BudgetFragment budgetFragment = (BudgetFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

      if (budgetFragment == null) {
         // Create the fragment
         budgetFragment = BudgetFragment.newInstance();

         Bundle bundle = new Bundle();
         // An absent extra is left out of the bundle, so the fragment reads null for it.
         if (getIntent().getParcelableExtra(EXTRA_PDF_MODEL) != null) {
            bundle.putParcelable(EXTRA_PDF_MODEL, (PdfModel) getIntent().getParcelableExtra(EXTRA_PDF_MODEL));
         }
         if (getIntent().getStringExtra(EXTRA_PHONE_NUMBER) != null) {
            bundle.putString(EXTRA_PHONE_NUMBER, getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
         }

         budgetFragment.setArguments(bundle);

         ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), budgetFragment, R.id.contentFrame);
      }
   }

   @Override
   protected Toolbar getToolbar() {
      // Called from BaseActivity.onCreate after binding, so mToolbar is already set; the title is
      // reapplied on every call.
      mToolbar.setTitle(R.string.title_budget);
      return mToolbar;
   }

   @Override
   protected int getLayoutResource() {
      return R.layout.activity_budget;
   }

   @Override
   protected boolean isDisplayHomeAsUpEnabled() {
      return true;
   }

}
