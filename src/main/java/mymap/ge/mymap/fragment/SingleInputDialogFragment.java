package mymap.ge.mymap.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import mymap.ge.mymap.R;

/**
 * Dialog with one text field, prefilled with the given title. It reports Save or Cancel to the
 * listener.
 */
public class SingleInputDialogFragment extends DialogFragment {

    /**
     * The framework recreates fragments through this constructor, and in that case title and
     * listener are not restored; Save and Cancel then only close the dialog.
     */
    public SingleInputDialogFragment(){}
    // Use this instance of the interface to deliver action events
    private SingleInputDialogListener mListener;
    private String title;
    public SingleInputDialogFragment(String title, SingleInputDialogListener listener){
        super();
        mListener = listener;
        this.title = title;
    }

    /*
     * Receives the result of the dialog's save and cancel buttons.
     */
    public interface SingleInputDialogListener {
        public void onPositiveClicked(String name);

        public void onNegativeClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Pass null as the parent view because its going in the dialog layout
            final View rootView = inflater.inflate(R.layout.dialog_favourite_name, null);
            final EditText input = (EditText)rootView.findViewById(R.id.bookmark_name);
            input.setText(title);
            // Puts the cursor after the prefilled text so typing appends to it.
            input.setSelection(input.getText().length());

            ViewTreeObserver vto = input.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the keyboard is forced open only once, on the
                    // first draw.
                    input.getViewTreeObserver().removeOnPreDrawListener(this);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard without the user tapping the field.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    return true;
                }
            });

            // Set the layout for the dialog
            builder.setView(rootView)
                    // Add action buttons
                    .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            EditText name = (EditText)rootView.findViewById(R.id.bookmark_name);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // A forced keyboard stays open until it is explicitly hidden, so it is
                            // closed before reporting the result.
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                            // The text is passed unchanged and may be empty.
                            if (mListener != null) {
                                mListener.onPositiveClicked(name.getText().toString());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EditText name = (EditText)rootView.findViewById(R.id.bookmark_name);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                            if (mListener != null) {
                                mListener.onNegativeClicked();
                            }
                        }
                    });
            return builder.create();
    }
}
