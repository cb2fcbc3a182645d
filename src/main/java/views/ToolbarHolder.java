package views;

import android.view.View;
import android.widget.EditText;

import sandbox.art.sandbox.R;

/**
 * The views of a toolbar that shows either a title or a search field in its place.
 */
public final class ToolbarHolder {
    public final View toolbarView;
    public final View titleContainer;
    public final View titleView;
    public final View actionsView;
    public final EditText searchInput;

    public ToolbarHolder(View root) {
        toolbarView = root.findViewById(R.id.toolbar);
        titleContainer = root.findViewById(R.id.title_container);
        titleView = root.findViewById(R.id.toolbar_title);
        actionsView = root.findViewById(R.id.toolbar_actions);
        searchInput = root.findViewById(R.id.search_input);
    }
}
