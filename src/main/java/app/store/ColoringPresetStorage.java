/*
 * Maps a preset id and frame id to a file under the "coloring_presets" directory, or null when
 * either is null or empty.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class ColoringPresetStorage {

  public final File dir;

  public ColoringPresetStorage(Context context) {
    dir = context.getDir("coloring_presets", Context.MODE_PRIVATE);
  }

  public final File presetFile(String presetId, String frameId) {
    if (TextUtils.isEmpty(presetId) || TextUtils.isEmpty(frameId)) {
      return null;
    }
    // Only the part after the last '/' is kept: frame id "x/y/f1" gives presetId/f1, and an id
    // without '/' is used whole.
    String frame = frameId.substring(frameId.lastIndexOf('/') + 1);
    return new File(dir, String.format("/%s/%s", presetId, frame));
  }
}
