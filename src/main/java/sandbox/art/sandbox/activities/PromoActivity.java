package sandbox.art.sandbox.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.PromoAnimationAdapter;
import app.billing.BillingRepository;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.bootstrap.App;
import app.callbacks.ActionConsumer;
import app.callbacks.ClickDispatcher3;
import app.callbacks.ClickDispatcher4;
import app.callbacks.NavigationClickListener2;
import app.callbacks.PurchaseCallback;
import app.callbacks.SubscriptionCallback;
import app.callbacks.ThemedActivity;
import app.core.CallbackDispatcher;
import app.core.ResponseParser;
import app.ui.LocalizedTextResolver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;

/**
 * The screen of a subscription campaign: its pictures and its two offer tiers, each bought at the
 * replacement product's price. A purchase counts only once the backend has verified it. Billing goes
 * through Checkout: without a store no tier gets a price, nothing is bought and nothing is restored.
 */
public class PromoActivity extends ThemedActivity {

    public static final String EXTRA_CAMPAIGN = "promo_campaign";

    public Binding binding;
    public SubsCampaign promo;
    public final LocalizedTextResolver localizer = new LocalizedTextResolver();
    public ResponseParser popup;
    public ActivityCheckout checkout;
    public BillingRepository billingRepository;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** Set while a purchase runs, so a second tap starts no second one. */
    public boolean purchasing;

    public static void start(Activity activity, SubsCampaign campaign) {
        Intent intent = new Intent(activity, PromoActivity.class);
        intent.putExtra(EXTRA_CAMPAIGN, new Gson().toJson(campaign));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /** Shows why a purchase did not go through; a null error gives the general message. */
    public static void handlePurchaseResult(PromoActivity activity, Throwable error) {
        activity.popup.dismissPopup();
        activity.purchasing = false;
        String message = error != null && error.getMessage() != null ? error.getMessage()
                : activity.getString(R.string.default_error_text);
        activity.showErrorMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        binding = new Binding(this);
        popup = new ResponseParser(this);
        promo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CAMPAIGN), SubsCampaign.class);
        if (promo == null) {
            finish();
            return;
        }
        binding.closeButton.setOnClickListener(new ClickDispatcher4(this, 1));
        binding.helpButton.setOnClickListener(new NavigationClickListener2(this, 2));
        binding.restoreButton.setOnClickListener(new ClickDispatcher3(this, 2));
        binding.galleries.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.galleries.setAdapter(new PromoAnimationAdapter(new ArrayList(promo.getGalleries())));

        checkout = Checkout.forActivity(this, App.instance.billing);
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseCallback(this));
        billingRepository = new BillingRepository(checkout);
        // The tiers' prices come from the store; CallbackDispatcher (kind 3) puts them on the buttons.
        SubsCampaign.Offer offer = promo.offer;
        if (offer != null && offer.tier_1 != null && offer.tier_2 != null) {
            disposables.add(billingRepository.loadProducts(Arrays.asList(
                            offer.tier_1.bundleReplacement.original, offer.tier_1.bundleReplacement.replacement,
                            offer.tier_2.bundleReplacement.original, offer.tier_2.bundleReplacement.replacement))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CallbackDispatcher(this, 3), error -> handlePurchaseResult(this, error)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        popup.dismissPopup();
        if (checkout != null) {
            checkout.stop();
        }
        super.onDestroy();
    }

    /** Starts the store's purchase of a tier's product; PurchaseCallback hears how it ends. */
    public void purchase(String productId) {
        if (purchasing) {
            return;
        }
        purchasing = true;
        popup.showPopup(300);
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.SUBSCRIPTION, productId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Restores a subscription bought before: the store's subscription purchases go to
     * app.dispatch.CallbackDispatcher (kind 1), which has the backend verify the first one.
     */
    public void onPromoClick() {
        disposables.add(billingRepository.loadProducts(new ArrayList<>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new ActionConsumer(this, 3))
                .subscribe(new app.dispatch.CallbackDispatcher(this, 1), error -> handlePurchaseResult(this, (Throwable) error)));
    }

    /** The backend verified the purchase: the account is fetched again with it, and the screen ends. */
    public void completePurchase() {
        popup.dismissPopup();
        purchasing = false;
        AccountRepository accountRepository = AppServices.getAssetStore(getApplicationContext());
        accountRepository.requestAccount(new SubscriptionCallback(accountRepository));
        setResult(RESULT_OK);
        finish();
    }

    /** The views of activity_promo.xml. */
    public static final class Binding {
        public final RecyclerView galleries;
        public final Button tier1Button;
        public final TextView tier1Helper;
        public final Button tier2Button;
        public final TextView tier2Helper;
        public final Button restoreButton;
        public final Button helpButton;
        public final View closeButton;

        public Binding(PromoActivity activity) {
            galleries = activity.findViewById(R.id.promo_galleries);
            tier1Button = activity.findViewById(R.id.promo_tier1_button);
            tier1Helper = activity.findViewById(R.id.promo_tier1_helper);
            tier2Button = activity.findViewById(R.id.promo_tier2_button);
            tier2Helper = activity.findViewById(R.id.promo_tier2_helper);
            restoreButton = activity.findViewById(R.id.promo_restore);
            helpButton = activity.findViewById(R.id.promo_help);
            closeButton = activity.findViewById(R.id.promo_close);
        }
    }
}
