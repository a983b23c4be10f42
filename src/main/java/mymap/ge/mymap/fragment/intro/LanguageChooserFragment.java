/*
 * Declares an intro fragment with no behaviour beyond what BaseFragment provides.
 */
package mymap.ge.mymap.fragment.intro;

import mymap.ge.mymap.fragment.BaseFragment;

public class LanguageChooserFragment extends BaseFragment {
}
