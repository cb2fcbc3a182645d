/*
 * Routes a single View click to one of ten actions, chosen by the integer kind given at
 * construction, with target holding the object that action runs on. Kinds 0 through 8 each cast
 * target to a fixed type, and any other value treats target as a frame-strip view holder. The
 * creator must pair kind with a target of the matching type, or the cast throws ClassCastException
 * at click time. No state is kept between clicks; each call reads the current state of target and
 * its collaborators.
 */
package sandbox.art.sandbox.activities;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.adapters.FrameStripAdapter;
import app.adapters.RecordAdapter;
import app.callbacks.DialogActionListener2;
import app.bootstrap.App;
import app.dialog.UsernameDialog;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.GameBoardFragment;
import app.boards.CommonPreferences;
import app.boards3.DismissDialogListener;
import app.boards3.RecordCallback;
import app.boards3.SoundPresetsFragment;
import app.boards3.TermsSpan;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.Collections;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.entety.ChannelType;

import userevent.UserEventTracker;

// Click listener shared by several screens; kind selects the action run on target.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CollectionChoiceActivity activity = (CollectionChoiceActivity) target;
                activity.finish();
                break;
            }
            case 1: {
                CongratulationsActivity activity = (CongratulationsActivity) target;
                activity.share(view, CongratulationsActivity.SHARE_TARGET.DEFAULT);
                break;
            }
            case 2: {
                InAppActivity activity = (InAppActivity) target;
                activity.finish();
                break;
            }
            case 3: {
                RecordFragment recordFragment = (RecordFragment) target;
                // Checked first: with no account the username flag can't be read, so the generic
                // error is shown and nothing else happens.
                if (recordFragment.account == null) {
                    recordFragment.showError(recordFragment.getResources().getString(R.string.default_error_text));
                } else if (CommonPreferences.getInstance().preferences.getBoolean("AGREEMENT_ACCEPTED", false) && recordFragment.account.hasProperty(Account.Property.USERNAME_IS_SET)) {
                    // Publishing needs both the stored agreement flag and a username. The next
                    // branch handles a username without agreement. The final else covers every
                    // account without a username, whatever the agreement flag says.
                    recordFragment.publish();
                } else if (recordFragment.account.hasProperty(Account.Property.USERNAME_IS_SET) && !CommonPreferences.getInstance().preferences.getBoolean("AGREEMENT_ACCEPTED", false)) {
                    String clickableText = recordFragment.getString(R.string.terms_of_service_clickable_text);
                    String message = recordFragment.getString(R.string.terms_of_service_text, clickableText);

                    SpannableString messageSpan = new SpannableString(message);
                    FragmentActivity activity = recordFragment.getActivity();
                    TermsSpan termsSpan = new TermsSpan(activity);

                    // indexOf returns -1 when the formatted message doesn't contain the phrase,
                    // and then the dialog shows plain text with no span. Example: message "Read
                    // the Terms" with phrase "Terms" gives start 9 and end 14, covering exactly
                    // the phrase.
                    int startIndex = message.indexOf(clickableText);
                    if (startIndex != -1) {
                        messageSpan.setSpan(termsSpan, startIndex, startIndex + clickableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(recordFragment.getContext());
                    builder.setTitle(R.string.terms_of_service);
                    builder.setMessage(messageSpan);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.terms_of_service_accept, new DialogActionListener2(recordFragment, 1));
                    builder.setNegativeButton(R.string.terms_of_service_cancel, new DismissDialogListener(0));
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The message and button views exist only after show(), so these lookups come
                    // after it, and the null checks keep a missing view from throwing.
                    // LinkMovementMethod makes the message TextView dispatch taps to clickable
                    // spans in its text.
                    TextView dialogBody = dialog.findViewById(android.R.id.message);
                    if (dialogBody != null) {
                        dialogBody.setMovementMethod(LinkMovementMethod.getInstance());
                        dialogBody.setLinkTextColor(recordFragment.getResources().getColor(R.color.dialog_link));
                    }
                    TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setTextColor(recordFragment.getResources().getColor(R.color.dialog_negative_button));
                    }
                    TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setTextColor(recordFragment.getResources().getColor(R.color.dialog_positive_button));
                    }
                } else {
                    // Reached when the account has no username set; the dialog gets the fragment's
                    // repository and account plus a RecordCallback wrapping the fragment.
                    UsernameDialog usernameDialog = new UsernameDialog(recordFragment.getActivity(), recordFragment.accountRepository, recordFragment.account, new RecordCallback(recordFragment));
                    usernameDialog.show();
                }
                break;
            }
            case 4: {
                SoundPresetsFragment fragment = (SoundPresetsFragment) target;
                fragment.hidePopup();
                break;
            }
            case 5: {
                BaseGameFragment baseGameFragment = (BaseGameFragment) target;
                // InAppActivity is launched with the current board's id only when the board
                // service, its board and the host activity are all present; if any is missing, the
                // click does nothing.
                if (baseGameFragment.boardService != null) {
                    if (baseGameFragment.boardService.board != null) {
                        if (baseGameFragment.getActivity() != null) {
                            InAppActivity.launch(baseGameFragment, baseGameFragment.boardService.board.getId());
                        }
                    }
                }
                break;
            }
            case 6: {
                FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) target;
                frameAnimationFragment.toggleHeader();
                break;
            }
            case 7: {
                GameBoardFragment gameBoardFragment = (GameBoardFragment) target;
                gameBoardFragment.notifyHostReady();
                break;
            }
            case 8: {
                RecordAdapter.AlsoLikeRecordViewHolder holder = (RecordAdapter.AlsoLikeRecordViewHolder) target;
                // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer bound to
                // an adapter position; such clicks are ignored.
                int position = holder.getAdapterPosition();
                if (position != -1) {
                    RecordAdapter recordAdapter = holder.adapter;
                    RecordAdapter.RecordMarker alsoLikeRecordSelectListener = recordAdapter.alsoLikeListener;
                    if (alsoLikeRecordSelectListener != null) {
                        RecordFragment recordFragment = (RecordFragment) alsoLikeRecordSelectListener;

                        // getBoard takes the position minus one while openBoard takes the raw
                        // position. For position 3, the board at index 2 is logged and checked,
                        // and openBoard(3) is called.
                        Board board = recordFragment.adapter.getBoard(position - 1);
                        // Both events are sent before the account and access checks, so they are
                        // recorded even when the click ends in the purchase screen or a
                        // missing-account report.
                        UserEventIntentService.logOpen(App.getContext(), Collections.singletonList(board.getId()), ChannelType.ALSO_LIKE_RECORD, recordFragment.adapter.boards.source);
                        UserEventTracker.sendColoringPreviewTapped(board.getId(), ChannelType.ALSO_LIKE_RECORD);
                        Account account = recordFragment.accountRepository.getAccount();
                        if (account == null) {
                            Crashes.trackError(new NullPointerException("Account is null"));
                        } else {
                            // A board opens at once when it is free, the subscription is active,
                            // or its stats mark it as started. Only a paid, unstarted board
                            // without a subscription falls to the access policy, which either
                            // opens it as well or launches InAppActivity for it.
                            if (!board.isPaid() || account.isSubscriptionActive() || board.getStat().isStarted()) {
                                recordFragment.openBoard(position);
                            } else {
                                if (recordFragment.accessPolicy.allowsPaidBoards()) {
                                    recordFragment.openBoard(position);
                                } else {
                                    InAppActivity.launch(recordFragment, board.getId());
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                FrameStripAdapter.FrameViewHolder holder = (FrameStripAdapter.FrameViewHolder) target;
                FrameStripAdapter adapter = holder.adapter;
                // The item is selected only while the strip is neither in drag mode nor locked by
                // a long press; otherwise the tap is ignored.
                if (!adapter.dragMode && !adapter.longPressLocked) {
                    holder.selectPosition(holder.getAdapterPosition());
                    break;
                }
            }
        }
    }

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
