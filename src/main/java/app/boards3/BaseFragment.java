package app.boards3;

import androidx.fragment.app.Fragment;

/**
 * The base of the board list, pager and game screens.
 */
public abstract class BaseFragment extends Fragment {
}
