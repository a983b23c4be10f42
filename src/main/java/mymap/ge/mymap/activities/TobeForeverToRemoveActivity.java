/*
 * Empty Activity subclass with no fields and no overridden lifecycle methods.
 */
package mymap.ge.mymap.activities;

import android.app.Activity;

public class TobeForeverToRemoveActivity extends Activity {
}
