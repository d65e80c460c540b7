/*
 * Runs the Google Play Billing flow for a single in-app product, "remove_ads", and keeps a
 * "remove_ads" boolean in SettingsHelper in step with it. onCreate calls runOnCreate, which builds
 * billingClient and connects. After a successful connection, queryPurchacesInApp loads the product
 * details that buyInApp later uses to launch the purchase. Purchases from the library's update
 * listener and purchases found by runOnResume both pass through handlePurchase, which sets the
 * flag, notifies the registered OnPurchaseUpdated and acknowledges them. runOnResume and buyInApp
 * dereference billingClient, so they rely on runOnCreate having run first.
 */
package best.photo.apps.makeup;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentenia.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Holds a single listener slot: setOnPurchaseUpdated replaces any earlier listener. Passing
     * null turns notifications off, because both call sites check for null.
     */
    private OnPurchaseUpdated onPurchaseUpdated;

    /**
     * Stays null until runOnCreate builds it; every query, acknowledge and launch call in this
     * class goes through it.
     */
    public BillingClient billingClient;
    /**
     * Registered on the client in runOnCreate, so results of a purchase flow started by buyInApp
     * arrive here. Only an OK result with a non-null list is processed. handlePurchase then
     * ignores any purchase that is not in PURCHASED state, such as a pending one.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Assigned by the queryPurchacesInApp callback with the list exactly as returned, and replaced
     * on each call; buyInApp reads only element 0.
     */
    public List<ProductDetails> productDetailsInAppList;
    public List<ProductDetails> productDetailsSubsList;

    public void setOnPurchaseUpdated(OnPurchaseUpdated onPurchaseUpdated) {
        this.onPurchaseUpdated = onPurchaseUpdated;
    }

    /**
     * Lets the UI refresh when the ad-removal state may have changed. It fires from handlePurchase
     * for a purchased item and at the end of every runOnResume check, whatever that check found.
     */
    public interface OnPurchaseUpdated {
        void update();
    }

    /**
     * Coming from the update listener, any purchased item sets the flag whatever its product id;
     * runOnResume only passes purchases that list "remove_ads". The flag is written and the
     * listener notified before acknowledgement is requested.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            SettingsHelper.setBoolean(this, "remove_ads", true);

            if (onPurchaseUpdated != null)
                onPurchaseUpdated.update();
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgement is requested only once per purchase. Play Billing reverses purchases
            // that are never acknowledged, so skipping this step would let the flag be cleared
            // later by runOnResume.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }
    }

    /**
     * Reconciles the stored flag with what Play currently reports as owned, so a refunded or
     * revoked purchase turns ads back on.
     */
    public void runOnResume() {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        billingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                new PurchaseHistoryResponseListener() {
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchasesHistoryList) {
                        // The current purchases are queried once the history response has arrived
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                 List<Purchase> list) {
                                // Acts as a found flag. For example, a list holding only a PENDING
                                // "remove_ads" purchase leaves it at 0, so the flag is cleared
                                // below.
                                int inAppExist = 0;
                                for (int i = 0; i < list.size(); i++) {
                                    Purchase purchase = list.get(i);
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        List<String> productList = purchase.getProducts();
                                        // A purchase can carry several product ids; handlePurchase
                                        // runs once for each entry equal to "remove_ads".
                                        for (int j = 0; j < productList.size(); j++) {
                                            if ("remove_ads".equals(productList.get(j))) {
                                                handlePurchase(purchase);
                                                inAppExist = 1;
                                            }
                                        }
                                    }
                                }

                                // Only this branch writes false; a true value set earlier by
                                // handlePurchase is kept when a match exists.
                                if (inAppExist == 0) {
                                    SettingsHelper.setBoolean(MyApplication.this, "remove_ads", false);
                                    Log.d("PURCHACES", "inAppExist NOT exist");
                                } else {
                                    Log.d("PURCHACES", "inAppExist exist");
                                }
                                if (onPurchaseUpdated != null)
                                    onPurchaseUpdated.update();
                            }
                        });
                    }
                });
    }

    /**
     * The guard makes repeated calls keep the first client instead of building and connecting
     * another one.
     */
    public void runOnCreate() {
        if (billingClient != null)
            return;

        // Pending purchases are allowed. They arrive in PENDING state, which handlePurchase skips,
        // and are handled once an update reports them as PURCHASED.
        billingClient = BillingClient.newBuilder(MyApplication.this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details load only after a successful setup. If setup fails or the
                // service disconnects, nothing here retries, so productDetailsInAppList stays null
                // and buyInApp does nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchacesInApp();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Application.onCreate runs once per process before any activity, so the billing connection
     * starts at launch.
     */
    public void onCreate() {
        super.onCreate();
        runOnCreate();
    }

    /**
     * Asks for the details of just the INAPP product "remove_ads"; the answer arrives
     * asynchronously in the callback below.
     */
    public void queryPurchacesInApp() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("remove_ads")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        productDetailsInAppList = productDetailsList;
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                        }
                    }
                }
        );
    }

    public void buyInApp(Activity activity) {
        // Returns silently until the details have loaded or when the query returned nothing.
        if (productDetailsInAppList == null || productDetailsInAppList.size() == 0)
            return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // Only the first entry is bought; since the query names one product, that entry is
        // "remove_ads" when Play knows that product.
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsInAppList.get(0))
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        for (int i = 0; i < productDetailsInAppList.size(); i++) {
            ProductDetails productDetails = productDetailsInAppList.get(i);
        }

        // The outcome of the flow is not returned here; it arrives at purchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, billingFlowParams);

    }
}
