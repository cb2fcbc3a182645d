/*
 * Builds the same view as ColoringBoardFragment, but puts the hard game layout under the shared
 * coloring layout; all other behavior is inherited, and this override is final.
 */
package app.animation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import sandbox.art.sandbox.R;

public class HardColoringFragment extends ColoringBoardFragment {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View    view       = inflater.inflate(R.layout.fragment_coloring, container, false);

    RelativeLayout rootContainer = view.findViewById(R.id.root_container);
    View gamePanel = getLayoutInflater().inflate(R.layout.game_layout_hard, null);
    rootContainer.addView(gamePanel, 0);

    bindViews(view);

    return view;
  }
}
