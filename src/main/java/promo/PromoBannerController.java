/*
 * Drives a promotional subscription banner. load() builds an Rx chain that fetches device state
 * and the account, continues only for accounts without an active subscription and checks a stored
 * time against a fifteen-minute window. The chain then refreshes device state, picks a usable
 * campaign and hands it to PromoViewInflater on the main thread. The inflater creates panelHolder
 * and posts showPanel(), which wires touch and layout listeners and loads the campaign animation
 * through Fresco; PromoImageListener starts playback unless paused is set. release() disposes the
 * subscriptions and drops the binding, after which load() can run again.
 */
package promo;

import app.timer.CountdownTimer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.tasks.TaskCallback;

import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.DeviceStateRepository;
import app.callbacks.ClickDispatcher2;
import app.callbacks.SubscriptionHandler;
import app.sandbox.client.SandboxClient;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import databinding.PromoSubscriptionBinding;

import app.dispatch.CallbackDispatcher;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;
import io.reactivex.internal.operators.maybe.MaybeFilter;
import io.reactivex.internal.operators.maybe.MaybeFilterSingle;
import io.reactivex.internal.operators.maybe.MaybeFlatten;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import mappers.IndexedFunction;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;
import sandbox.art.sandbox.views.DraggingPanel;

import screens.PromoPresenter;
import screens.PromoState;

import compat.ColorUtils;

public final class PromoBannerController
{
    public final RelativeLayout container;
    public final View anchorView;
    public final Context context;
    public final PromoPresenter presenter;
    public final LayoutInflater inflater;
    /**
     * Checked by PromoImageListener when the animation is ready; while it is true, the animation
     * is left stopped.
     */
    public boolean paused;

    /**
     * Non-null once PromoViewInflater has inflated the panel. load() returns early while it is
     * set, and showPanel() does nothing after release() clears it.
     */
    public PromoSubscriptionBinding panelHolder;

    public PromoCallback listener;
    public PromoState state;
    /**
     * Set by PromoViewInflater before showPanel() runs, which reads its galleries.
     */
    public SubsCampaign campaign;
    public Disposable disposable;
    /**
     * Subscription of the load() chain. It is kept so that a second load() is ignored while this
     * one is live, and so that release() can dispose it.
     */
    public MaybeCallbackObserver loadObserver;
    public ConsumerSingleObserver campaignObserver;
    public CountdownTimer countdown;


    public PromoBannerController(Context context, PromoPresenter presenter,
                                 LayoutInflater inflater, RelativeLayout container, FrameLayout anchorView)
    {
        this.context = context;
        this.presenter = presenter;
        this.inflater = inflater;
        this.container = container;
        this.anchorView = anchorView;
    }

    public final void release()
    {
        if (panelHolder != null)
        {
            // Detaching the Fresco controller drops the animation view's controller before the
            // binding is cleared.
            panelHolder.innerLayout.promoAnimation.setController(null);
        }

        if (disposable != null)
        {
            disposable.dispose();
            disposable = null;
        }
        if (loadObserver != null)
        {
            DisposableHelper.dispose(loadObserver);
            loadObserver = null;
        }
        if (campaignObserver != null)
        {
            DisposableHelper.dispose(campaignObserver);
            campaignObserver = null;
        }
        listener = null;
        panelHolder = null;
    }

    public final Animatable getAnimatable()
    {
        // Returns the animatable only when a binding, a controller and a loaded animatable all
        // exist; otherwise it returns null.
        if (panelHolder != null && panelHolder.innerLayout.promoAnimation.getController() != null
                && ((AbstractDraweeController) panelHolder.innerLayout.promoAnimation.getController()).getAnimatable() != null)
        {
            return ((AbstractDraweeController) panelHolder.innerLayout.promoAnimation.getController()).getAnimatable();
        }
        return null;
    }

    public interface PromoCallback
    {

    }

    /**
     * Sets up the panel that PromoViewInflater has just inserted: a tap opens the promo through the
     * listener, the dragged content keeps its place through relayouts, and the campaign's first
     * animation loads (PromoImageListener starts it).
     */
    public final void showPanel()
    {
        // release() may have run before this posted call.
        if (panelHolder == null) return;

        // The panel callback and listeners are wired here, after PromoViewInflater has added the
        // panel to the container.
        DraggingPanel panel = panelHolder.panelRootLayout;
        panel.callback = new PanelListener(this);
        panel.contentView.addOnLayoutChangeListener(new PanelLayoutListener(this));
        panel.contentView.setOnClickListener(new ClickDispatcher2(panel, 9));
        panelHolder.innerLayout.promoTitle.setText(R.string.promo_banner_title);
        // Only the first gallery's animation is loaded; with no galleries, no controller is set on
        // the animation view.
        if (!campaign.getGalleries().isEmpty())
        {
            // Auto-play is off, so playback starts only through PromoImageListener, once the image
            // is set and validated.
            panelHolder.innerLayout.promoAnimation.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(campaign.getGalleries().get(0).animationUrl)
                    .setAutoPlayAnimations(false)
                    .setControllerListener(new PromoImageListener(this))
                    .build());
        }
    }

    public final void load()
    {
        // Nothing loads while a panel already exists or when ColorUtils.isAvailable reports false
        // for this context.
        if (panelHolder != null || !ColorUtils.isAvailable(context)) return;

        // An earlier chain that is still live is not duplicated; a disposed one allows a new
        // chain.
        if (loadObserver != null && !loadObserver.isDisposed()) return;

        AccountRepository accountRepository = AppServices.getAssetStore(context);
        DeviceStateRepository repository = AppServices.getCacheStore(context);

        SingleCreate deviceStateSingle = SandboxClient.getInstance(context)
                .createDeviceSingle();
        // Flat-maps the device state to a Single whose Account the next filter checks.
        SingleFlatMap accountSingle = new SingleFlatMap<>(deviceStateSingle, new SubscriptionHandler(accountRepository));

        MaybeFilterSingle accountMaybe =
                new MaybeFilterSingle<>(accountSingle, new DeleteCollectionOperator("PROMO_BANNER"));

        MaybeFlatten timeMaybe = new MaybeFlatten<>(accountMaybe, new IndexedFunction(5));
        // The value produced by the previous step is cast to Long here. Only timestamps older than
        // 900000 ms, or lying in the future, continue.
        MaybeFilter expiredMaybe = new MaybeFilter<>(timeMaybe, new CachedFileFetcher("PROMO_BANNER", 0));
        // Device state is reused from the repository when it was fetched within the last ten
        // minutes; otherwise it is emitted after a sync.
        MaybeFlatten deviceStateMaybe = new MaybeFlatten<>(expiredMaybe, new TitleImageSaver(repository, 0));
        // Yields the repository's campaign, or completes empty when the repository has none.
        MaybeFlatten campaignMaybe = new MaybeFlatten<>(deviceStateMaybe, new CampaignLoader(0, repository, "PROMO_BANNER"));

        // The work above runs on the io scheduler, and results arrive on the main thread, where
        // the inflater touches views.
        Maybe listenerF =
                new MaybeFilter<>(campaignMaybe, new LargeFileFetcher("PROMO_BANNER"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        // Success goes to PromoViewInflater, errors to CallbackDispatcher and empty completion to
        // TaskCallback, following MaybeCallbackObserver's argument order.
        MaybeCallbackObserver observer = new MaybeCallbackObserver<>(new PromoViewInflater(this),
                new CallbackDispatcher("PROMO_BANNER", 4), new TaskCallback("PROMO_BANNER", 2));
        listenerF.subscribe(observer);
        // The observer is stored after subscribe, so release() can dispose a chain that is still
        // in flight.
        loadObserver = observer;
    }
}
