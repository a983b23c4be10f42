/*
 * Base for text watchers that looks up the field's next sibling once, in the constructor, and, if
 * that sibling is an ImageView, wires it to empty the field. Subclasses still supply the three
 * TextWatcher callbacks.
 */
package mymap.ge.mymap.util;

import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * A TextWatcher bound to one field. The field's clearing image is the ImageView placed right after
 * it in the same parent, if there is one; tapping that image empties the field.
 */
public abstract class CustomTextWatcher implements TextWatcher {
    private final View clearingImage;

    public CustomTextWatcher(final EditText editText) {
        View next = null;
        if (editText.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) editText.getParent();
            // When the field is its parent's last child, the index is past the end and getChildAt
            // returns null, so no clearing image is found.
            next = parent.getChildAt(parent.indexOfChild(editText) + 1);
        }
        clearingImage = next instanceof ImageView ? next : null;
        if (clearingImage != null) {
            clearingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing edits the field's Editable, so watchers attached to the field see
                    // it like any other change.
                    editText.getText().clear();
                }
            });
        }
    }

    /**
     * Null when the field has no clearing image.
     */
    public View getClearingImage() {
        return clearingImage;
    }
}
