package sandbox.art.sandbox.image_processing;

import java.util.List;

import filters.BitmapFilter;

/**
 * A preset of the image editor: the filters it runs on the photo, in order, under one name.
 */
public final class FilterSuite {

    public enum Property {
        PAID
    }

    public final String id;
    public final String name;
    public final List<Property> properties;
    public final List<BitmapFilter> filters;

    public FilterSuite(String id, String name, List<Property> properties, List<BitmapFilter> filters) {
        this.id = id;
        this.name = name;
        this.properties = properties;
        this.filters = filters;
    }
}
