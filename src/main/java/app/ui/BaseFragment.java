package app.ui;

import androidx.fragment.app.Fragment;

/** The base of the app's screens that are fragments. */
public abstract class BaseFragment extends Fragment {
}
