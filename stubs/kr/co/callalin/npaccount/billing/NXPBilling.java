package kr.co.callalin.npaccount.billing;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Stand-in for the SDK's billing service (the store's purchase flow and the game's billing
 * server), which is not rebuilt. It answers unpaid, each answer an NXToyResult with an error code:
 * no product is on sale, no payment completes, there is nothing to restore. Only a test's own call
 * to setUnconsumedPurchase sets a purchase: paying for that product again answers
 * BILLING_ITEM_NOT_VENDOR_CONSUMED_ERR, as the store does for an item bought and not consumed.
 */
public class NXPBilling {

    private static final NXPBilling INSTANCE = new NXPBilling();

    private String unconsumedProductId;

    public static NXPBilling getInstance() {
        return INSTANCE;
    }

    /**
     * A purchase of productId that was not consumed; null for none.
     */
    public void setUnconsumedPurchase(String productId) {
        this.unconsumedProductId = productId;
    }

    public void requestProductsInSerialTask(Context context, List<String> productIds, NPListener listener) {
        listener.onResult(new NXToyResult(NXToyErrorCode.BILLING_PRODUCT_NOT_FOUND.getCode(),
                "No product is on sale.", String.valueOf(productIds)));
    }

    public void paymentInSerialTask(Activity activity, NXPPaymentInfo paymentInfo, NPListener listener) {
        String productId = paymentInfo.getProductId();
        if (productId.equals(unconsumedProductId)) {
            listener.onResult(new NXToyResult(NXToyErrorCode.BILLING_ITEM_NOT_VENDOR_CONSUMED_ERR.getCode(),
                    "The item was bought and is not consumed yet.", productId));
            return;
        }

        listener.onResult(new NXToyResult(NXToyErrorCode.BILLING_PAYMENT_NOT_COMPLETED.getCode(),
                "No payment was completed.", productId));
    }

    /**
     * flag is the caller's restore option; the stand-in restores nothing either way.
     */
    public void restoreInSerialTask(Activity activity, NXPRestoreInfo restoreInfo, boolean flag, List<String> productIds,
                                    NPListener listener) {
        listener.onResult(new NXToyResult(NXToyErrorCode.BILLING_NOTHING_TO_RESTORE.getCode(),
                "There is nothing to restore.", String.valueOf(productIds)));
    }
}
