package app.adapters;

import android.widget.CompoundButton;

import settings.BooleanItem;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final SettingsAdapter.BooleanViewHolder holder;

  public ToggleCheckListener(SettingsAdapter.BooleanViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    SettingsAdapter parentAdapter = holder.outerAdapter();

    // Does nothing without a listener. Otherwise it keeps the new state in the row's item, so a
    // rebind shows it, and reports the holder's current position, the new state and the item's key.
    if (parentAdapter.listener != null && holder.getAdapterPosition() != -1) {
      BooleanItem toggle = (BooleanItem) parentAdapter.items.get(holder.getAdapterPosition());
      parentAdapter.items.set(holder.getAdapterPosition(), new BooleanItem(isChecked, toggle.label, toggle.key));
      parentAdapter.listener.onToggled(holder.getAdapterPosition(), isChecked, toggle.key);
    }
  }
}
