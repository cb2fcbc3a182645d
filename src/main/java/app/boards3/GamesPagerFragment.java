/*
 * Shows one HintFragment per board in a ViewPager that is built once the activity-scoped
 * MainViewModel first publishes a non-null boards map. That map's size sets the page count,
 * ARG_POSITION picks the opening page, and each page's board id is read from viewModel.hints by
 * index. Page changes flow back through PagerPageListener, which sets pagerVisible and posts to
 * viewModel.toggles. A preset held in pendingPreset is applied on the next resume, starting the
 * SoundEffectPlayer background, and onDestroy fades that background out if it was started. The
 * binding and slidable panel are dropped in onDestroyView and rebuilt for the next view.
 */
package app.boards3;

import app.ui.BaseFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.animation.fragments.HintFragment;
import app.boards.AppServices;
import app.boards.ColoringPresetsRepository;
import app.zalranix.SoundEffectPlayer;
import app.bootstrap.App;
import app.tasks.TaskDispatcher;
import app.databinding.FragmentGamePagerBinding;
import app.events.DispatchAdapter;
import app.handlers.PresetObserver;
import app.scroll.PagerScroller;
import app.viewmodel.MainViewModel;
import text.TextSizeUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.Map;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.views.GamesViewPager;

/**
 * Pages through the boards, showing one HintFragment per board.
 */
public class GamesPagerFragment extends BaseFragment {
    public static final int defaultIndex = 0;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    public FragmentGamePagerBinding binding;
    /**
     * Null until the first non-null boards map arrives; getCurrentGame returns null before that.
     */
    public BoardPagerAdapter pagerAdapter;
    /**
     * Preset waiting for the next onResume, which applies it once and clears it.
     */
    public ColoringPreset pendingPreset;
    public MainViewModel viewModel;
    /**
     * Assigned the shared SoundEffectPlayer instance during pager setup; applyPreset and onDestroy
     * check it for null because it is unset before then.
     */
    public SoundEffectPlayer coloringPresenter;
    /**
     * Set in onCreateView from the frame store; applyPreset calls it without a null check, so a
     * preset can only be applied after the view has been created.
     */
    public ColoringPresetsRepository subscription;

    /**
     * Null until createSlidablePanel builds it, and reset in onDestroyView so the next view gets
     * its own panel.
     */
    public SlidrInterface slidablePanel;
    /**
     * False when the last page is selected and true on any other page, as set by
     * PagerPageListener.
     */
    public boolean pagerVisible = true;
    /**
     * True from onPause until the next onResume.
     */
    public boolean paused;
    /**
     * When false, an exit transition is replaced by an instant one in onCreateAnimation.
     */
    public boolean animateEnabled = true;
    public Disposable userEventSender;

    /**
     * Page adapter whose count is set from outside and whose live pages are tracked by position:
     * instantiateItem adds them to fragments and destroyItem removes them.
     */
    public final class BoardPagerAdapter extends FragmentStatePagerAdapter {
        public SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Stays 0 until pager setup copies in the size of the boards map.
         */
        public int count = 0;

        public BoardPagerAdapter() {
            // The child fragment manager nests the page fragments inside this fragment.
            super(getChildFragmentManager());
        }

        /**
         * Removes the page at position; its state is kept by the base adapter for re-creation.
         */
        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Builds a HintFragment for the board id at that index. Ids and boards are read from
         * viewModel at call time, so position must lie within the id list.
         */
        @NonNull
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            {
                String boardId = viewModel.hints.getValue().getBoarIds().get(position);
                // PUT_PIXEL_MODE is true only when the board is found, is paid, and an account
                // exists without an active subscription; for example a paid board with a null
                // account, or a null boards map, gives false.
                boolean useServer = false;
                Map<String, Board> dataItems = viewModel.boards.getValue();
                if (dataItems != null) {
                    Board board = dataItems.get(boardId);
                    Account account = viewModel.account.getValue();
                    if (board != null && board.isPaid() && account != null && !account.isSubscriptionActive()) {
                        useServer = true;
                    }
                }

                fragment = new HintFragment();
                Bundle args = new Bundle();
                args.putString("BOARD_ID", boardId);
                args.putSerializable("USER_EVENT_CHANNEL_TYPE", ChannelType.HINT);
                args.putBoolean("PUT_PIXEL_MODE", useServer);
                fragment.setArguments(args);
            }
            return fragment;
        }

        /**
         * Returns the cached page for position or builds it through getItem.
         */
        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The base adapter returns an existing or newly built fragment; caching it by position
            // lets getCurrentGame find the visible page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public final int getCount() {
            return count;
        }
    }

    /**
     * Does nothing for null. Otherwise the sound icon is set to enabled when the view model
     * exists, the preset is loaded and the background started when the player is set, and sound is
     * always enabled in the frame store last.
     */
    public final void applyPreset(ColoringPreset preset) {
        if (preset == null) {
            return;
        }

        // Re-enable the sound icon once a preset is applied.
        MainViewModel viewModel_ = viewModel;
        if (viewModel_ != null) {
            viewModel_.postSoundIconState(SoundIconState.ENABLED);
        }

        if (coloringPresenter != null) {
            coloringPresenter.loadPreset(preset);
            coloringPresenter.startBackground();
        }
        subscription.setSoundEnabled(true);
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Enter transitions, and exits while animateEnabled is true, keep the default animation;
        // only an exit with animateEnabled false is replaced.
        if (animateEnabled || enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        // A zero-length animation ends at once, and the pager is made fully transparent so it does
        // not show during that exit.
        Animation animation = new InstantAnimation();
        animation.setDuration(0);

        // Hide the pager immediately.
        binding.pager.setAlpha(0);

        return animation;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The binding is built by hand: missingId tracks the first required id not yet found, so
        // the exception names it; for example, if content_container is present but pager is not,
        // the message names pager.
        View view = inflater.inflate(R.layout.fragment_game_pager, container, false);
        int missingId = R.id.content_container;
        View viewById = TextSizeUtils.findChildViewById(view, R.id.content_container);
        if (viewById != null) {
            // The layout root is cast to FrameLayout, so the root of fragment_game_pager must be
            // one.
            FrameLayout parent = (FrameLayout) view;
            missingId = R.id.pager;
            GamesViewPager pager = (GamesViewPager) TextSizeUtils.findChildViewById(view, R.id.pager);
            if (pager != null) {
                binding = new FragmentGamePagerBinding(parent, pager);
                subscription = AppServices.getFrameStore(App.getContext());
                return binding.rootView;
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        // Only a started player is faded out, and it is marked stopped first.
        if (coloringPresenter != null && coloringPresenter.started) {
            coloringPresenter.started = false;
            coloringPresenter.fadeOutBackground();
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both fields point into the old view; clearing the panel lets the next onResume build a
        // new one for the new view.
        binding = null;
        slidablePanel = null;
    }

    @Override
    public final void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        // The panel is built once per view and needs the view to exist. The pending preset is cleared after
        // it is applied, so the next resume does not apply it again.
        createSlidablePanel();
        // Apply the pending preset, if any.
        if (pendingPreset != null) {
            applyPreset(pendingPreset);
            pendingPreset = null;
        }
    }

    /**
     * Wraps the content container in a slidable panel.
     */
    private void createSlidablePanel() {
        // The panel is built only while slidablePanel is null, and getView() must be non-null, so
        // this runs after the view exists; it slides from the top with a 0.3 distance threshold
        // and an empty listener.
        if (slidablePanel == null) {
            SlidrConfig config = new SlidrConfig.Builder()
                    .position(SlidrPosition.TOP)
                    .listener(new SlidrListenerAdapter() {
                    })
                    .distanceThreshold(.3f)
                    .build();

            View contentFragmentContainer = getView().findViewById(R.id.content_container);
            slidablePanel = Slidr.replace(contentFragmentContainer, config);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to the activity, so this model is shared with other fragments of
        // the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        Observer<Map<String, Board>> loadListener = new Observer<Map<String, Board>>() {
            @Override
            public final void onChanged(final Map<String, Board> dataItems) {
                // Null values are skipped; the first non-null map runs the setup and the observer
                // removes itself, so the setup runs once per view and later map changes do not
                // alter the page count.
                if (dataItems != null) {
                    viewModel.boards.removeObserver(this);

                    GamesPagerFragment this_ = GamesPagerFragment.this;

                    this_.pagerAdapter = this_.new BoardPagerAdapter();
                    this_.pagerAdapter.count = dataItems.size();
                    // The true argument reverses the drawing order of the pages while the
                    // transformer is applied.
                    this_.binding.pager.setPageTransformer(true, new SlideOutPageTransformer());
                    this_.binding.pager.setAdapter(this_.pagerAdapter);

                    // The listener keeps this map and uses its size to tell whether the last page
                    // is selected.
                    PagerPageListener pagerListener = new PagerPageListener(GamesPagerFragment.this, dataItems);
                    ViewPager listenerPager = this_.binding.pager;
                    listenerPager.addOnPageChangeListener(pagerListener);

                    ViewPager pager = this_.binding.pager;
                    // Bundle.getInt returns 0 when ARG_POSITION is absent, and setCurrentItem with
                    // false jumps to the page without a smooth scroll.
                    int position = this_.getArguments().getInt("ARG_POSITION");
                    pager.setCurrentItem(position, false);

                    // Replaces the pager's scroller with one that uses a linear interpolator, set
                    // by reflection. If field mScroller is missing or cannot be set, the error is ignored
                    // and the default scroller stays.
                    try {
                        Field declaredField = ViewPager.class.getDeclaredField("mScroller");
                        declaredField.setAccessible(true);
                        PagerScroller scroller = new PagerScroller(this_.binding.pager.getContext(), new LinearInterpolator());
                        declaredField.set(this_.binding.pager, scroller);
                    } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
                    }

                    // These observers are tied to the view lifecycle, so they stop when the view
                    // is destroyed.
                    this_.viewModel.booleanState.observe(this_.getViewLifecycleOwner(), new DispatchAdapter(this_, 6));
                    this_.viewModel.messageEvent.observe(this_.getViewLifecycleOwner(), new TaskDispatcher(this_, 8));

                    Context context = App.getContext();
                    // The account is read from JSON stored in the private Account preferences, and
                    // only fields marked with @Expose are read; getItem later reads
                    // viewModel.account to pick the page mode.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
                    this_.viewModel.account.setValue(gson.fromJson(sharedPreferences.getString("json", ""),
                            Account.class));

                    this_.coloringPresenter = SoundEffectPlayer.InstanceHolder.INSTANCE;

                    // The preset observer is registered last, after coloringPresenter has been
                    // assigned.
                    this_.viewModel.preset.observe(this_.getViewLifecycleOwner(), new PresetObserver(this_, 7));
                }
            }
        };
        viewModel.boards.observe(getViewLifecycleOwner(), loadListener);
    }

    /**
     * Returns null before the adapter exists, or when no page is cached at the current position or
     * that page is not a HintFragment.
     */
    public final HintFragment getCurrentGame() {
        if (pagerAdapter == null) {
            return null;
        }
        int position = binding.pager.getCurrentItem();
        Fragment fragment = pagerAdapter.fragments.get(position);
        if (fragment instanceof HintFragment) {
            return (HintFragment) fragment;
        }

        return null;
    }
}
