/*
 * Runs a Google Play in-app purchase for one fixed product, consumes it, and reports the outcome
 * to MainActivity. The constructor builds the billing client and starts its connection.
 * purchaseOffer stores the candidature id, queries the product details and launches the purchase
 * screen. onPurchasesUpdated consumes the first purchased item, and onConsumeResponse then calls
 * marcarCandidaturaComoDestacado or errorRealizandoLaCompra on the UI thread. Because
 * candidaturaSeleccionada is shared, a second purchaseOffer call before consumption finishes
 * changes which candidature is marked.
 */
package com.pelnenia.listener.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelnenia.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/*
    Clase que escucha eventos de compras y consume las compras realizadas

 */

public class BillingListener implements ConsumeResponseListener, PurchasesUpdatedListener  {
    private final MainActivity activity;
    private BillingClient billingClient;
    /**
     * Set by purchaseOffer and read later in onConsumeResponse, after the asynchronous purchase
     * and consume steps.
     */
    private String candidaturaSeleccionada;

    public BillingListener(MainActivity activity) {
        this.activity = activity;
        setupClient();
    }

    public void setupClient () {
        // setListener(this) sends every purchase update to onPurchasesUpdated.
        this.billingClient =  BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The connection starts asynchronously. Both callbacks are empty, so setup results and
        // disconnects are not acted on here.
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void purchaseOffer(String candidaturaSeleccionada) {
        this.candidaturaSeleccionada = candidaturaSeleccionada;
        List<String> skuList = new ArrayList<>();
        skuList.add("com.pelnenia.destacacandidatura");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            // The result arrives in the lambda, not in this method, so purchaseOffer returns
            // before the purchase screen appears.
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        // Process the result.
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            // Only the first returned product is used. The candidature id is
                            // attached to the purchase as both the account and the profile
                            // identifier.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .setObfuscatedAccountId(candidaturaSeleccionada)
                                    .setObfuscatedProfileId(candidaturaSeleccionada)
                                    .build();
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        } else {
                            // A null or empty details list, for any response code, is reported as
                            // a failed purchase.
                            activity.errorRealizandoLaCompra();
                        }
                    });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null && !list.isEmpty()) {
            for (Purchase purchase : list) {
                // Pending purchases are skipped. The return after the first purchased item means
                // at most one token is consumed per update, and no error is reported.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumePurchase(purchase.getPurchaseToken());
                    return;
                }
            }
        }
        // Reached when the result is not OK, the list is null or empty, or no item is in the
        // PURCHASED state.
        activity.errorRealizandoLaCompra();
    }

    /**
     * Consuming the purchase makes the product buyable again. The outcome arrives in
     * onConsumeResponse.
     */
    public void consumePurchase(String token) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        ConsumeResponseListener listener = this;
        billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // The activity methods are posted to the UI thread, so they run there wherever the billing
        // callback arrives.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value 0 is BillingResponseCode.OK. Any other code, for example a failed
                // consume, reports an error and does not mark the candidature.
                if (billingResult.getResponseCode() == 0) {
                    activity.marcarCandidaturaComoDestacado(candidaturaSeleccionada);
                } else {
                    activity.errorRealizandoLaCompra();
                }
            }
        });

    }
}
