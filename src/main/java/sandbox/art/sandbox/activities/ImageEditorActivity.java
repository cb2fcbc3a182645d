/*
 * Loads the photo on the io scheduler, keeps it in sourceBitmap and drives two paths from it. One
 * is the adapter's previews of every suite. The other filters the photo with the selected suite on
 * the computation scheduler, and onFilterApplied then makes a board of a filtered picture on the
 * io scheduler. The size and colour bars don't rebuild suites; they change the single ScaleFilter
 * and QuantizeFilter that every suite shares and run both paths again. Each Rx chain is tied to
 * ON_DESTROY through AutoDispose, and a new filtering run disposes the previous one.
 */
package sandbox.art.sandbox.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.adapters.FilterAdapter;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.TempDirHolder;
import app.boards3.TaskCallable;
import app.callbacks.ActionConsumer;
import app.callbacks.AnimatorUpdateDispatcher;
import app.callbacks.BoardCallable;
import app.callbacks.ConsumerDispatcher;
import app.callbacks.ImageEditorConsumer;
import app.callbacks.ImageEditorDispatcher;
import app.callbacks.ResultConsumer;
import app.core.CallbackDispatcher;
import app.events.MultiCallback;
import app.tasks.TaskDispatcher;
import filters.BitmapFilter;
import filters.ClaheFilter;
import filters.ContrastFilter;
import filters.QuantizeFilter;
import filters.ScaleFilter;
import filters.SkinSmoothFilter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.views.FilteredImageView;

/**
 * Makes a board of a photo: the photo (the intent's data) is cropped to a square, each filter
 * suite shows a preview, and the chosen one is scaled to the board size and reduced to the number
 * of colours chosen on the two bars. "Create" saves the board and returns its id in the
 * IMAGE_EDITOR_BOARD_ID extra.
 */
public class ImageEditorActivity extends AppCompatActivity implements FilterAdapter.FilterSelectionListener {

    public static final int INITIAL_STATE = 0;
    public static final int REQUEST_CODE = 701;

    /** Board sizes and palette sizes on offer; the second of each is the default. */
    public static final int[] SIZES = {32, 48, 64, 96};
    /**
     * Index 1 is 16 colours, which pairs with the 48-cell board that SIZES[1] gives.
     */
    public static final int[] COLORS = {8, 16, 24, 32};

    /** Photos are decoded down to about this side before any filter runs. */
    public static final int MAX_PHOTO_SIZE = 1024;

    public Binding binding;
    public Splash splash;
    public FilterAdapter filterAdapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TempDirHolder storageHelper;
    public AccountRepository taskRunner;
    public ValueAnimator animator;
    /**
     * An index into the adapter's suites; it starts at 0, the "original" suite.
     */
    public int selectedFilter;
    /**
     * Null until the photo is decoded, so applyFilter and onBoardOptionChanged leave the photo
     * alone until then.
     */
    public Bitmap sourceBitmap;
    /**
     * One instance of each is put into every suite, so changing a field here changes all suites at
     * once.
     */
    public final ScaleFilter scaleFilter = new ScaleFilter();
    public final QuantizeFilter quantizeFilter = new QuantizeFilter();
    /**
     * The filtering run in flight, kept so that a newer run can dispose it.
     */
    public Disposable filterTask;

    /** The views of activity_image_editor; the code names the button and the preview twice. */
    public static final class Binding {
        public final FilteredImageView filterImageView;
        public final FilteredImageView editorView;
        public final RecyclerView filters;
        public final IndicatorSeekBar sizeBar;
        public final IndicatorSeekBar colorsBar;
        public final Button actionButton;
        public final Button doneButton;
        public final View progressView;
        public final ProgressBar progressBar;

        public Binding(Activity activity) {
            filterImageView = activity.findViewById(R.id.editor_image);
            editorView = filterImageView;
            filters = activity.findViewById(R.id.editor_filters);
            sizeBar = activity.findViewById(R.id.editor_size);
            colorsBar = activity.findViewById(R.id.editor_colors);
            actionButton = activity.findViewById(R.id.editor_action);
            doneButton = actionButton;
            progressView = activity.findViewById(R.id.editor_progress);
            progressBar = activity.findViewById(R.id.editor_progress_bar);
        }
    }

    /** Covers the screen while the photo loads. */
    public static final class Splash {
        public final View root;
        public final View animatedView;

        public Splash(Activity activity) {
            root = activity.findViewById(R.id.editor_splash);
            animatedView = activity.findViewById(R.id.editor_splash_icon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        binding = new Binding(this);
        splash = new Splash(this);
        storageHelper = new TempDirHolder(this);
        taskRunner = AppServices.getAssetStore(this);
        // These defaults match the bars, which setUpBar starts on their second tick.
        scaleFilter.size = SIZES[1];
        scaleFilter.smoothness = 1f;
        quantizeFilter.maxColors = COLORS[1];

        filterAdapter = new FilterAdapter(this, createSuites(), Collections.<String>emptyList());
        filterAdapter.listener = this;
        binding.filters.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.filters.setAdapter(filterAdapter);
        setUpBar(binding.sizeBar, SIZES);
        setUpBar(binding.colorsBar, COLORS);
        binding.actionButton.setOnClickListener(new TapActionListener(this, 1));

        ContentResolver resolver = getContentResolver();
        Uri photo = getIntent().getData();
        // The resolver and the uri are taken on the main thread. Only the decode runs on io, and
        // the bitmap comes back on the main thread.
        Single<Bitmap> loading = Single.fromCallable(() -> decodePhoto(resolver, photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new ResultConsumer(0, this, AnimationUtils.loadAnimation(this, R.anim.scale_wait_animation)));
        // Tied to ON_DESTROY, so a photo decoded after the screen is gone is not delivered.
        loading.as(AutoDispose.<Bitmap>autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ConsumerDispatcher(this, 0), new ImageEditorConsumer(this, 0));
    }

    /** Every suite ends in the shared scale and quantize filters, so the two bars set all of them. */
    public final List<FilterSuite> createSuites() {
        ContrastFilter contrast = new ContrastFilter();
        // These strengths are fixed; the bars change only the scale and colour filters.
        contrast.hue = 0.2f;
        SkinSmoothFilter smooth = new SkinSmoothFilter();
        smooth.strength = 0.5f;
        // The list order sets the adapter positions, so position 0 is the unfiltered suite that
        // selectedFilter starts on. Only "smooth" is marked paid.
        return Arrays.asList(
                suite("original", R.string.image_editor_filter_original, false),
                suite("contrast", R.string.image_editor_filter_contrast, false, contrast),
                suite("details", R.string.image_editor_filter_details, false, new ClaheFilter()),
                suite("smooth", R.string.image_editor_filter_smooth, true, smooth));
    }

    private FilterSuite suite(String id, int name, boolean paid, BitmapFilter... effects) {
        // Each suite gets its own list, ordered as its own effects, then scaling to the board
        // size, then colour reduction. "original" holds only those last two.
        List<BitmapFilter> filters = new ArrayList<>(Arrays.asList(effects));
        filters.add(scaleFilter);
        filters.add(quantizeFilter);
        List<FilterSuite.Property> properties = new ArrayList<>();
        if (paid) {
            properties.add(FilterSuite.Property.PAID);
        }
        return new FilterSuite(id, getString(name), properties, filters);
    }

    private void setUpBar(IndicatorSeekBar bar, int[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = String.valueOf(values[i]);
        }
        bar.setTickCount(values.length);
        bar.customTickTexts(texts);
        // With four values the ticks sit at 0, 33.3, 66.7 and 100, so 100 / 3 puts the thumb on
        // the second tick: 48 on the size bar, 16 on the colours bar.
        bar.setProgress(100f / (values.length - 1));
        bar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams params) {
                // thumbPosition is the tick index, 0 to 3, and it picks the value; which bar moved
                // is found by comparing with sizeBar. Only onSeeking acts, so changes apply while
                // the thumb is dragged.
                onBoardOptionChanged(bar == binding.sizeBar, values[params.thumbPosition]);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    /** A new board size or palette size: the previews and the preview of the board are made again. */
    public final void onBoardOptionChanged(boolean size, int value) {
        // The shared filter is changed in place, and every suite sees the change at once.
        if (size) {
            scaleFilter.size = value;
        } else {
            quantizeFilter.maxColors = value;
        }
        // Before the photo has loaded, only the value is kept and it takes effect in
        // onBitmapReady. After that, the adapter gets the bitmap again for its previews and the
        // selected suite runs again.
        if (sourceBitmap != null) {
            filterAdapter.setSourceBitmap(sourceBitmap);
            applyFilter();
        }
    }

    /** The photo as a square bitmap, cut from its middle; a file that is no picture is refused. */
    public static Bitmap decodePhoto(ContentResolver resolver, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No photo");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. It uses up the stream, so the photo is opened a
        // second time for the real decode.
        options.inJustDecodeBounds = true;
        try (InputStream stream = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, options);
        }
        options.inSampleSize = 1;
        // The sample size doubles while the short side stays at least 1024 after one more halving.
        // A 4000 x 3000 photo gives 3000 / 2 = 1500, so the size becomes 2; then 3000 / 4 = 750
        // stops the loop, and the photo decodes at 2000 x 1500. If the bounds can't be read, both
        // sides are -1 and the loop doesn't run.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream stream = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        // A null bitmap, or one with a zero side, is refused with an IOException, which goes to
        // the load's error consumer.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            throw new IOException("Not a picture: " + uri);
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The square is cut from the middle: at 2000 x 1500 the side is 1500 and the offsets are
        // (2000 - 1500) / 2 = 250 and 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public final void onBitmapReady(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The splash animation is stopped before the splash is hidden; then the previews and the
        // board preview start from the new photo.
        splash.animatedView.clearAnimation();
        splash.root.setVisibility(View.GONE);
        filterAdapter.setSourceBitmap(bitmap);
        applyFilter();
    }

    /** Runs the selected suite on the photo; the result becomes the preview of the board. */
    public final void applyFilter() {
        FilterSuite suite = filterAdapter.getFilter(selectedFilter);
        // With no photo yet, or no suite at selectedFilter, nothing runs and any earlier run is
        // left alone.
        if (sourceBitmap == null || suite == null) {
            return;
        }
        // The earlier run is disposed so that its late result can't replace the preview of the
        // newer choice.
        if (filterTask != null) {
            filterTask.dispose();
        }
        // Filtering is CPU work, so it runs on the computation scheduler. TaskDispatcher(this, 4)
        // runs after success, after an error or on disposal.
        Single<Bitmap> filtering = Single.fromCallable((Callable<Bitmap>) new TaskCallable(1, suite, sourceBitmap))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new TaskDispatcher(this, 4));
        filterTask = filtering.as(AutoDispose.<Bitmap>autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new CallbackDispatcher(this, 1), new ImageEditorConsumer(this, 0));
    }

    /** Makes the board of the filtered picture; the progress shows if it takes more than 700 ms. */
    public final void onFilterApplied(Bitmap bitmap) {
        // The board is made on io. Both doOnSubscribe actions run, in the order listed, when the
        // chain is subscribed, and MultiCallback(this, 2) runs after success, after an error or on
        // disposal.
        Single<Object> making = Single.fromCallable((Callable<Object>) new BoardCallable(0, this, bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new ImageEditorConsumer(this, 1))
                .doOnSubscribe(new ImageEditorDispatcher(this, 0))
                .doFinally(new MultiCallback(this, 2));
        making.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ActionConsumer(this, 1), new ImageEditorDispatcher(this, 1));
    }

    public final void showProgress() {
        binding.progressView.setVisibility(View.VISIBLE);
        // The progress is timed, not measured: it counts 0 to 100 over 3000 ms, about one step
        // every 30 ms.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(3000);
        animator.addUpdateListener(new AnimatorUpdateDispatcher(this, 0));
        animator.start();
    }

    public final void showErrorMessage(String message) {
        // The splash is hidden here too, so a failed photo load doesn't leave it covering the
        // screen.
        splash.animatedView.clearAnimation();
        splash.root.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the purchase screen that a paid filter opened
        if (requestCode == 702) {
            binding.actionButton.setEnabled(true);
        }
    }
}
