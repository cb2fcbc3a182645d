/*
 * Shows a list of settings items in a RecyclerView, with one holder class for each
 * SettingViewType. Each item reports its own view type, onCreateViewHolder maps that type to a
 * layout and holder, and onBindViewHolder hands the item to the holder's bind, which casts it to
 * the model class it expects. User actions reach the shared SettingsCallback in listener: toggles
 * go through ToggleCheckListener, footer links through a clickable span, and other taps through
 * dispatcher objects built around the holder. Callers find rows with indexOfTitle or indexOfKey
 * and swap them with replaceItem, while startWaiting and stopWaiting give action and host-member
 * rows a busy state.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.CallbackDispatcher;
import gestures.ViewTouchListener;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ClickDispatcher3;
import listeners.SettingsCallback;
import settings.AccountMemberItem;
import settings.BooleanItem;
import settings.FamilyTitleItem;
import settings.FooterItem;
import settings.KeyedSettingItem;
import settings.ListItem;
import settings.OptionsItem;
import settings.QrCodeItem;
import settings.TitleItem;
import settings.TitledSettingItem;
import injection.RunnableAction;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.OptionClickListener;
import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;
import sandbox.art.sandbox.adapters.models.Settings.SettingsActionCellModel;
import sandbox.art.sandbox.adapters.models.Settings.SubActionItem;
import sandbox.art.sandbox.adapters.models.Settings.TitleWithIconItem;

public final class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Held by reference, not copied; ToggleCheckListener writes new items into it, so the caller's
   * list changes too.
   */
  public final ArrayList<ListItem> items;
  public final Context             context;
  /**
   * May be null, and then footer links and toggles report nothing.
   */
  public       SettingsCallback    listener;

  public SettingsAdapter(ArrayList<ListItem> elements, Context ctx) {
      items = elements;
      context = ctx;
  }

  @Override
  public int getItemViewType(int position) {
      // The integer comes from the item itself and is mapped back through SettingViewType.valueOf
      // in onCreateViewHolder.
      return items.get(position).getViewType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((BaseViewHolder) holder).bind(items.get(position));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      RecyclerView.ViewHolder holder;

      switch (SettingViewType.valueOf(i)) {
          case TITLE:
              holder = new TitleViewHolder(inflater.inflate(R.layout.settings_cell_title, parent, false));
              break;
          case BOOLEAN:
              holder = new BooleanViewHolder(inflater.inflate(R.layout.settings_cell_boolean, parent, false));
              break;
          case ACTION:
              holder = new ActionViewHolder(inflater.inflate(R.layout.settings_action_cell, parent, false));
              break;
          case TITLE_WITH_ICON:
              holder = new TitleWithIconViewHolder(inflater.inflate(R.layout.settings_cell_title_with_icon, parent, false));
              break;
          case HOST_FAMILY:
              holder = new HostMemberViewHolder(inflater.inflate(R.layout.settings_cell_host_member, parent, false));
              break;
          case FAMILY_TITLE:
              holder = new FamilyTitleViewHolder(inflater.inflate(R.layout.settings_cell_family_access_title, parent, false));
              break;
          case FAMILY_MEMBER:
              holder = new MemberViewHolder(inflater.inflate(R.layout.settings_cell_member, parent, false));
              break;
          case FOOTER:
              holder = new FooterViewHolder(inflater.inflate(R.layout.settings_cell_text_footer, parent, false));
              break;
          case SUB_ACTION:
              holder = new SubActionViewHolder(inflater.inflate(R.layout.settings_sub_action_cell, parent, false));
              break;
          case LIST:
              holder = new ListViewHolder(inflater.inflate(R.layout.settings_list_cell, parent, false));
              break;
          case EMPTY:
              holder = new EmptyViewHolder(inflater.inflate(R.layout.settings_cell_empty, parent, false));
              break;
          default:
              holder = null;
      }
      return holder;
  }

  @Override
  public int getItemCount() {
      return items.size();
  }

  /**
   * Scans in order and returns the first titled item whose title equals title, or -1.
   * TextUtils.equals treats two nulls as equal, so a null title matches the first titled item
   * without a title.
   */
  public final int indexOfTitle(String title) {
      int result = -1;
      for (int i = 0; i < getItemCount(); i++) {
          ListItem cellData = items.get(i);
          if (!(cellData instanceof TitledSettingItem) || !TextUtils.equals(((TitledSettingItem) cellData).getTitle(), title)) continue;
          result = i;
          break;
      }
      return result;
  }

  /**
   * Returns the first keyed item whose key equals key, or -1. Items with a null key are skipped
   * before the comparison unboxes the key, which would otherwise throw.
   */
  public final int indexOfKey(final int key) {
      int result = -1;
      for (int i = 0; i < getItemCount(); i++) {
          ListItem cellData = items.get(i);
          Integer settingKey;
          if (!(cellData instanceof KeyedSettingItem) || (settingKey = ((KeyedSettingItem) cellData).getKey()) == null || settingKey != key) continue;
          result = i;
          break;
      }
      return result;
  }

  /**
   * Replaces the item in place and rebinds only that row; position must already exist in items.
   */
  public final void replaceItem(int position, ListItem item) {
      items.set(position, item);
      notifyItemChanged(position);
  }

  /**
   * startWaiting and stopWaiting do nothing by default; ActionViewHolder, its SubActionViewHolder
   * subclass and HostMemberViewHolder change them.
   */
  public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

      public BaseViewHolder(View itemView) {
          super(itemView);
      }

      public abstract void bind(ListItem item);

      public void startWaiting() { }

      public void stopWaiting() { }
  }

  public final class TitleViewHolder extends BaseViewHolder {

      public final TextView titleView;

      public TitleViewHolder(View itemView) {
          super(itemView);
          titleView = (TextView) itemView.findViewById(R.id.text);
      }

      @Override
      public void bind(ListItem item) {
          TitleItem title = (TitleItem) item;
          titleView.setText(title.title);
      }
  }

  public final class BooleanViewHolder extends BaseViewHolder {

    public SwitchCompat switchView;
    public TextView     labelView;

    public BooleanViewHolder(View itemView) {
        super(itemView);

        switchView = (SwitchCompat) itemView.findViewById(R.id.switcher);
        labelView = (TextView) itemView.findViewById(R.id.text);
        // Detached while bind calls setChecked, so onToggled is reported only for taps.
        switchView.setOnCheckedChangeListener(new ToggleCheckListener(this));
    }

    @Override
    public void bind(ListItem item) {
        BooleanItem toggle = (BooleanItem) item;

        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(toggle.checked);
        switchView.setOnCheckedChangeListener(new ToggleCheckListener(this));
        labelView.setText(toggle.label);
    }

    /**
     * Lets ToggleCheckListener reach items and listener.
     */
    final SettingsAdapter outerAdapter() {
        return SettingsAdapter.this;
    }
  }

  /**
   * Not final, so that SubActionViewHolder can reuse its title, touch and click handling.
   */
  public class ActionViewHolder extends BaseViewHolder {
        public final SettingsAdapter adapter = SettingsAdapter.this;

        public TextView titleView;
        public View     cellView;

        @SuppressLint("ClickableViewAccessibility")
        public ActionViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.settings_action_cell_title);
            cellView = itemView;

            itemView.setOnTouchListener(new ViewTouchListener(this, 1));
            itemView.setOnClickListener(new OptionClickListener(this, 2));
        }

        @Override
        public final void startWaiting() {
            // Loads the wait animation onto the title and disables the whole cell, so it can't be
            // tapped again until stopWaiting.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_wait_animation);
            titleView.clearAnimation();
            titleView.setAnimation(animation);
            cellView.setEnabled(false);
        }

        @Override
        public final void stopWaiting() {
            titleView.clearAnimation();
            cellView.setEnabled(true);
        }

        @Override
        public void bind(ListItem item) {
            // Enabled again on every bind, because a recycled holder may have been left disabled
            // by startWaiting on another row.
            cellView.setEnabled(true);
            SettingsActionCellModel cellModel = (SettingsActionCellModel) item;
            titleView.setText(cellModel.title);

            // Without a context the title is set but its colour is left as it was.
            if (context == null)
                return;

            switch (cellModel.style) {
                case NORMAL:
                    titleView.setTextColor(context.getResources().getColor(R.color.settings_action_normal_title_color));
                    break;
                case DESTRUCTIVE:
                    titleView.setTextColor(context.getResources().getColor(R.color.settings_action_destructive_title_color));
                    break;
                case DIALOG:
                    titleView.setTextColor(context.getResources().getColor(R.color.main_text));
                    break;
            }
        }
    }

  public final class SubActionViewHolder extends ActionViewHolder {

    public final TextView mainTitleView;

    public SubActionViewHolder(View itemView) {
        super(itemView);
        mainTitleView = (TextView) itemView.findViewById(R.id.settings_action_cell_main_title);
    }

    @Override
    public void bind(ListItem item) {
        // The parent bind sets the title and colour first, so the item must also be a
        // SettingsActionCellModel.
        super.bind(item);
        SubActionItem subActionItem = ((SubActionItem) item);
        // A colon is appended, so a main title of Mode shows Mode:.
        mainTitleView.setText(subActionItem.mainTitle + ":");
        // The width is written into the existing layout params, so a width of 120 makes the label
        // 120 px wide.
        mainTitleView.getLayoutParams().width = subActionItem.width;
    }
  }

  public final class EmptyViewHolder extends BaseViewHolder {

      public EmptyViewHolder(View itemView) {
          super(itemView);
      }

      @Override
      public void bind(ListItem item) { }
  }

  public final class FooterViewHolder extends BaseViewHolder {

        public TextView textView;
        /**
         * Updated on each bind; the span reads it when tapped, so the click reports the key of the
         * row bound last.
         */
        public int      key = 0;

        public FooterViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.settings_footer_text);
        }

      @Override
      public void bind(ListItem item) {
          FooterItem footerItem = (FooterItem) item;
          String text = footerItem.text;
          key = footerItem.getKey();
          SpannableString str = new SpannableString(text);
          // Only the first occurrence of linkText becomes a link. If it is absent, the plain text
          // is shown and no span is added.
          int start = text.indexOf(footerItem.linkText);
          if (start < 0) {
              textView.setText(text);
              return;
          }
          // For the text Read the terms with linkText terms, start is 9 and end is 14.
          int end = start + footerItem.linkText.length();
          SettingsAdapter.FooterViewHolder viewHolder = this;
          ClickableSpan span = new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                  SettingsCallback listener = viewHolder.outerAdapter().listener;
                  if (listener != null)
                      listener.onLinkClicked(key);
              }

              @Override
              public void updateDrawState(TextPaint tp) {
                  super.updateDrawState(tp);
              }
          };

          // The TextView needs LinkMovementMethod to pass taps on to the ClickableSpan.
          textView.setMovementMethod(LinkMovementMethod.getInstance());
          // With EXCLUSIVE_EXCLUSIVE, all three spans cover exactly the characters from start to
          // end.
          str.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          str.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.secondary_text)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(str);
      }

      final SettingsAdapter outerAdapter() {
          return SettingsAdapter.this;
      }
  }

  public final class ListViewHolder extends BaseViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public View     cellView;

        public ListViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.settings_action_list_title);
            descriptionView = (TextView) itemView.findViewById(R.id.settings_action_list_description);
            cellView = itemView;

            itemView.setOnClickListener(new ClickDispatcher(this, 6));
        }

        @Override
        public void bind(ListItem item) {
            cellView.setEnabled(true);
            final OptionsItem cellModel = (OptionsItem) item;
            titleView.setText(cellModel.title);
            // selected indexes into options: selected 1 with options Off and On shows On. A null
            // selected throws on intValue.
            descriptionView.setText(cellModel.options.get(cellModel.selected.intValue()));
        }
  }

  public final class MemberViewHolder extends BaseViewHolder {

        public ImageView qrImageView;
        public final SettingsAdapter adapter = SettingsAdapter.this;

        public MemberViewHolder(View itemView) {
            super(itemView);
            qrImageView = (ImageView) itemView.findViewById(R.id.qr_code_image_view);
        }

        @Override
        public void bind(ListItem item) {
            final QrCodeItem qrCodeItem = (QrCodeItem) item;
            // Each bind queues a RunnableAction with the item and a CallbackDispatcher tied to
            // this holder on AsyncTask's default serial executor, off the main thread.
            final CallbackDispatcher dispatcher = new CallbackDispatcher(this, 10);
            AsyncTask.execute(new RunnableAction(2, qrCodeItem, dispatcher));
        }
  }

  public final class FamilyTitleViewHolder extends BaseViewHolder {

        public TextView titleView;
        public TextView limitView;

        public FamilyTitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.settings_title_family);
            limitView = (TextView) itemView.findViewById(R.id.settings_title_family_limit);
        }

        @Override
        public void bind(ListItem item) {
            FamilyTitleItem familyTitleItem = (FamilyTitleItem) item;
            titleView.setText(familyTitleItem.title);
            // Shows the member count over the limit: 3 and 5 give 3/5.
            limitView.setText(familyTitleItem.memberCount.toString() + "/" + familyTitleItem.limit.toString());
        }
  }

  public final class HostMemberViewHolder extends BaseViewHolder {
        public final SettingsAdapter adapter = SettingsAdapter.this;

        public ImageButton removeButton;
        public TextView    nameView;

        public HostMemberViewHolder(View itemView) {
            super(itemView);

            removeButton = (ImageButton) itemView.findViewById(R.id.family_member_remove_button);
            nameView = (TextView) itemView.findViewById(R.id.settings_host_member_name);
            removeButton.setOnClickListener(new ClickDispatcher3(this, 8));
        }

        @Override
        public final void startWaiting() {
            // Disables both the row and the remove button, while the action cell disables only
            // itself.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_wait_animation);
            removeButton.clearAnimation();
            removeButton.setAnimation(animation);
            itemView.setEnabled(false);
            removeButton.setEnabled(false);
        }

        @Override
        public final void stopWaiting() {
            removeButton.clearAnimation();
            itemView.setEnabled(true);
            removeButton.setEnabled(true);
        }

        @Override
        public void bind(ListItem item) {
            // A recycled holder may still have its button disabled from startWaiting on another row.
            removeButton.setEnabled(true);
            AccountMemberItem familyMember = (AccountMemberItem) item;
            // A missing alias shows an empty name, so a recycled row doesn't keep the previous
            // member's name.
            nameView.setText(familyMember.member.getAccountAliasName() != null ? familyMember.member.getAccountAliasName() : "");
        }
  }

  public final class TitleWithIconViewHolder extends BaseViewHolder {

        public final TextView textView;

        public TitleWithIconViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public void bind(ListItem item) {
            TitleWithIconItem iconItem = (TitleWithIconItem) item;
            textView.setText(iconItem.text);
            // The click listener is replaced on every bind rather than set once in the
            // constructor.
            itemView.setOnClickListener(new ClickDispatcher2(this, 8));
        }
  }
}
