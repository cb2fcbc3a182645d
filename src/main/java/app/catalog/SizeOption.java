/*
 * Fixed set of integer size options built once in the static initializer. ALL_VALUES holds sixteen
 * of them in ascending order from 1 to 128. ZERO is kept apart and is not in that list, while
 * MEDIUM, value 64, is also one of its entries.
 */
package app.catalog;

import java.util.ArrayList;

public final class SizeOption {
    public int value;
    /**
     * Not added to ALL_VALUES, so code iterating the list never sees value 0.
     */
    public static final SizeOption ZERO;
    public static final ArrayList ALL_VALUES;
    public static final SizeOption MEDIUM;

    static {
        ZERO = new SizeOption(0);
        SizeOption option1 = new SizeOption(1);
        SizeOption option8 = new SizeOption(8);
        SizeOption option9 = new SizeOption(9);
        SizeOption option10 = new SizeOption(10);
        SizeOption option12 = new SizeOption(12);
        SizeOption option13 = new SizeOption(13);
        SizeOption option14 = new SizeOption(14);
        SizeOption option25 = new SizeOption(25);
        SizeOption option34 = new SizeOption(34);
        SizeOption option35 = new SizeOption(35);
        SizeOption option38 = new SizeOption(38);
        SizeOption option39 = new SizeOption(39);
        SizeOption option57 = new SizeOption(57);
        MEDIUM = new SizeOption(64);
        SizeOption option93 = new SizeOption(93);
        SizeOption option128 = new SizeOption(128);
        // Entries are added in ascending order of value, so list order equals size order.
        ALL_VALUES = new ArrayList();
        ALL_VALUES.add(option1);
        ALL_VALUES.add(option8);
        ALL_VALUES.add(option9);
        ALL_VALUES.add(option10);
        ALL_VALUES.add(option12);
        ALL_VALUES.add(option13);
        ALL_VALUES.add(option14);
        ALL_VALUES.add(option25);
        ALL_VALUES.add(option34);
        ALL_VALUES.add(option35);
        ALL_VALUES.add(option38);
        ALL_VALUES.add(option39);
        ALL_VALUES.add(option57);
        // The same instance as MEDIUM, so reference comparisons between the constant and list
        // entries match.
        ALL_VALUES.add(MEDIUM);
        ALL_VALUES.add(option93);
        ALL_VALUES.add(option128);
    }

    public SizeOption(int value) {
        this.value = value;
    }
}
