/*
 * Does nothing but start HomeActivity and finish itself in the same onCreate, so it leaves no
 * screen of its own in the task.
 */
package mymap.ge.mymap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started in a new task just before the process ends on a language change. It opens HomeActivity
 * again, which then reads the new language.
 */
public class StartHomeSupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
