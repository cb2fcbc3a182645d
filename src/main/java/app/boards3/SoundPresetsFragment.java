/*
 * Popup of coloring presets shown as a three-column grid over a gray overlay. hidePopup fades the
 * overlay while a circular reveal runs on the popup; when the fade ends it hides both views and
 * tells the listener. onActivityResult for request 703 either undoes a tentative preset selection
 * or applies the chosen sound to the listening game fragment. cancelAnimations must run before
 * each hide and before the binding is dropped, because the animation callbacks read the binding.
 */
package app.boards3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import animation.RevealAnimations;
import app.adapters.ColoringPresetAdapter;
import app.animation.fragments.BaseGameFragment;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.decoration.GridEdgeSpacingDecoration;
import app.viewmodel.MainViewModel;
import binding.ViewBindingHolder;
import app.bootstrap.App;
import text.TextSizeUtils;
import display.DisplayUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ClickDispatcher;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;

public class SoundPresetsFragment extends Fragment implements ColoringPresetAdapter.PresetSelectionListener {

    /**
     * Set by the host. onActivityResult casts it to BaseGameFragment, so it must be one when a
     * result arrives.
     */
    public PopupDismissListener listener;
    /**
     * Half of 318 dp, that is 159 dp, in pixels.
     */
    public final int popupHeight;
    public final int popupWidth;
    public ViewBindingHolder binding;
    public Animator animator;
    /**
     * Main-looper handler whose posted callbacks are all removed by cancelAnimations.
     */
    public final Handler handler;
    public AccountRepository presenter;
    public ColoringPresetAdapter presetAdapter;

    public SoundPresetsFragment() {
        this.popupWidth = (int) DisplayUtils.dpToPx(390.0F);
        this.popupHeight = (int) (DisplayUtils.dpToPx(318.0F) / 2.0F);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void cancelAnimations() {
        if (this.binding != null) {
            // A view's animate() animator is reused, so its listener is cleared too, or an old
            // dismiss callback would fire on the next animation of the overlay.
            this.binding.overlay.animate().cancel();
            this.binding.overlay.animate().setListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        if (DisplayUtils.isRunning(animator)) {
            animator.cancel();
        }
        // Dropping the reference means a later isRunning check sees no stale animator.
        animator = null;
    }

    public final void hidePopup() {
        // Stops any earlier hide first so two fades or reveals do not overlap.
        cancelAnimations();
        binding.overlay.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SoundPresetsFragment.this.binding.popup.setVisibility(View.GONE);
                        SoundPresetsFragment.this.binding.overlay.setVisibility(View.GONE);
                        PopupDismissListener listener = SoundPresetsFragment.this.listener;
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                })
                .setDuration(300)
                .start();
        // The reveal runs alongside the fade with the same 300 ms duration and a linear timing.
        animator = RevealAnimations.createCircularReveal(binding.popup,
                popupHeight, popupWidth, 0.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode != 703) {
            return;
        }
        // The adapter accepts selections again whatever the result was.
        presetAdapter.selectable = true;
        // Any result other than RESULT_OK (-1) undoes the tentative choice. The pending row is
        // redrawn if found, and the previously selected preset is reselected if there was one.
        if (resultCode != -1) {
            String presetId = presetAdapter.previousId;
            int indexToPreset = presetAdapter.indexOfPreset(presetAdapter.selectedId);
            presetAdapter.selectedId = null;
            presetAdapter.previousId = null;
            if (indexToPreset != -1)
                presetAdapter.notifyItemChanged(indexToPreset);
            if (presetId != null)
                presetAdapter.selectPreset(presetAdapter.indexOfPreset(presetId));
            return;
        }
        // A sound id is applied only when the extra is present and a listener is attached.
        String selectedId = data.getStringExtra("target_sound_id");
        if (selectedId != null && listener != null) {
            // A missing preset gives indexOfPreset -1; getPreset may then return null, which the
            // check below handles.
            ColoringPreset preset = presetAdapter.getPreset(presetAdapter.indexOfPreset(selectedId));
            if (preset != null) {
                ((BaseGameFragment) listener).viewModel.preset.setValue(preset);
            }
            BaseGameFragment gameFragment = (BaseGameFragment) listener;
            // A paid active preset triggers a purchase check before the saved account is pushed to
            // the view model.
            if (gameFragment.activePreset != null && gameFragment.activePreset.isPaid()) {
                gameFragment.checkPurchase();
            }
            MainViewModel viewModel = gameFragment.viewModel;
            Account account = gameFragment.accountRepository.getSavedAccount();
            viewModel.account.setValue(account);
        }
    }


    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sound, container, false);
        // id tracks which required view is being looked up, so the exception names the first one
        // missing. For example, a missing gray_overlay leaves id at R.id.gray_overlay.
        int id = R.id.coloring_presets;
        RecyclerView coloringPresetsTable = (RecyclerView) TextSizeUtils.findChildViewById(view, R.id.coloring_presets);
        if (coloringPresetsTable != null) {
            id = R.id.gray_overlay;
            View grayOverlay = TextSizeUtils.findChildViewById(view, R.id.gray_overlay);
            if (grayOverlay != null) {
                id = R.id.popup_layout;
                LinearLayout popupLayout = (LinearLayout) TextSizeUtils.findChildViewById(view, R.id.popup_layout);
                if (popupLayout != null) {
                    RelativeLayout root = (RelativeLayout) view;
                    this.binding = new ViewBindingHolder(root, coloringPresetsTable,
                            grayOverlay, popupLayout, root);
                    this.presenter = AppServices.getAssetStore(App.getContext());
                    this.presetAdapter = new ColoringPresetAdapter();
                    ((SimpleItemAnimator) this.binding.list.getItemAnimator()).setSupportsChangeAnimations(false);
                    this.binding.list.setHasFixedSize(true);
                    this.binding.list.setItemViewCacheSize(10);
                    this.binding.list.setDrawingCacheEnabled(true);
                    // A three-column grid with 4 dp edge spacing.
                    this.binding.list
                            .setLayoutManager(new GridLayoutManager(getContext(), 3));
                    this.binding.list.setHasFixedSize(true);
                    this.binding.list
                            .addItemDecoration(
                                    new GridEdgeSpacingDecoration((int) DisplayUtils.dpToPx(4.0F)));
                    this.binding.list.setAdapter(this.presetAdapter);
                    // Selections made in the adapter are reported back to this fragment.
                    presetAdapter.listener = this;
                    // Tapping the gray overlay goes through the shared click dispatcher.
                    this.binding.overlay.setOnClickListener(new ClickDispatcher(this, 4));
                    return this.binding.root;
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onDestroyView() {
        // Animations are cancelled before binding is nulled, because their callbacks dereference
        // it.
        cancelAnimations();
        this.binding = null;
        super.onDestroyView();
    }
}
