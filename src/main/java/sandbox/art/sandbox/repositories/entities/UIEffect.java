package sandbox.art.sandbox.repositories.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.RandomUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The effect shown on a finished board: particles drawn from the downloaded resources (files,
 * one per URL), how many appear at a time, how long each turns, the colours left out, and an
 * optional flare.
 */
public class UIEffect implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> resourcesUrls = new ArrayList<>();
    private final ArrayList<String> resourcesFiles = new ArrayList<>();
    private ArrayList<Integer> excludeColorIndexes = new ArrayList<>();
    private Range<Integer> itemsPerTime;
    private Range<Integer> rotateDuration;
    private FlareEffect flareEffect;
    private transient List<Bitmap> resources;

    public List<String> getResourcesUrls() {
        return resourcesUrls;
    }

    public void setResourcesUrls(ArrayList<String> resourcesUrls) {
        this.resourcesUrls = resourcesUrls;
    }

    /** The paths of the downloaded resources. */
    public List<String> getResourcesFiles() {
        return resourcesFiles;
    }

    public List<Integer> getExcludeColorIndexes() {
        return excludeColorIndexes;
    }

    public void setExcludeColorIndexes(ArrayList<Integer> excludeColorIndexes) {
        this.excludeColorIndexes = excludeColorIndexes;
    }

    public void setItemsPerTime(Range<Integer> itemsPerTime) {
        this.itemsPerTime = itemsPerTime;
    }

    public void setRotateDuration(Range<Integer> rotateDuration) {
        this.rotateDuration = rotateDuration;
    }

    public FlareEffect getFlareEffect() {
        return flareEffect;
    }

    public void setFlareEffect(FlareEffect flareEffect) {
        this.flareEffect = flareEffect;
    }

    public int getRandomItemPerTime() {
        return random(itemsPerTime);
    }

    public int getRandomRotateDuration() {
        return random(rotateDuration);
    }

    /** One of the resources as a bitmap; null when none could be read. */
    public Bitmap getRandomResource() {
        if (resources == null) {
            resources = new ArrayList<>();
            for (String path : resourcesFiles) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    resources.add(bitmap);
                }
            }
        }
        return resources.isEmpty() ? null : resources.get(RandomUtils.nextInt(0, resources.size()));
    }

    private static int random(Range<Integer> range) {
        return range == null ? 0 : RandomUtils.nextInt(range.getMinimum(), range.getMaximum() + 1);
    }
}
