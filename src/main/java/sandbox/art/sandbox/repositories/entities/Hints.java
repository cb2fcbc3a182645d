package sandbox.art.sandbox.repositories.entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.HintsModel;
import sandbox.art.sandbox.api.models.SourceModel;

/**
 * The boards suggested to colour next, kept in hints.json with the time they were fetched.
 */
public class Hints {
    private List<Hint> items = new ArrayList<>();
    private long creationTime;
    private SourceModel src;

    public Hints(HintsModel model) {
        if (model.getItems() != null) {
            items = new ArrayList<>(model.getItems());
        }
        src = model.getSrc();
    }

    public List<Hint> getItems() {
        return items;
    }

    public SourceModel getSrc() {
        return src;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /** The hinted boards' ids, one for each hint in order (null for a hint without a board). */
    public List<String> getBoarIds() {
        List<String> ids = new ArrayList<>();
        for (Hint hint : items) {
            ids.add(hint.board != null ? hint.board.getId() : null);
        }
        return ids;
    }

    /** Both suggest the same boards, in any order. */
    public boolean hasSimilarBoardIds(Hints other) {
        return other != null && boardIds().equals(other.boardIds());
    }

    /** Takes the boards of the given hints; which hint is selected stays. */
    public void updateSimilarBoards(List<Hint> hints) {
        for (Hint hint : items) {
            for (Hint fresh : hints) {
                if (hint.board != null && fresh.board != null && hint.board.getId().equals(fresh.board.getId())) {
                    hint.board = fresh.board;
                    hint.style = fresh.style;
                }
            }
        }
    }

    private Set<String> boardIds() {
        Set<String> ids = new HashSet<>();
        for (Hint hint : items) {
            if (hint.board != null) {
                ids.add(hint.board.getId());
            }
        }
        return ids;
    }

    public static class Hint {
        private BoardLiteModel board;
        private Style style;
        private boolean selected;

        public BoardLiteModel getBoard() {
            return board;
        }

        public Style getStyle() {
            return style != null ? style : new Style();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** How a hint's card is drawn: the colours of the gradient around it, as "#RRGGBB". */
    public static class Style {
        private List<String> gradient = new ArrayList<>();

        public List<String> getGradient() {
            return gradient;
        }
    }
}
