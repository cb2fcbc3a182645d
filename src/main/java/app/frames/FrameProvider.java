/*
 * A source of animation frames, each pairing a duration with a bitmap.
 */
package app.frames;

import java.util.ArrayList;

import sandbox.art.sandbox.wallpaper.WallpaperAnimation;

public interface FrameProvider
{
    ArrayList<WallpaperAnimation.Frame> getFrames();
}
