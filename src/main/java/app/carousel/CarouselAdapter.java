/*
 * Feeds a seemingly endless image list from location strings that Picasso loads. The item count is
 * reported as Integer.MAX_VALUE, and each position wraps onto the real list by modulo. Each holder
 * owns its ImageView, a scaling transformation and the current Picasso target. Binding cancels the
 * holder's previous request before starting a new one, so a recycled view only receives the bitmap
 * of its latest binding.
 */
package app.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.R;

public final class CarouselAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so changes the caller makes to the list show up in later bindings.
     */
    public final List<String> items;

    public static final class CarouselViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        /**
         * Replaced on every bind and kept so that the next bind can cancel the pending request.
         */
        public ImageTargetLoader imageTarget;
        public final Picasso picasso;
        public final ImageScaleTransformation transformation;

        public CarouselViewHolder(View itemView) {
            super(itemView);

            this.image = itemView.findViewById(R.id.user_colored_image);
            this.picasso = Picasso.get();
            this.transformation = new ImageScaleTransformation(this.image);
        }
    }

    public CarouselAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inapp_circular_image_view, parent, false);
        return new CarouselViewHolder(inflater);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CarouselViewHolder holder = (CarouselViewHolder) viewHolder;
        int size = this.items.size();
        if (size > 0) {
            // Maps the virtual position onto the real list; for example, with 3 items position 7
            // becomes index 1. An empty list binds nothing and leaves the view as it was.
            int index = position % size;
            if (index >= 0 && index < this.items.size()) {
                final String currentItem = this.items.get(index);

                // cancel previous picasso job.
                holder.image.setImageBitmap(null);
                if (holder.imageTarget != null) {
                    holder.picasso.cancelRequest(holder.imageTarget);
                    holder.imageTarget = null;
                }
                holder.imageTarget = new ImageTargetLoader(holder);

                // fetch the image and set it in image view.
                RequestCreator requestBuilder = holder.picasso.load(currentItem);
                requestBuilder.transform(holder.transformation);
                requestBuilder.into(holder.imageTarget);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Forward scrolling never reaches an end; positions are folded back onto the items in
        // onBindViewHolder.
        return Integer.MAX_VALUE;
    }
}
