package sandbox.art.sandbox.repositories.entities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A pixel board: its pixels (content), palette, properties, previews and colouring progress.
 * The fields marked @Expose are the board's meta.json; the content is stored apart, in its flat
 * form, and the bitmaps as image files.
 */
public class Board {

    public enum Property {
        NEW,
        PAID,
        HARD,
        SECRET,
        ANIMATION,
        SIMILAR,
        SHARED_CONTENT,
        SHARED_COMMON_CONTENT,
        PERSONAL_CONTENT,
        IMAGE_EDITOR,
        ANDROID_IMPORTED,
        INITIAL_EMPTY_BOARD,
        FIRST_FRAME_EMPTY,
        FIRST_FRAME_CONTAINS_10_PAINTED_PIXELS
    }

    /** Colours of the palette shown when neither the board nor the device state gives one. */
    private static final String[] DEFAULT_COLORS = {
            "#FFFFFF", "#000000", "#7F7F7F", "#C3C3C3", "#FFFFFF", "#880015", "#B97A57", "#ED1C24",
            "#FFAEC9", "#FF7F27", "#FFC90E", "#FFF200", "#EFE4B0", "#22B14C", "#B5E61D", "#00A2E8",
            "#99D9EA", "#3F48CC", "#7092BE", "#A349A4", "#C8BFE7"};

    @Expose private String id;
    @Expose private String remoteId;
    @Expose private List<Property> properties = new ArrayList<>();
    @Expose private List<PaletteColor> palette;
    @Expose private List<PaletteColor> originalPalette;
    @Expose private String previewGrayUrl;
    @Expose private String previewColorUrl;
    @Expose private String previewGrayScaleTransparentUrl;
    @Expose private String animationUrl;
    @Expose private boolean animationOutdated;
    @Expose private Copyright copyright;
    @Expose private Stat stat = new Stat();

    private BoardContent content;
    private long lastContentChecksum;
    private boolean paletteChanged;
    private Bitmap previewGray;
    private String previewGrayPath;
    private Bitmap previewUserMask;
    private String previewUserMaskPath;
    private byte[] animationData;

    public static List<PaletteColor> getDefaultPalette() {
        List<PaletteColor> palette = new ArrayList<>();
        for (int i = 0; i < DEFAULT_COLORS.length; i++) {
            palette.add(new PaletteColor(i, DEFAULT_COLORS[i]));
        }
        return palette;
    }

    /** Boards that list the same properties and keep the same id and progress are equal. */
    public boolean isEqualToBoard(Board board) {
        return board != null && TextUtils.equals(id, board.id)
                && getProperties().equals(board.getProperties())
                && getStat().getNonZeroPixelsColored() == board.getStat().getNonZeroPixelsColored()
                && TextUtils.equals(animationUrl, board.animationUrl);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties == null ? new ArrayList<>() : new ArrayList<>(properties);
    }

    public boolean hasProperty(Property property) {
        return getProperties().contains(property);
    }

    public void addProperty(Property property) {
        if (!hasProperty(property)) {
            getProperties().add(property);
        }
    }

    public void removeProperty(Property property) {
        getProperties().remove(property);
    }

    public boolean isPaid() {
        return hasProperty(Property.PAID);
    }

    public boolean isHard() {
        return hasProperty(Property.HARD);
    }

    public boolean isSecret() {
        return hasProperty(Property.SECRET);
    }

    public boolean isPersonal() {
        return hasProperty(Property.PERSONAL_CONTENT);
    }

    public boolean isPersonalWithAnimation() {
        return isPersonal() && hasProperty(Property.ANIMATION);
    }

    /** A board from the feed that comes with an animation of its own. */
    public boolean isAnimated() {
        return !isPersonal() && hasProperty(Property.ANIMATION);
    }

    /** Either animation of a board from the feed may play. */
    public boolean isAllowedAnimation() {
        return isAllowedGrayScaleAnimation() || isAllowedColorAnimation();
    }

    /** The user drew it, or made it from a picture. */
    public boolean createdByUser() {
        return isPersonal() || hasProperty(Property.IMAGE_EDITOR);
    }

    /** The gray animation plays before colouring starts. */
    public boolean isAllowedGrayScaleAnimation() {
        return isAnimated() && !TextUtils.isEmpty(animationUrl) && !getStat().isStarted();
    }

    /** The colour animation plays once every pixel is painted. */
    public boolean isAllowedColorAnimation() {
        return isAnimated() && !TextUtils.isEmpty(animationUrl) && getStat().isAllPixelPainted();
    }

    /** A secret board is shared only once it is revealed by colouring. */
    public boolean canBeShared() {
        return !isSecret() || getStat().isAllPixelPainted();
    }

    /** Boards from the server show their finishing effect; the user's own don't. */
    public boolean canUseUIEffect() {
        return !isPersonal() && !hasProperty(Property.IMAGE_EDITOR);
    }

    /** An empty board that was never painted is not kept. */
    public boolean notForSaving() {
        return hasProperty(Property.INITIAL_EMPTY_BOARD) && getStat().getNonZeroPixelsColored() == 0;
    }

    public BoardContent getContent() {
        return content;
    }

    public void setContent(BoardContent content) {
        this.content = content;
    }

    public int getWidth() {
        return content == null ? 0 : content.getWidth();
    }

    public int getHeight() {
        return content == null ? 0 : content.getHeight();
    }

    public long getLastContentChecksum() {
        return lastContentChecksum;
    }

    public void setLastContentChecksum(long lastContentChecksum) {
        this.lastContentChecksum = lastContentChecksum;
    }

    public List<PaletteColor> getPalette() {
        return palette;
    }

    public void setPalette(List<PaletteColor> palette) {
        this.palette = palette;
    }

    /** The palette the board came with; the same as getPalette() until a custom one is used. */
    public List<PaletteColor> getOriginalPalette() {
        return originalPalette != null ? originalPalette : palette;
    }

    public void setOriginalPalette(List<PaletteColor> originalPalette) {
        this.originalPalette = originalPalette;
    }

    public boolean isCustomPaletteUsed() {
        return originalPalette != null;
    }

    /** Keeps the current palette as the original and goes on with an editable copy. */
    public void switchToCustomPalette() {
        if (originalPalette == null) {
            originalPalette = palette;
            palette = new ArrayList<>();
            for (PaletteColor color : originalPalette) {
                palette.add(new PaletteColor(color.getIndex(), color.getColor()));
            }
        }
    }

    /** Goes back to the palette the board came with. */
    public void switchToOriginalPalette() {
        if (originalPalette != null) {
            palette = originalPalette;
            originalPalette = null;
        }
    }

    public boolean isPaletteChanged() {
        return paletteChanged;
    }

    public void setPaletteChanged(boolean paletteChanged) {
        this.paletteChanged = paletteChanged;
    }

    /** The colour of a palette index; 0 (transparent) when the palette has no such index. */
    public int getColorByIndex(int index) {
        if (palette != null) {
            for (PaletteColor color : palette) {
                if (color.getIndex() == index) {
                    return color.getColorInt();
                }
            }
        }
        return Color.TRANSPARENT;
    }

    public String getPreviewGrayUrl() {
        return previewGrayUrl;
    }

    public void setPreviewGrayUrl(String previewGrayUrl) {
        this.previewGrayUrl = previewGrayUrl;
    }

    public String getPreviewColorUrl() {
        return previewColorUrl;
    }

    public void setPreviewColorUrl(String previewColorUrl) {
        this.previewColorUrl = previewColorUrl;
    }

    public String getPreviewGrayScaleTransparentUrl() {
        return previewGrayScaleTransparentUrl;
    }

    public void setPreviewGrayScaleTransparentUrl(String previewGrayScaleTransparentUrl) {
        this.previewGrayScaleTransparentUrl = previewGrayScaleTransparentUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public boolean isAnimationOutdated() {
        return animationOutdated;
    }

    public void setAnimationOutdated(boolean animationOutdated) {
        this.animationOutdated = animationOutdated;
    }

    public byte[] getAnimationData() {
        return animationData;
    }

    public void setAnimationData(byte[] animationData) {
        this.animationData = animationData;
    }

    public Copyright getCopyright() {
        return copyright;
    }

    public void setCopyright(String name, String url) {
        this.copyright = new Copyright(name, url);
    }

    public Stat getStat() {
        if (stat == null) {
            stat = new Stat();
        }
        return stat;
    }

    public Bitmap getPreviewGray() {
        return previewGray;
    }

    public void setPreviewGray(Bitmap previewGray) {
        this.previewGray = previewGray;
    }

    public String getPreviewGrayPath() {
        return previewGrayPath;
    }

    public void setPreviewGrayPath(String previewGrayPath) {
        this.previewGrayPath = previewGrayPath;
    }

    public Bitmap getPreviewUserMask() {
        return previewUserMask;
    }

    public void setPreviewUserMask(Bitmap previewUserMask) {
        this.previewUserMask = previewUserMask;
    }

    public String getPreviewUserMaskPath() {
        return previewUserMaskPath;
    }

    public void setPreviewUserMaskPath(String previewUserMaskPath) {
        this.previewUserMaskPath = previewUserMaskPath;
    }

    public static class Copyright {
        @Expose private final String name;
        @Expose private final String url;

        public Copyright(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /** A palette entry: its index, which the pixels name, and its colour as "#RRGGBB". */
    public static class PaletteColor implements Serializable {
        @Expose private final int index;
        @Expose private String color;

        public PaletteColor(int index, String color) {
            this.index = index;
            this.color = color;
        }

        public PaletteColor(int index, int color) {
            this(index, String.format("#%06X", color & 0xFFFFFF));
        }

        public int getIndex() {
            return index;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        /** A colour given without its "#" is read the same; one that can't be read is white. */
        public int getColorInt() {
            if (color == null) {
                return Color.WHITE;
            }
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                return Color.WHITE;
            }
        }
    }

    /**
     * One cell: the palette index it should get (origin, 0 for none) and the one the user painted,
     * which counts once overwritten is set.
     */
    public static class BoardPixel implements Serializable {
        private final int originColorIndex;
        private int userColorIndex;
        private boolean overwritten;

        public BoardPixel(int originColorIndex) {
            this.originColorIndex = originColorIndex;
        }

        public BoardPixel(int originColorIndex, int userColorIndex, boolean overwritten) {
            this.originColorIndex = originColorIndex;
            this.userColorIndex = userColorIndex;
            this.overwritten = overwritten;
        }

        public int getOriginColorIndex() {
            return originColorIndex;
        }

        public int getUserColorIndex() {
            return userColorIndex;
        }

        public void setUserColorIndex(int userColorIndex) {
            this.userColorIndex = userColorIndex;
        }

        public boolean isOverwritten() {
            return overwritten;
        }

        public void setOverwritten(boolean overwritten) {
            this.overwritten = overwritten;
        }

        public boolean isCorrect() {
            return overwritten && userColorIndex == originColorIndex;
        }
    }

    /**
     * The pixels of a board, addressed as (x, y) with x the column and y the row.
     *
     * The flat form, which the server sends and the app stores, is the width, the height and then
     * the cells row after row, all separated by commas. A cell is its origin index, followed by "/"
     * and the user's index once the user has painted it: "2,1,3,0/5" is a 2x1 board whose first
     * cell should be 3 and is unpainted, and whose second cell has no colour and was painted 5.
     */
    public static class BoardContent implements Serializable {
        private final BoardPixel[][] pixels;

        public BoardContent() {
            this(new BoardPixel[0][0]);
        }

        public BoardContent(BoardPixel[][] pixels) {
            this.pixels = pixels;
        }

        public int getWidth() {
            return pixels.length;
        }

        public int getHeight() {
            return pixels.length == 0 ? 0 : pixels[0].length;
        }

        /** Null outside the board. */
        public BoardPixel get(int x, int y) {
            if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
                return null;
            }
            return pixels[x][y];
        }

        public void set(int x, int y, BoardPixel pixel) {
            pixels[x][y] = pixel;
        }

        /** A copy of the pixels, so a content built from it shares nothing with this one. */
        public BoardPixel[][] toArray() {
            BoardPixel[][] copy = new BoardPixel[getWidth()][getHeight()];
            for (int x = 0; x < getWidth(); x++) {
                for (int y = 0; y < getHeight(); y++) {
                    BoardPixel p = pixels[x][y];
                    copy[x][y] = p == null ? null
                            : new BoardPixel(p.originColorIndex, p.userColorIndex, p.overwritten);
                }
            }
            return copy;
        }

        /** The cells from (x0, y0) up to but not including (x1, y1); cells off the board are null. */
        public BoardContent slice(int x0, int y0, int x1, int y1) {
            BoardPixel[][] part = new BoardPixel[Math.max(0, x1 - x0)][Math.max(0, y1 - y0)];
            for (int x = 0; x < part.length; x++) {
                for (int y = 0; y < part[x].length; y++) {
                    part[x][y] = get(x0 + x, y0 + y);
                }
            }
            return new BoardContent(part);
        }

        /** A content of the same size with every pixel moved by (dx, dy); the cells left free are empty. */
        public BoardContent shift(int dx, int dy) {
            BoardPixel[][] moved = new BoardPixel[getWidth()][getHeight()];
            for (int x = 0; x < getWidth(); x++) {
                for (int y = 0; y < getHeight(); y++) {
                    BoardPixel from = get(x - dx, y - dy);
                    moved[x][y] = from != null ? from : new BoardPixel(0);
                }
            }
            return new BoardContent(moved);
        }

        public String toFlattened() {
            StringBuilder sb = new StringBuilder();
            sb.append(getWidth()).append(',').append(getHeight());
            for (int y = 0; y < getHeight(); y++) {
                for (int x = 0; x < getWidth(); x++) {
                    BoardPixel p = pixels[x][y];
                    sb.append(',').append(p == null ? 0 : p.originColorIndex);
                    if (p != null && p.overwritten) {
                        sb.append('/').append(p.userColorIndex);
                    }
                }
            }
            return sb.toString();
        }

        /** Reads the flat form; null or an empty string gives an empty content. */
        public static BoardContent fromFlattened(String flattened) {
            if (flattened == null || flattened.isEmpty()) {
                return new BoardContent();
            }
            String[] values = flattened.split(",");
            int width = Integer.parseInt(values[0].trim());
            int height = values.length > 1 ? Integer.parseInt(values[1].trim()) : 0;
            if (values.length != 2 + width * height) {
                throw new IllegalArgumentException(String.format(
                        "Expected %d cells, found %d", width * height, values.length - 2));
            }
            BoardPixel[][] pixels = new BoardPixel[width][height];
            for (int i = 0; i < width * height; i++) {
                String cell = values[i + 2].trim();
                int slash = cell.indexOf('/');
                pixels[i % width][i / width] = slash < 0
                        ? new BoardPixel(Integer.parseInt(cell))
                        : new BoardPixel(Integer.parseInt(cell.substring(0, slash)),
                                Integer.parseInt(cell.substring(slash + 1)), true);
            }
            return new BoardContent(pixels);
        }
    }

    /**
     * Colouring progress: pixels to colour, pixels coloured right, the wrong ones as x,y pairs
     * (a pair of -1 is a removed entry) and how many pixels of each colour are still to colour.
     */
    public static class Stat {
        @Expose private int nonZeroPixels;
        @Expose private int nonZeroPixelsColored;
        @Expose private int[] mistakeIndexes = new int[0];
        private Map<Integer, Integer> colorSet = new ConcurrentHashMap<>();

        public int getNonZeroPixels() {
            return nonZeroPixels;
        }

        public void setNonZeroPixels(int nonZeroPixels) {
            this.nonZeroPixels = nonZeroPixels;
        }

        public int getNonZeroPixelsColored() {
            return nonZeroPixelsColored;
        }

        public void setNonZeroPixelsColored(int nonZeroPixelsColored) {
            this.nonZeroPixelsColored = nonZeroPixelsColored;
        }

        public void incNonZeroPixelsColored(int delta) {
            nonZeroPixelsColored += delta;
        }

        public int[] getMistakeIndexes() {
            if (mistakeIndexes == null) {
                mistakeIndexes = new int[0];
            }
            return mistakeIndexes;
        }

        public void setMistakeIndexes(int[] mistakeIndexes) {
            this.mistakeIndexes = mistakeIndexes;
        }

        public int getMistakeCount() {
            int count = 0;
            for (int i = 0; i + 1 < getMistakeIndexes().length; i += 2) {
                if (mistakeIndexes[i] != -1 && mistakeIndexes[i + 1] != -1) {
                    count++;
                }
            }
            return count;
        }

        public void setColorSet(Map<Integer, Integer> colorSet) {
            this.colorSet = colorSet;
        }

        /** Pixels of this colour still to colour; null when none are left or it is unknown. */
        public Integer countOfColor(int colorIndex) {
            return colorSet == null ? null : colorSet.get(colorIndex);
        }

        public void didSetColor(int colorIndex) {
            if (colorSet == null) {
                return;
            }
            Integer count = colorSet.get(colorIndex);
            if (count != null) {
                if (count <= 1) {
                    colorSet.remove(colorIndex);
                } else {
                    colorSet.put(colorIndex, count - 1);
                }
            }
        }

        public void didRemoveColor(int colorIndex) {
            if (colorSet == null) {
                colorSet = new ConcurrentHashMap<>();
            }
            Integer count = colorSet.get(colorIndex);
            colorSet.put(colorIndex, count == null ? 1 : count + 1);
        }

        public boolean isAllPixelPainted() {
            return nonZeroPixels > 0 && nonZeroPixels == nonZeroPixelsColored;
        }

        public boolean isStarted() {
            return nonZeroPixelsColored > 0 || getMistakeCount() > 0;
        }

        public boolean isFirstPixelSet() {
            return isStarted();
        }
    }
}
