/*
 * Shared base class for fragments; it adds no behaviour to the support Fragment.
 */
package com.milarix.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
