/*
 * Builds the email-and-password sign-in screen and runs the sign-in request. onCreate loads the
 * field backgrounds, the session Single, the account repository and a main-thread handler.
 * onCreateView checks and binds the layout, sets click listeners and adds one text watcher that
 * keeps the register button's enabled state in step with both fields. login locks the inputs, then
 * runs the session Single through several flatMap stages on an IO thread and delivers on the main
 * thread. The host must implement LoginListener, and the binding exists only between onCreateView
 * and onDestroyView.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Lifecycle;

import app.boards.AccountRepository;
import app.boards.AppServices;
import app.bootstrap.App;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickDispatcher4;
import app.callbacks.ConsumerDispatcher;
import app.callbacks.ResultConsumer3;
import compat.ColorUtils;
import app.core.MultiCallback;
import app.core.TaskDispatcher;
import app.dispatch.CallbackDispatcher;
import app.sandbox.client.SandboxClient;
import app.tasks.TaskCallback;
import app.ui.BaseFragment;
import text.TextSizeUtils;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.repositories.entities.Account;

public class LoginFragment extends BaseFragment {
    public static final int INITIAL_STATE = 0x0;

    /**
     * Set in onCreateView and cleared in onDestroyView; every method that touches a view
     * dereferences it, so those methods may only run while the view exists.
     */
    public app.databinding.LoginBinding binding;
    public AccountRepository accountRepository;
    /**
     * Created once in onCreate and used as the head of every login chain, so each login subscribes
     * to this same Single again.
     */
    public SingleCreate sessionSingle;
    /**
     * The host activity, cast in onAttach and dropped in onDetach.
     */
    public LoginListener listener;

    public Drawable defaultBackground;
    public Drawable errorBackground;
    public Drawable focusedBackground;

    //states
    public boolean busy;

    /**
     * A new popup is created by each login; onStop dismisses whichever one is current.
     */
    public PopupDone popup;
    /**
     * Bound to the main looper; onStop removes all of its pending callbacks.
     */
    public Handler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext is non-null here because onAttach has already run.
        defaultBackground = ColorUtils.getDrawable(this.getContext(), R.drawable.background_login_default);
        errorBackground = ColorUtils.getDrawable(this.getContext(), R.drawable.background_login_error);
        focusedBackground = ColorUtils.getDrawable(this.getContext(), R.drawable.background_login_focused);

        // Both services are obtained with the application context, not the fragment's context.
        sessionSingle = SandboxClient.getInstance(App.getContext()).createDeviceSingle();

        accountRepository = AppServices.getAssetStore(App.getContext());

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_auth_login, container, false);

        // Every required view is looked up; the first missing one is reported by its resource name
        int missingId = R.id.content_layout;
        if ((RelativeLayout) TextSizeUtils.findChildViewById(rootView, R.id.content_layout) != null) {
            missingId = R.id.email;
            AppCompatEditText emailInput = (AppCompatEditText) TextSizeUtils.findChildViewById(rootView, R.id.email);
            if (emailInput != null) {
                missingId = R.id.header;
                if ((TextView) TextSizeUtils.findChildViewById(rootView, R.id.header) != null) {
                    missingId = R.id.headerLayout;
                    if ((RelativeLayout) TextSizeUtils.findChildViewById(rootView, R.id.headerLayout) != null) {
                        missingId = R.id.mainLayout;
                        if ((LinearLayout) TextSizeUtils.findChildViewById(rootView, R.id.mainLayout) != null) {
                            missingId = R.id.password;
                            AppCompatEditText passwordInput = (AppCompatEditText) TextSizeUtils.findChildViewById(rootView, R.id.password);
                            if (passwordInput != null) {
                                missingId = R.id.password_error;
                                TextView passwordError = (TextView) TextSizeUtils.findChildViewById(rootView, R.id.password_error);
                                if (passwordError != null) {
                                    missingId = R.id.register;
                                    Button registerButton = (Button) TextSizeUtils.findChildViewById(rootView, R.id.register);
                                    if (registerButton != null) {
                                        missingId = R.id.reset_password;
                                        TextView resetPassword = (TextView) TextSizeUtils.findChildViewById(rootView, R.id.reset_password);
                                        if (resetPassword != null) {
                                            // The layout's root must be a ScrollView, or this cast
                                            // throws ClassCastException.
                                            ScrollView scrollView = (ScrollView) rootView;
                                            binding = new app.databinding.LoginBinding(scrollView, emailInput, passwordInput,
                                                    passwordError, registerButton, resetPassword);

                                            accountRepository.requestAccount(new PicassoHolder(this));
                                            binding.resetPassword.setOnClickListener(new ClickDispatcher4(this, 5));
                                            binding.registerButton.setOnClickListener(new ClickDispatcher(this, 2));
                                            // The button follows every edit of either field.
                                            TextWatcher inputWatcher = new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    updateLoginButton();
                                                }
                                            };
                                            // The same watcher instance is added to both fields,
                                            // so an edit to either one re-evaluates both.
                                            binding.emailInput.addTextChangedListener(inputWatcher);
                                            binding.passwordInput.addTextChangedListener(inputWatcher);

                                            // The binding's root is the inflated ScrollView
                                            // itself.
                                            return binding.root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the header view is absent, missingId already holds R.id.header when that
        // check fails, so the exception names the header's resource.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the button starts in the right state before any edit, for
        // example disabled while both fields are empty.
        updateLoginButton();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // The fragment is attached while resumed, so getActivity is non-null; resize mode makes
        // the window shrink when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view hierarchy be collected while the fragment lives
        // on; any view-touching call made before the next onCreateView would throw.
        binding = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            // Failing at attach time means a host without the interface is caught at once, not
            // later.
            throw new RuntimeException(context.toString() + " must implement OnFragmentLoginListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The keyboard and the old error are cleared first. The fields and the button are then
     * disabled before subscribing, so they can't start another request while this one runs.
     */
    public final void login() {

        prepareRequest();

        // Each call replaces popup; the fragment no longer refers to the earlier instance.
        popup = new PopupDone(getActivity(), true);

        binding.passwordInput.setEnabled(false);
        binding.emailInput.setEnabled(false);
        binding.registerButton.setEnabled(false);

        // The chain runs on the background scheduler, delivers on the main thread and is disposed on stop
        SingleCreate session = sessionSingle;
        // The stages run in order: the device step, then the account step, then a side effect,
        // then a further flatMap.
        Single deviceFlow = session.flatMap(new TaskDispatcher(this, 10));
        Single accountFlow = deviceFlow.flatMap(new AccountFlow(this));
        // doOnSuccess only observes the value and passes it on unchanged.
        Single mapped = accountFlow.doOnSuccess(new ResultConsumer3(4));
        // The popup's progress is posted when the request starts, and the UI is restored whatever
        // the outcome.
        Single successHook = mapped.flatMap(new MultiCallback(this, 8))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new CallbackDispatcher(this, 11));
        // doOnEvent fires on both success and error, with one of its two arguments null.
        Single errorHook = successHook.doOnEvent(new TaskCallback(this, 5));
        // doFinally runs after success, after error, or on disposal, so it also runs when ON_STOP
        // disposes the chain.
        Single<Object> finished = errorHook.doFinally(new PicassoHolder(this));
        // The first dispatcher receives the result and the second receives any error.
        finished.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)))
                .subscribe(new ConsumerDispatcher(this, 4), new app.core.CallbackDispatcher(this, 7));

    }

    /** The register button starts a login with the entered email and password. */
    public final void submit() {
        login();
    }

    /** Hides the keyboard and the password error before a request starts. */
    public final void prepareRequest() {
        binding.passwordError.setVisibility(View.GONE);
        // Needs a non-null context, so this may only run while the fragment is attached.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the root view, which must be attached to a window; flag 0
        // requests no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(binding.root.getWindowToken(), 0);
    }

    public final void showError(String message) {
        // Both showError and showMessage end up as a short toast.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final void showMessage(String message) {
        showError(message);
    }

    /**
     * The email is trimmed before the blank check, but the password is passed exactly as typed.
     * For example, an email of only spaces keeps the button disabled whatever the password is.
     */
    public final void updateLoginButton() {
        String emailInput = binding.emailInput.getText().toString();
        String trimmedEmail = emailInput.trim();

        String password = binding.passwordInput.getText().toString();

        if (TextSizeUtils.isNotBlank(trimmedEmail) && TextSizeUtils.isPasswordValid(password)) {
            binding.registerButton.setEnabled(true);
        } else {
            binding.registerButton.setEnabled(false);
        }
    }

    /** The same as updateLoginButton. */
    public final void updateUi() {
        updateLoginButton();
    }

    @Override
    public final void onStop() {
        // A null token removes every pending callback and message on this handler, so nothing
        // posted for this screen runs after it stops.
        handler.removeCallbacksAndMessages(null);
        // popup stays null until the first login.
        if (popup != null) {
            popup.dismiss();
        }
        super.onStop();
    }

    /**
     * Implemented by the host activity; onAttach rejects any context that does not implement it.
     */
    public interface LoginListener {

        void onLoginSuccess(Account provider);

        void onLoginCancelled();
    }
}
