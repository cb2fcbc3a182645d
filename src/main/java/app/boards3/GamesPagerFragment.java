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
import androidx.lifecycle.Lifecycle;

import app.animation.fragments.HintFragment;
import app.boards.AppServices;
import app.boards.ColoringPresetsRepository;
import app.zalranix.SoundEffectPlayer;
import app.bootstrap.App;
import app.callbacks.TaskDispatcher;
import app.databinding.FragmentGamePagerBinding;
import app.disposable.Disposable;
import app.events.DispatchAdapter;
import app.handlers.PresetObserver;
import app.scroll.PagerScroller;
import app.slider.SliderConfig;
import app.slider.SliderInterface;
import app.slider.SliderListener;
import app.slider.listeners.ContentSlideListener;
import app.slider.panel.SliderPanel;
import app.viewmodel.MainViewModel;
import text.TextSizeUtils;
import app.viewpager.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.model.SlidrPosition;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
    public FragmentGamePagerBinding binding;
    public BoardPagerAdapter pagerAdapter;
    public ColoringPreset pendingPreset;
    public MainViewModel viewModel;
    public SoundEffectPlayer coloringPresenter;
    public ColoringPresetsRepository subscription;

    public SliderInterface slidablePanel;
    /**
     * False while the last page is selected. PagerPageListener sets it on every page change.
     */
    public boolean pagerVisible = true;
    public boolean paused;
    public boolean animateEnabled = true;
    public Disposable userEventSender;

    /**
     * Creates one HintFragment per board id. The live pages are kept in fragments, keyed by
     * position, so getCurrentGame can find them.
     */
    public final class BoardPagerAdapter extends androidx.fragment.app.h0_2 {
        public SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Page count. It is set to the board map size once boards have loaded.
         */
        public int count = 0;

        public BoardPagerAdapter() {
            super(getChildFragmentManager());
        }

        /**
         * Removes the page at position. Its state is kept for later re-creation only if the
         * fragment is added and past its initial state; otherwise null is stored. Throws if the
         * fragment is added but this manager does not hold it.
         */
        @Override
        public final void a(int position, @NonNull Object object) {
            fragments.remove(position);
            Fragment fragment = (Fragment) object;
            if (c == null) {
                c = new androidx.fragment.app.a_2(a);
            }
            // Pads with nulls so that the set at position below stays in range.
            while (d.size() <= position) {
                d.add(null);
            }
            ArrayList<Fragment.l_2> savedStates = d;
            Fragment.l_2 savedState;
            if (fragment.isAdded()) {
                androidx.fragment.app.z_2 manager = a;
                androidx.fragment.app.g0_2 stateManager = manager.c.g(fragment.mWho);
                if (stateManager == null || !stateManager.c.equals(fragment)) {
                    manager.a0(new IllegalStateException(androidx.fragment.app.n_2.d("Fragment ", fragment,
                            " is not currently in the FragmentManager")));
                    throw null;
                }
                if (stateManager.c.mState > -1) {
                    Bundle bundle = stateManager.o();
                    if (bundle != null) {
                        savedState = new Fragment.l_2(bundle);
                    } else {
                        savedState = null;
                    }
                } else {
                    savedState = null;
                }
            } else {
                savedState = null;
            }
            savedStates.set(position, savedState);
            e.set(position, null);
            c.l(fragment);
            if (fragment.equals(f)) {
                f = null;
            }
        }

        /**
         * Returns the cached page for position, or builds a HintFragment for the board id at that
         * index. Ids and boards are read from viewModel at call time, so position must lie within
         * the id list.
         */
        @NonNull
        @Override
        public final Fragment d(@NonNull ViewGroup container, int position) {
            Fragment fragment;

            if (e.size() <= position || (fragment = e.get(position)) == null) {
                if (c == null) {
                    c = new androidx.fragment.app.a_2(a);
                }

                String boardId = viewModel.hints.d().getBoarIds().get(position);
                boolean useServer = false;
                Map<String, Board> dataItems = viewModel.boards.d();
                if (dataItems != null) {
                    Board board = dataItems.get(boardId);
                    Account account = viewModel.account.d();
                    // PUT_PIXEL_MODE is true only for a paid board whose account is known and has
                    // no active subscription. A missing map, board or account leaves it false.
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

                // Restore the Fragment's instance state if it's avaialable
                if (d.size() > position) {
                    Fragment.l_2 savedState = d.get(position);
                    if (savedState != null) {
                        fragment.setInitialSavedState(savedState);
                    }
                }

                // Make room in mFragments for the new Fragment.
                while (e.size() <= position) {
                    e.add(null);
                }
                fragment.setMenuVisibility(false);
                if (b == 0) {
                    fragment.setUserVisibleHint(false);
                }

                e.set(position, fragment);
                c.d(container.getId(), fragment, null, 1);
                if (b == 1) {
                    c.m(fragment, Lifecycle.State.STARTED);
                }
            }

            // Every returned page, cached or new, is recorded here for getCurrentGame.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public final int c() {
            return count;
        }
    }

    /**
     * A null preset is ignored. The sound player is optional, but the frame store always gets
     * sound enabled, so onCreateView must have set subscription first.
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
        // Only a non-animated exit is replaced. The pager is hidden and a zero-length animation is
        // returned, so the fragment leaves at once.
        if (animateEnabled || enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        Animation animation = new InstantAnimation();
        animation.setDuration(0);

        // Hide the pager immediately.
        binding.pager.setAlpha(0);

        return animation;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both content_container and pager must be in the layout. The exception names the first
        // one that is missing.
        View view = inflater.inflate(R.layout.fragment_game_pager, container, false);
        int missingId = R.id.content_container;
        View viewById = TextSizeUtils.findChildViewById(view, R.id.content_container);
        if (viewById != null) {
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
        // Background sound is stopped only when it is playing. playing is cleared first.
        if (coloringPresenter != null && coloringPresenter.playing) {
            coloringPresenter.playing = false;
            coloringPresenter.stopBackground();
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The views are gone at this point. binding stays null until the next onCreateView.
        binding = null;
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
        // The panel is built once and needs the view to exist. The pending preset is cleared after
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
        if (slidablePanel == null) {
            SliderConfig config = new SliderConfig();
            config.position = SlidrPosition.TOP;
            config.listener = new SliderListener() {
            };
            config.threshold = .3f;;

            // The container is detached, wrapped in the panel, and the panel is put back at index
            // 0 with the container's old layout params, so it takes the container's place. After
            // this, the content view has the id slidable_content.
            View contentFragmentContainer = getView().findViewById(R.id.content_container);
            ViewGroup parent = (ViewGroup) contentFragmentContainer.getParent();
            ViewGroup.LayoutParams params = contentFragmentContainer.getLayoutParams();
            parent.removeView(contentFragmentContainer);
            SliderPanel panel = new SliderPanel(contentFragmentContainer.getContext(), contentFragmentContainer, config);
            panel.setId(R.id.slidable_panel);
            contentFragmentContainer.setId(R.id.slidable_content);
            panel.addView(contentFragmentContainer);
            parent.addView(panel, 0, params);

            panel.setOnPanelSlideListener(new ContentSlideListener(contentFragmentContainer, config));
            slidablePanel = panel.getDefaultInterface();
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = androidx.lifecycle.c0_2.a(getActivity()).a(MainViewModel.class);

        // Waits for the first non-null board map, then removes itself and sets up the pager once.
        // Null maps are skipped.
        androidx.lifecycle.s_2<Map<String, Board>> loadListener = new androidx.lifecycle.s_2<Map<String, Board>>() {
            @Override
            public final void h(final Map<String, Board> dataItems) {
                if (dataItems != null) {
                    viewModel.boards.j(this);

                    GamesPagerFragment this_ = GamesPagerFragment.this;

                    this_.pagerAdapter = this_.new BoardPagerAdapter();
                    this_.pagerAdapter.count = dataItems.size();
                    this_.binding.pager.setPageTransformer(new SlideOutPageTransformer());
                    this_.binding.pager.setAdapter(this_.pagerAdapter);

                    PagerPageListener pagerListener = new PagerPageListener(GamesPagerFragment.this, dataItems);
                    ViewPager listenerPager = this_.binding.pager;
                    if (listenerPager.onPageChangeListeners == null) {
                        listenerPager.onPageChangeListeners = new ArrayList<>();
                    }
                    listenerPager.onPageChangeListeners.add(pagerListener);

                    ViewPager pager = this_.binding.pager;
                    // ARG_POSITION is 0 when the argument is absent.
                    int position = this_.getArguments().getInt("ARG_POSITION");
                    pager.firstLayout = false;
                    pager.setCurrentItemInternal(position, 0, false, false);

                    // Replaces the pager's scroller with one that uses a linear interpolator, set
                    // by reflection. If field k is missing or cannot be set, the error is ignored
                    // and the default scroller stays.
                    try {
                        Field declaredField = ViewPager.class.getDeclaredField("k");
                        declaredField.setAccessible(true);
                        PagerScroller scroller = new PagerScroller(this_.binding.pager.getContext(), new LinearInterpolator());
                        declaredField.set(this_.binding.pager, scroller);
                    } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
                    }

                    this_.viewModel.booleanState.e(GamesPagerFragment.this, new DispatchAdapter(this_, 6));
                    this_.viewModel.messageEvent.e(GamesPagerFragment.this, new TaskDispatcher(this_, 8));

                    Context context = App.getContext();
                    // Only @Expose fields of the stored account JSON are read.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
                    this_.viewModel.account.k(gson.fromJson(sharedPreferences.getString("json", ""),
                            Account.class));

                    this_.coloringPresenter = SoundEffectPlayer.InstanceHolder.INSTANCE;

                    this_.viewModel.preset.e(GamesPagerFragment.this, new PresetObserver(this_, 7));
                }
            }
        };
        viewModel.boards.e(getViewLifecycleOwner(), loadListener);
    }

    /**
     * Returns null before boards load, or when the current page has no live HintFragment.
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
