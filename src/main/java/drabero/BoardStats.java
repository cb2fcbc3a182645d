/*
 * Pairs a board id with its count of colored pixels for Gson, under the short JSON keys bid and
 * cpc; toString prints both in braces, for example {boardId='b1', coloredPixelsCount=42}.
 */
package drabero;

import com.google.gson.annotations.SerializedName;

public final class BoardStats {
    @SerializedName("bid")
    public String boardId;
    @SerializedName("cpc")
    public int coloredPixelsCount;

    public BoardStats(String boardId, int coloredPixelsCount) {
        this.boardId = boardId;
        this.coloredPixelsCount = coloredPixelsCount;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{boardId='");
        sb.append(boardId).append('\'').append(", coloredPixelsCount=");
        return sb.append(coloredPixelsCount).append("}").toString();
    }
}
