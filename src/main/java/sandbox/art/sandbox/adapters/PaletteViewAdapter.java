/*
 * Builds items by filtering palette against selection, then binds each swatch from its palette
 * index: an eraser look for index 0, otherwise an oval in its colour with a readable number, plus
 * the done mark, lock dimming and a 1.2x scale at selectedPosition. Callers set palette,
 * selection, expanded or lockedColors directly and then call refresh, which rebuilds items before
 * notifying. Selection goes through selectPosition, which rebinds only the old and new rows.
 * Adapter positions index items, not the palette, so a position and its colour's index differ once
 * selection hides a colour.
 */
package sandbox.art.sandbox.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callbacks.ClickDispatcher2;
import app.sandbox.boards.BoardEditor;
import compat.ColorUtils;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The colours of the board being coloured, one round swatch each with its number. Colour 0 is the
 * eraser; the palette indices in selection are hidden (colour 0 while the panel is expanded).
 * A colour with no pixels left to colour shows a done mark, and a locked one is dimmed and can't
 * be picked. Listeners get the palette index, not the adapter position.
 */
public class PaletteViewAdapter extends RecyclerView.Adapter<PaletteViewAdapter.ColorViewHolder> {

    public final Context context;
    public final BoardEditor editor;
    public List<Board.PaletteColor> palette;
    public List<Board.PaletteColor> items = new ArrayList<>();
    /**
     * Starts as a list holding only null, so no real index is hidden at first; the list is
     * immutable, so assign a new list rather than adding to it.
     */
    public List<Integer> selection = Collections.singletonList(null);
    public List<Integer> lockedColors;
    public boolean expanded;
    /**
     * Overwritten with !expanded on every updateItems, so setting it directly lasts only until the
     * next refresh.
     */
    public boolean collapsed = true;
    public boolean hasZeroColor;
    public boolean highlightSelection = true;
    public boolean selectionEnabled = true;
    public boolean notifyEnabled = true;
    /**
     * An adapter position into items, or -1 for none; refresh leaves it unchanged, so after items
     * change it may point at a different colour.
     */
    public int selectedPosition = -1;
    /**
     * The holder last bound or checked at selectedPosition; RecyclerView may since have recycled
     * it for another row.
     */
    public ColorViewHolder selectedItem;
    public int labelColor = Color.BLACK;
    /**
     * Set from outside; while both are -1 no position lies in the range, so no done mark fades in.
     */
    public int firstVisiblePosition = -1;
    public int lastVisiblePosition = -1;
    public ColorListener clickListener;
    public ColorListener longClickListener;

    public PaletteViewAdapter(Context context, List<Board.PaletteColor> palette, BoardEditor editor) {
        this.context = context;
        this.palette = palette;
        this.editor = editor;
        // Items must exist before the first getItemCount or bind, because both read items rather
        // than palette.
        updateItems();
    }

    /** Shows the palette again after palette, selection or expanded changed, unless notifyEnabled is off. */
    public void refresh() {
        updateItems();
        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies only the two affected positions, so only they rebind and change scale; for example,
     * going from 2 to 5 rebinds rows 2 and 5, and passing -1 clears the highlight.
     */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public Board.PaletteColor getColor(int position) {
        return items.get(position);
    }

    public void updateItems() {
        // Example: palette indices 0, 1, 2, 3 with selection [2] give items 0, 1, 3, so position 2
        // shows index 3.
        items = new ArrayList<>();
        for (Board.PaletteColor color : palette) {
            if (!selection.contains(color.getIndex())) {
                items.add(color);
            }
        }
        collapsed = !expanded;
        // True only when the first remaining swatch is the eraser, which is false when items is
        // empty or when selection hides index 0.
        hasZeroColor = !items.isEmpty() && items.get(0).getIndex() == 0;
    }

    public boolean isLocked(int index) {
        // A null lockedColors means nothing is locked.
        return lockedColors != null && lockedColors.contains(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are palette indices, so they stay unique only while the palette repeats no index.
        return items.get(position).getIndex();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_color_view, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        Board.PaletteColor color = items.get(position);
        int index = color.getIndex();
        if (index == 0) {
            holder.colorView.setBackgroundResource(R.drawable.eraser_shape);
            holder.numberView.setText("");
            holder.numberView.setTextColor(labelColor);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color.getColorInt());
            shape.setStroke(1, ColorUtils.getColor(context, R.color.light_palette_color_stroke_color));
            holder.colorView.setBackground(shape);
            holder.numberView.setText(String.valueOf(index));
            // White digits on a dark swatch and black on a light one keep the number readable.
            holder.numberView.setTextColor(ColorUtils.isDarkColor(color.getColorInt()) ? Color.WHITE : Color.BLACK);
        }
        // A colour is done when the board's stats keep no count for it; the eraser is never done.
        boolean done = index != 0 && editor.board.getStat().countOfColor(index) == null;
        holder.numberView.setVisibility(done ? View.INVISIBLE : View.VISIBLE);
        holder.doneView.setVisibility(done ? View.VISIBLE : View.GONE);
        // Only a colour in sight that has just been finished fades its mark in.
        if (done && !holder.done && position >= firstVisiblePosition && position <= lastVisiblePosition) {
            holder.doneView.setAlpha(0.0F);
            holder.doneView.animate().alpha(1.0F).setDuration(200L).start();
        }
        // Remembering the last bound state keeps a rebind of an already finished colour from
        // replaying the fade.
        holder.done = done;
        holder.itemView.setAlpha(isLocked(index) ? 0.4F : 1.0F);
        // Highlighting can be switched off while the selected position is still tracked.
        float scale = highlightSelection && position == selectedPosition ? 1.2F : 1.0F;
        holder.colorView.setScaleX(scale);
        holder.colorView.setScaleY(scale);
        if (position == selectedPosition) {
            selectedItem = holder;
        }
    }

    public interface ColorListener {
        void onColorSelected(int index);
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        public final View colorView;
        public final TextView numberView;
        public final ImageView doneView;
        public boolean done;

        public ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.palette_color);
            numberView = view.findViewById(R.id.palette_number);
            doneView = view.findViewById(R.id.palette_done);
            view.setOnClickListener(new ClickDispatcher2(this, 7));
            view.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // NO_POSITION occurs while the adapter is mid-update; returning false lets the
                // long press go unhandled.
                if (position == RecyclerView.NO_POSITION || longClickListener == null) {
                    return false;
                }
                longClickListener.onColorSelected(items.get(position).getIndex());
                return true;
            });
        }

        /**
         * Selects this colour unless selection is off or the colour is locked; with notify, the
         * click listener hears its palette index.
         */
        public void setChecked(boolean notify) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !selectionEnabled) {
                return;
            }
            int index = items.get(position).getIndex();
            if (isLocked(index)) {
                return;
            }
            // selectedItem is set before selectPosition, so it already points at this holder when
            // the rows rebind.
            selectedItem = this;
            selectPosition(position);
            if (notify && clickListener != null) {
                clickListener.onColorSelected(index);
            }
        }
    }
}
