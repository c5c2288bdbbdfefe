/*
 * Gives BaseSubFragment a FragmentManager source; BaseActivity returns its support
 * FragmentManager.
 */
package com.renlevio.Component;

import androidx.fragment.app.FragmentManager;

public interface BaseController {

    FragmentManager getCurrentFragmentManager();
}
