/*
 * Shows the full-screen map layout and adds no behaviour of its own beyond inflating it in
 * onCreate.
 */
package mymap.ge.mymap.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mymap.ge.mymap.R;

public class MapFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_full_screen);
    }
}
