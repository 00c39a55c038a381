package com.selrezo.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's fragments (the bottom-tab pages and the feed list).
 */
public class BaseFragment extends Fragment {

}
