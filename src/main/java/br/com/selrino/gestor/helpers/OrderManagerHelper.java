/*
 * Charges one payment through the Cielo order SDK. A PaymentOrder becomes a single-item order,
 * which is placed; a payment product is chosen and checkout starts, with results going to the
 * given PaymentListener. The binding state comes from the ServiceBindListener callbacks. Callers
 * construct the helper and call bind(), and makePaymentOrder proceeds only after onServiceBound
 * has run; unbind() releases the service.
 */
package br.com.selrino.gestor.helpers;

import android.app.Activity;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.model.PaymentOrder;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;

import cielo.orders.domain.Credentials;
import cielo.orders.domain.Order;
import cielo.orders.domain.product.PrimaryProduct;
import cielo.orders.domain.product.SecondaryProduct;
import cielo.sdk.order.OrderManager;
import cielo.sdk.order.ServiceBindListener;
import cielo.sdk.order.payment.PaymentListener;

import java.util.List;

public class OrderManagerHelper implements ServiceBindListener {
    /**
     * Changed only by the bind callbacks; while false, makePaymentOrder just shows a warning.
     */
    private boolean isBinded = false;

    private OrderManager mOrderManager;
    private Activity mActivity;

    /**
     * Compared with the SDK's payment types: main names must match exactly, while the cash
     * variants only need to be contained in a secondary product name.
     */
    private static final String CREDIT = "CREDITO";
    private static final String DEBIT = "DEBITO";
    private static final String CASH_CREDIT = "CREDITO A VISTA";
    private static final String CASH_DEBIT = "DEBITO A VISTA";
    private static final String UNITY = "UNIDADE";

    private static final String ORDER_REFERENCE = "ESTACIONAMENTO_PRIVADO";

    /**
     * If creating the credentials or OrderManager throws, the exception is only printed and
     * mOrderManager stays null, which bind and unbind then dereference.
     */
    public OrderManagerHelper(Activity activity) {
        mActivity = activity;

        try {
            Credentials credentials = new Credentials(App.getTokenCieloClientID(), App.getTokenCielo());
            mOrderManager = new OrderManager(credentials, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bind() {
        mOrderManager.bind(mActivity, this);
    }

    public void unbind() {
        mOrderManager.unbind();
    }

    void makePaymentOrder(PaymentOrder paymentOrder, PaymentListener paymentListener) {
        if (isBinded) {
            Order order = mOrderManager.createDraftOrder(ORDER_REFERENCE);

            String plate = paymentOrder.getPlate();
            String entranceDate = paymentOrder.getEntranceDate().toString(DateTimeUtil.getDateTimeBlankFormatter());
            // The item code is the plate followed by the entrance timestamp, with quantity 1.
            String code = plate + entranceDate;
            String name = paymentOrder.getName();
            // price in cents
            long value = Math.round(paymentOrder.getPrice() * 100);
            // Math.round rounds to the nearest cent: 10.5 becomes 1050 cents, and 1.15 * 100 =
            // 114.99999999999999 becomes 115.
            String unity = UNITY;

            if (order != null)
                order.addItem(code, name, value, 1, unity);

            if (order != null) {
                mOrderManager.placeOrder(order);
            }

            List<PrimaryProduct> mainMethods = mOrderManager.retrievePaymentType(mActivity);

            PrimaryProduct payment = null;
            SecondaryProduct secondaryPayment = null;

            // Only the debit and credit method ids select products. When several products match,
            // the last matching main and secondary products in the lists are kept.
            if (paymentOrder.getPaymentMethodId() == EnumPaymentType.DEBIT.getValue()) {
                for (PrimaryProduct m : mainMethods) {
                    if (m.getName().equals(DEBIT)) {
                        for (SecondaryProduct secondaryProduct : m.getSecondaryProducts()) {
                            if (secondaryProduct.getName().contains(CASH_DEBIT)) {
                                secondaryPayment = secondaryProduct;
                            }
                        }
                        payment = m;
                    }
                }
            } else if (paymentOrder.getPaymentMethodId() == EnumPaymentType.CREDIT.getValue()) {
                for (PrimaryProduct m : mainMethods) {
                    if (m.getName().equals(CREDIT)) {
                        for (SecondaryProduct secondaryProduct : m.getSecondaryProducts()) {
                            if (secondaryProduct.getName().contains(CASH_CREDIT)) {
                                secondaryPayment = secondaryProduct;
                            }
                        }
                        payment = m;
                    }
                }
            }

            // With both products found, checkout names them; otherwise it gets only the order id
            // and price. A null draft order skips adding, placing and checkout, so the listener is
            // never called.
            if (payment != null && secondaryPayment != null && order != null) {
                mOrderManager.checkoutOrder(order.getId(), order.getPrice(), payment.getCode(), secondaryPayment.getCode(), paymentListener);
            } else if (order != null) {
                mOrderManager.checkoutOrder(order.getId(), order.getPrice(), paymentListener);
            }
        } else {
            GeneralMessages.warningDialog(mActivity.getString(R.string.order_manager_not_binded), mActivity);
        }
    }

    /**
     * PaymentHelper uses this to save the order after payment.
     */
    OrderManager getOrderManager() {
        return mOrderManager;
    }

    @Override
    public void onServiceBoundError(Throwable throwable) {
        isBinded = false;
    }

    @Override
    public void onServiceBound() {
        isBinded = true;
    }

    @Override
    public void onServiceUnbound() {
        isBinded = false;
    }
}
