/*
 * Builds the main screen in onCreate: the three-page pager, opened on the feed unless state is
 * being restored, the toolbar with its import menu and settings button, the search box, the promo
 * banner, and then either the logo intro or, on a restore, its immediate end. Each change of
 * search text either asks the backend for suggestions or, when the text is empty, clears them and
 * hides the results, while a submitted query shows SearchFragment over the pages. A granted
 * permission request with code 300 starts a photo pick whose result opens ImageEditorActivity, and
 * a settings result pushes the stored view mode to each built page and to the search results. The
 * handler, the promo banner and the intro animator are released in onDestroy.
 */
package sandbox.art.sandbox.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import promo.PromoBannerController;
import screens.PromoPresenter;

import app.adapters.SuggestionCursorAdapter;
import app.animation.fragments.BaseGameFragment;
import app.boards.AppServices;
import app.boards.SuggestionCallback;
import app.boards3.BoardListFragment2;
import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;
import app.boards3.ColoredBoardsFragment;
import app.boards3.GamesPagerFragment;
import app.boards3.SearchFragment;
import app.bootstrap.TrackerHolder;
import app.callbacks.Api401Consumer;
import app.callbacks.GameNavigationActivity;
import app.callbacks.MainMenuItemListener;
import app.callbacks.MainScreenAnimationEndListener;
import app.callbacks.MainScreenAnimatorListener;
import app.callbacks.MainScreenBranchHandler;
import app.callbacks.MainScreenClickListener;
import app.callbacks.MainScreenListener;
import app.callbacks.MainScreenRunnable;
import app.callbacks.NavigationClickListener;
import app.callbacks.SearchFocusListener;
import app.dispatch.CallbackDispatcher;
import app.events.AuthEvent;
import app.listener.ActionListener;
import app.listener.LifecycleListener;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.SuggestionsRepository;

/**
 * The main screen: a toolbar with the search box and menu, three pages of boards with their tabs,
 * the search results, and the containers where the game and record screens open.
 */
public class MainScreenActivity extends GameNavigationActivity implements ActionListener, LifecycleListener, PromoPresenter,
        BoardListFragment2.ScrollListener {

    /** Request code of the photo pick that leads to the image editor. */
    public static final int REQUEST_CODE = 706;
    /** Request code of the settings, which answer RESULT_OK once the view mode changed. */
    public static final int REQUEST_CODE_SETTINGS = 707;
    /** Number of main screens created in this process. */
    public static int screenId;

    /**
     * Main-thread handler; onDestroy removes every callback and message posted on it, so none of
     * them runs after the screen is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed to each SuggestionCallback that loadSuggestions sends, so one repository serves every
     * query for the life of the screen.
     */
    public final SuggestionsRepository suggestionsRepository = new SuggestionsRepository();
    public Binding binding;
    /**
     * Kept so that onActivityResult can reach the pages the pager has already built.
     */
    public ScreenPagerAdapter pagerAdapter;
    public TabLayout navigationBar;
    public SearchView searchView;
    public EditText searchField;
    public View searchOverlay;
    /**
     * The SearchFragment held in R.id.search_results; setUpSearch takes it back from the fragment
     * manager after a recreation instead of adding a second copy.
     */
    public SearchFragment boardsFragment;
    public PromoBannerController promoBanner;
    /**
     * Maps the "term" column onto each row's text1; showSearchHistory drops its cursor, and a
     * suggestion click reads the term from it by position.
     */
    public SuggestionCursorAdapter suggestionsAdapter;
    /**
     * The last text onQueryTextChange received, untrimmed, unlike getSearchQuery, which trims the
     * box's current query.
     */
    public String suggestionKey;
    /**
     * Stays null until playIntro runs, which is why onDestroy checks it before touching it.
     */
    public ValueAnimator introAnimator;
    /**
     * Set by the first call of finishIntroAnimation; any later call sees it and returns at once.
     */
    public boolean introFinished;
    /**
     * Set by the first 401 AuthEvent, after which further 401s are ignored while it stays set.
     */
    public boolean recoveryOffered;
    public int repeatCount;
    public int tickCount;

    /** The views of activity_main that the screen and its listeners use. */
    public static final class Binding {
        public final View root;
        public final View contentContainer;
        public final ViewPager viewPager;
        public final View animationView;
        public final View badgeIcon;
        public final BadgePanel badgePanel;
        public final LoadingLayout loadingLayout;
        public final RelativeLayout promoContainer;
        public final FrameLayout promoAnchor;
        public final View searchResults;

        public Binding(Activity activity) {
            root = activity.findViewById(R.id.main_root);
            contentContainer = activity.findViewById(R.id.content_container);
            viewPager = activity.findViewById(R.id.view_pager);
            animationView = activity.findViewById(R.id.intro_animation);
            badgeIcon = activity.findViewById(R.id.badge_icon);
            // The badge panel and loading layout are wrapped in small holders, so badge_label is
            // found inside badge_panel rather than in the whole window.
            badgePanel = new BadgePanel(activity.findViewById(R.id.badge_panel));
            loadingLayout = new LoadingLayout(activity.findViewById(R.id.loading_layout));
            promoContainer = activity.findViewById(R.id.promo_container);
            promoAnchor = activity.findViewById(R.id.promo_anchor);
            searchResults = activity.findViewById(R.id.search_results);
        }
    }

    /**
     * Holds the badge container view and the label looked up inside it.
     */
    public static final class BadgePanel {
        public final View badgeContainer;
        public final View badgeLabel;

        public BadgePanel(View container) {
            badgeContainer = container;
            badgeLabel = container.findViewById(R.id.badge_label);
        }
    }

    /**
     * Holds the loading overlay that reset shows again and FadeOutListener removes.
     */
    public static final class LoadingLayout {
        public final View container;

        public LoadingLayout(View container) {
            this.container = container;
        }
    }

    /** The three pages: the user's own boards, the feed and the coloured boards. */
    public static final class ScreenPagerAdapter extends FragmentPagerAdapter {
        public final Activity activity;
        /**
         * Filled by instantiateItem rather than getItem; an entry stays null until the pager
         * builds that page, and its length of three is the page count.
         */
        public final Fragment[] fragments = new Fragment[3];

        public ScreenPagerAdapter(Activity activity, FragmentManager fragmentManager) {
            // Under this behaviour only the page on screen is resumed; the other pages, kept alive
            // by the offscreen limit, stay merely started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.activity = activity;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives BoardsListFragment2, 1 gives BoardListFragment2 and any other
            // position ColoredBoardsFragment; each must extend BoardsListFragment, since
            // onActivityResult casts every page to it.
            BoardsListFragment page = position == 0 ? new BoardsListFragment2()
                    : position == 1 ? new BoardListFragment2() : new ColoredBoardsFragment();
            // The columns of the view mode setting (Appearance).
            page.saveItemsPerRow(AppServices.getQueueStore(activity).getViewMode());
            return page;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull android.view.ViewGroup container, int position) {
            // A restored pager hands back the fragment it kept, so the page is read here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recording the page here also covers fragments the manager restored without a call to
            // getItem.
            fragments[position] = fragment;
            return fragment;
        }

        public final Fragment getFragment(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Same order as getItem: personal, feed, coloured, so position must lie between 0 and
            // 2.
            int[] titles = {R.string.main_tab_personal, R.string.main_tab_feed, R.string.main_tab_colored};
            return activity.getString(titles[position]);
        }
    }

    /** Shows the suggestion list once its new rows are in. */
    public static final class SuggestionsUpdater implements Runnable {
        public final MainScreenActivity activity;

        public SuggestionsUpdater(MainScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The drop-down opens only while the box still has focus and a non-blank trimmed
            // query, so suggestions that arrive after the user has left or cleared the box stay
            // hidden.
            if (activity.searchField.hasFocus() && !TextUtils.isEmpty(activity.getSearchQuery())) {
                ((AutoCompleteTextView) activity.searchField).showDropDown();
            }
        }
    }

    /** Removes the loading layout once it has faded out. */
    public static final class FadeOutListener extends AnimatorListenerAdapter {
        public final MainScreenActivity activity;

        public FadeOutListener(MainScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // GONE after the fade, so the overlay no longer takes part in layout or receives
            // touches once it is transparent.
            activity.binding.loadingLayout.container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented before anything else, so the first main screen of the process sees screenId
        // 1.
        screenId++;
        setContentView(R.layout.activity_main);
        binding = new Binding(this);
        // Below the status bar once the window reports its inset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, new app.core.CallbackDispatcher(this, 0));

        pagerAdapter = new ScreenPagerAdapter(this, getSupportFragmentManager());
        // An offscreen limit of two keeps all three pages alive whichever one is shown, so
        // switching tabs does not rebuild them.
        binding.viewPager.setOffscreenPageLimit(2);
        binding.viewPager.setAdapter(pagerAdapter);
        navigationBar = findViewById(R.id.tabs);
        navigationBar.setupWithViewPager(binding.viewPager);
        // Only a fresh start jumps to the feed at position 1; after a recreation the pager keeps
        // the page it restored.
        if (savedInstanceState == null) {
            binding.viewPager.setCurrentItem(1);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.getMenu().findItem(R.id.menu_import).setOnMenuItemClickListener(new MainMenuItemListener(this));
        ImageButton settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new NavigationClickListener(0, this, this));

        setUpSearch();

        promoBanner = new PromoBannerController(this, this, getLayoutInflater(), binding.promoContainer, binding.promoAnchor);
        promoBanner.listener = new MainScreenListener(this, 0);

        // A fresh start plays the logo intro, while a recreated screen goes straight to its end so
        // the content is not hidden again.
        if (savedInstanceState == null) {
            playIntro();
        } else {
            finishIntroAnimation();
        }
    }

    public final void setUpSearch() {
        searchView = findViewById(R.id.search_view);
        // The text field inside SearchView's own layout, reached through appcompat's
        // search_src_text id; SuggestionsUpdater casts it to AutoCompleteTextView.
        searchField = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchOverlay = findViewById(R.id.search_overlay);
        suggestionsAdapter = new SuggestionCursorAdapter(this, new String[]{"term"}, new int[]{android.R.id.text1});
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchField.setOnFocusChangeListener(new SearchFocusListener(this));
        searchOverlay.setOnClickListener(new MainScreenClickListener(this, 1));
        boardsFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_results);
        if (boardsFragment == null) {
            boardsFragment = new SearchFragment();
            // The view mode is saved before the commit, so the new fragment starts with the right
            // number of columns.
            boardsFragment.saveItemsPerRow(AppServices.getQueueStore(this).getViewMode());
            getSupportFragmentManager().beginTransaction().replace(R.id.search_results, boardsFragment).commit();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs the search, then drops the focus from the box.
                performSearch();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Every change, including empty text, is recorded before the branch: typing "ca"
                // requests suggestions for "ca", and deleting both letters then clears the list
                // and hides the results.
                suggestionKey = text;
                if (TextUtils.isEmpty(text)) {
                    showSearchHistory();
                } else {
                    loadSuggestions(text);
                }
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves selection by keyboard to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                android.database.Cursor cursor = suggestionsAdapter.getCursor();
                // moveToPosition fails on a missing cursor or a position past its end; the click
                // is then consumed with no query set.
                if (cursor != null && cursor.moveToPosition(position)) {
                    // Passing true submits the query, so onQueryTextSubmit runs and a tapped
                    // suggestion is searched at once.
                    searchView.setQuery(cursor.getString(cursor.getColumnIndex("term")), true);
                }
                return true;
            }
        });
    }

    /** The logo shows until its animation ends, then the content fades in under it. */
    public final void playIntro() {
        // INVISIBLE rather than GONE keeps the content laid out while the logo plays over it.
        binding.contentContainer.setVisibility(View.INVISIBLE);
        binding.animationView.setVisibility(View.VISIBLE);
        // A 600 ms animator from 0 to 1 that drives the intro through its listener.
        introAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(600L);
        introAnimator.addListener(new MainScreenAnimatorListener(this));
        introAnimator.start();
    }

    public final void finishIntroAnimation() {
        if (introFinished) {
            return;
        }
        // Set before any work, so a call made while the fade is running returns at once.
        introFinished = true;
        new MainScreenRunnable(this, 0).run();
        // The logo fades out over 300 ms, and its end is reported to
        // MainScreenAnimationEndListener.
        binding.animationView.animate().alpha(0f).setDuration(300L)
                .setListener(new MainScreenAnimationEndListener(this)).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch receives the data URI of the intent that started, or was last delivered to, this
        // screen, or null when there is none.
        Branch.sessionBuilder(this).withCallback(new MainScreenBranchHandler(this))
                .withData(getIntent() != null ? getIntent().getData() : null).init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so only a resumed screen is
        // registered with the tracker.
        TrackerHolder.getInstance().register(this);
        // Unpaused before load, since onPause sets paused while the screen is in the background.
        promoBanner.paused = false;
        promoBanner.load();
    }

    @Override
    public void onPause() {
        TrackerHolder.getInstance().unregister(this);
        promoBanner.paused = true;
        super.onPause();
    }

    /** A 401 means the device's account is gone; the first one offers to restore it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(AuthEvent event) {
        if (event.statusCode == 401 && !recoveryOffered) {
            recoveryOffered = true;
            new Api401Consumer(this, true).accept(event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent, which onStart passes to Branch, returns the new
        // intent rather than the first one.
        setIntent(intent);
        Branch.sessionBuilder(this).withCallback(new MainScreenBranchHandler(this)).reInit();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        promoBanner.release();
        if (introAnimator != null) {
            // Listeners are removed before cancel, because cancelling a ValueAnimator reports its
            // end to the listeners, which would then act on a destroyed screen.
            introAnimator.removeAllListeners();
            introAnimator.cancel();
        }
        super.onDestroy();
    }

    public final String getSearchQuery() {
        // Trimmed, and "" before setUpSearch has found the view; "  cat " becomes "cat".
        return searchView == null ? "" : searchView.getQuery().toString().trim();
    }

    public final String getSuggestionKey() {
        return suggestionKey;
    }

    /** The id of the board open in the game container, or null when none is. */
    public final String getOpenedBoardId() {
        BaseGameFragment fragment = getColoringFragment();
        // Null when no game fragment is open or when the open one has no board yet.
        return fragment != null && fragment.board != null ? fragment.board.getId() : null;
    }

    public final void loadSuggestions(String query) {
        // Sends the raw query with the value 10; the answer returns through CallbackDispatcher
        // with code 0.
        SandboxClient.getInstance(getApplicationContext()).requestRestrictedApi(
                new SuggestionCallback(suggestionsRepository, query, 10, new CallbackDispatcher(this, 0)));
    }

    /** Runs the search for the query in the box and shows its results over the pages. */
    public final void performSearch() {
        // A blank query, after trimming, leaves the current view unchanged.
        if (TextUtils.isEmpty(getSearchQuery())) {
            return;
        }
        binding.searchResults.setVisibility(View.VISIBLE);
        boardsFragment.loadBoards();
    }

    /** With no query the pages show again and the suggestion list empties. */
    public final void showSearchHistory() {
        // CursorAdapter.changeCursor closes the old cursor, so the previous suggestions are
        // released here.
        suggestionsAdapter.changeCursor(null);
        binding.searchResults.setVisibility(View.GONE);
    }

    /** The import entry of the menu: asks for storage access, then picks a photo. */
    public final void handleMenuClick(View anchor, MenuItem item) {
        new MainScreenClickListener(this, 0).onClick(anchor);
    }

    public final void onStoragePermissionGranted() {
        // Any image type through ACTION_GET_CONTENT; the result comes back under REQUEST_CODE.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as after a dismissed dialog, counts as denied, and nothing is
        // picked.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image's URI becomes the data of the editor's intent.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, ImageEditorActivity.class).setData(data.getData()));
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else if (requestCode == REQUEST_CODE_SETTINGS && resultCode == RESULT_OK) {
            // The lists take the columns of the view mode chosen in Appearance.
            int itemsPerRow = AppServices.getQueueStore(this).getViewMode();
            // Pages the pager has not built yet are null and skipped; getItem gives them the
            // current view mode once they are built.
            for (Fragment page : pagerAdapter.fragments) {
                if (page != null) {
                    ((BoardsListFragment) page).setItemsPerRow(itemsPerRow);
                }
            }
            // The search results follow the same view mode as the pages.
            boardsFragment.setItemsPerRow(itemsPerRow);
        }
    }

    /** A tapped hint opens the hints pager at its page over the lists. */
    @Override
    public void onHintSelected(int position) {
        // Returns when the hints pager is already in the stack or throttleTransition returns
        // false, so a quick second tap does not stack another copy.
        if (getSupportFragmentManager().findFragmentByTag("HINTS") != null || !throttleTransition()) {
            return;
        }
        GamesPagerFragment fragment = new GamesPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POSITION", position);
        fragment.setArguments(arguments);
        // Replaces whatever game_fragment holds and adds the change to the back stack under HINTS,
        // so Back removes the pager and brings back the previous content.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_fade_in, 0, 0, R.anim.activity_fade_out)
                .replace(R.id.game_fragment, fragment, "HINTS")
                .addToBackStack("HINTS")
                .commit();
    }

    /** Before the feed loads from scratch the loading layout covers the screen again. */
    @Override
    public void reset() {
        View loading = binding.loadingLayout.container;
        // A running fade is cancelled first, and alpha goes back to 1 because a cancelled fade can
        // leave the overlay partly transparent.
        loading.animate().cancel();
        loading.setAlpha(1f);
        loading.setVisibility(View.VISIBLE);
    }

    /** The feed's first answer takes the loading layout away unless more is still coming. */
    @Override
    public void setActive(boolean active) {
        // Only an inactive state moves on to the branch handler; an active one leaves the overlay
        // in place.
        if (!active) {
            new MainScreenBranchHandler(this).run();
        }
    }

    @Override
    public void onBoardsReady() {
        new MainScreenBranchHandler(this).run();
    }

    @Override
    public void onInitialLoadingComplete() {
        new MainScreenBranchHandler(this).run();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public final void applyStatusBarInset(int statusBarHeight) {
        // Only the top padding is set; left, right and bottom go back to 0.
        binding.root.setPadding(0, statusBarHeight, 0, 0);
    }
}
