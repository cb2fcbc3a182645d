package drabero;

import android.support.v4.media.d_2;

import androidx.appcompat.widget.h0_2;

import com.google.gson.annotations.SerializedName;

public final class BoardStats {
    /**
     * The JSON keys are fixed by these annotations, so renaming the Java fields does not change
     * the wire format.
     */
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
        StringBuilder sb = d_2.b("{boardId='");
        h0_2.d(sb, boardId, '\'', ", coloredPixelsCount=");
        return com.google.android.gms.internal.measurement.a_2.d(sb, coloredPixelsCount, "}");
    }
}
