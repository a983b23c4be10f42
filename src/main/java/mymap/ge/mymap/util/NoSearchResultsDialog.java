package mymap.ge.mymap.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog with a single button that calls back to its owner. Because it is not cancelable, Back and
 * outside taps do not dismiss it.
 */
public class NoSearchResultsDialog extends DialogFragment {

    private NoSearchResultsCallBack callback;

    public interface NoSearchResultsCallBack{
        void RefreshConnection();
    }

    /**
     * The framework recreates the dialog, after a rotation for example, through this constructor.
     * It has no callback, so its button only closes it.
     */
    public NoSearchResultsDialog(){
    }

    public NoSearchResultsDialog(NoSearchResultsCallBack callb){
        callback=callb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("შედეგი არ მოიძებნა");
        builder.setPositiveButton("უკან", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) callback.RefreshConnection();
            }
        });
        setCancelable(false);
        return builder.create();
    }


    }
