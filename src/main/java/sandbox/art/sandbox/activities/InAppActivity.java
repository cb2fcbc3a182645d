package sandbox.art.sandbox.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.ResponseCodes;

import java.util.ArrayList;

import app.boards.AppServices;
import app.bootstrap.App;
import app.callbacks.ApiCallbackDispatcher;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ClickThrottle;
import app.callbacks.ThemedActivity;
import app.core.ResponseParser;
import app.events.MultiCallback;
import app.sandbox.boards.PurchaseVerifier;
import app.sandbox.client.SandboxClient;
import app.tasks.TaskDispatcher;
import app.ui.LocalizedTextResolver;

import billing.PlanCatalog;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * The purchase screen: the subscription plans of PlanCatalog with the store's prices, buying one,
 * and, when opened with "target_recovery", the restore of an earlier subscription. A purchase counts
 * only once the backend has verified it; then the screen ends with RESULT_OK, the purchase under
 * EXTRA_PURCHASE and the "target_board_id" / "target_sound_id" it was opened for. Billing goes
 * through Checkout: without a store nothing loads, nothing is bought, and the account stays unpaid.
 */
public class InAppActivity extends ThemedActivity {

    public static final int REQUEST_CODE = 702;
    public static final String EXTRA_PURCHASE = "PURCHASE_MODEL";
    /** The plan the main button buys. */
    public static final String DEFAULT_PRODUCT_ID = "art.sandbox.sub.week.test";

    /** Shared by the screens that open this one, so rapid taps open it once. */
    public static final ClickThrottle clickThrottle = new ClickThrottle();
    public static final PremiumStatus premiumStatus = new PremiumStatus();

    public Binding binding;
    public ActivityCheckout checkout;
    public Inventory.Product subsProduct;
    public final LocalizedTextResolver offerResolver = new LocalizedTextResolver();
    public ResponseParser popup;
    public UserEventModel.Purchase purchaseModel;
    public FirebaseAnalytics firebaseAnalytics;

    /** Opens the purchase screen for a board; the result comes back to the fragment. */
    public static void start(Fragment fragment, String boardId) {
        Intent intent = new Intent(fragment.getContext(), InAppActivity.class);
        intent.putExtra("target_board_id", boardId);
        fragment.startActivityForResult(prepareIntent(fragment.getContext(), intent), REQUEST_CODE);
        fragment.requireActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /** The same as start, under the name the board screens' buy buttons use. */
    public static void launch(Fragment fragment, String boardId) {
        start(fragment, boardId);
    }

    /** The intent for this screen, marked so that a second copy is not stacked on a showing one. */
    public static Intent prepareIntent(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** Shows why a purchase or restore did not go through; a null error means it was not verified. */
    public static void showError(InAppActivity activity, Throwable error) {
        activity.popup.dismissPopup();
        String message = error != null && error.getMessage() != null ? error.getMessage()
                : activity.getString(R.string.default_error_text);
        activity.showErrorMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Companion.showing = true;
        setContentView(R.layout.activity_in_app);
        binding = new Binding(this);
        popup = new ResponseParser(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        binding.closeButton.setOnClickListener(new ClickDispatcher(this, 2));
        binding.helpButton.setOnClickListener(new app.callbacks.ClickDispatcher(this, 0));
        binding.continueButton.setOnClickListener(new ClickDispatcher2(this, 0));

        checkout = Checkout.forActivity(this, App.instance.billing);
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseListener());
        // The plans' store details fill the week, month and year buttons (MultiCallback).
        Inventory.Request request = Inventory.Request.create().loadAllPurchases()
                .loadSkus(ProductTypes.SUBSCRIPTION, new ArrayList<String>(PlanCatalog.PRODUCT_PLANS.keySet()));
        checkout.loadInventory(request, new MultiCallback(this, 0));
        if (getIntent().getBooleanExtra("target_recovery", false)) {
            restore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Companion.showing = false;
        popup.dismissPopup();
        checkout.stop();
        super.onDestroy();
    }

    public void startPurchase() {
        startPurchase(DEFAULT_PRODUCT_ID);
    }

    /** Starts the store's purchase of a subscription; PurchaseListener hears how it ends. */
    public void startPurchase(String productId) {
        popup.showPopup(300);
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.SUBSCRIPTION, productId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /** Looks for a subscription bought before; TaskDispatcher sends it to the backend to verify. */
    public void restore() {
        popup.showPopup(300);
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases(), new TaskDispatcher(this, 0));
    }

    /** A purchase the store reports goes to the backend; ApiCallbackDispatcher hears the answer. */
    public final class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            purchaseModel = new UserEventModel.Purchase();
            purchaseModel.productId = purchase.sku;
            purchaseModel.purchaseToken = purchase.token;
            SandboxClient.getInstance(getApplicationContext())
                    .requestRestrictedApi(new PurchaseVerifier(purchase.sku, purchase.token, new ApiCallbackDispatcher(InAppActivity.this)));
        }

        @Override
        public void onError(int response, Exception error) {
            popup.dismissPopup();
            if (response != ResponseCodes.USER_CANCELED) {
                showError(InAppActivity.this, response == ResponseCodes.ITEM_ALREADY_OWNED
                        ? new Throwable(getString(R.string.in_app_progress_error_already_own)) : null);
            }
        }
    }

    /** Whether the saved account has an active subscription (set only by a verified purchase). */
    public static final class PremiumStatus {
        public boolean isActive() {
            Account account = AppServices.getAssetStore(App.getContext()).getSavedAccount();
            return account != null && account.isSubscriptionActive();
        }
    }

    public static final class Companion {
        public static boolean showing;

        /** True while a purchase screen exists, so that no second one is opened over it. */
        public static boolean isShowing() {
            return showing;
        }
    }

    /** The views of activity_in_app.xml. */
    public static final class Binding {
        public final Button weekButton;
        public final Button monthButton;
        public final Button yearButton;
        public final Button continueButton;
        public final Button helpButton;
        public final View closeButton;

        public Binding(InAppActivity activity) {
            weekButton = activity.findViewById(R.id.in_app_week);
            monthButton = activity.findViewById(R.id.in_app_month);
            yearButton = activity.findViewById(R.id.in_app_year);
            continueButton = activity.findViewById(R.id.in_app_continue);
            helpButton = activity.findViewById(R.id.in_app_help);
            closeButton = activity.findViewById(R.id.in_app_close);
        }
    }
}
