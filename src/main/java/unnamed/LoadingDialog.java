/*
 * Builds an indeterminate loading dialog that shows a message, choosing the kind by platform
 * version. Above FROYO it returns a spinner ProgressDialog: the holo-light LoadingDialog on
 * ICE_CREAM_SANDWICH and later, or a plain ProgressDialog with a forced inverse background. On
 * FROYO and earlier it returns a ThemedAlertDialog whose content is the progress_dialog layout
 * with the message in tv_loading.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

public final class LoadingDialog extends ProgressDialog {
	
    /**
     * Private, so instances come only from the factory methods.
     */
    private LoadingDialog(Context context) {
        super(context, ProgressDialog.THEME_HOLO_LIGHT);
    }
	
    public static AlertDialog createLoadingDialog(Context context, int stringId){
    	// Resolves the string resource and delegates to the CharSequence overload.
    	return createLoadingDialog(context, context.getResources().getString(stringId));
	}

    public static AlertDialog createLoadingDialog(Context context, CharSequence message) {
	   
	   AlertDialog dialog = null;
	   ProgressDialog d;
	   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
		   
		   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			   d = new LoadingDialog(context);
			   dialog = d;
		   } else {
			   d = new ProgressDialog(context);
			   dialog = d;
				dialog.setInverseBackgroundForced(true);
		   }
			// Both ProgressDialog variants share the same message, spinner style and spinner
			// drawable.
			d.setMessage(message);
			d.setIndeterminate(true);
			d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			d.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));

	    } else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    	dialog = new ThemedAlertDialog(context);
			else 
		    	dialog = new ThemedAlertDialog(context, (byte) 0);
			dialog.setInverseBackgroundForced(true);
		    View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		    TextView loadingTextView = (TextView) view.findViewById(R.id.tv_loading);
		    loadingTextView.setText(message);

		    dialog.setView(view);
	    }

	    return dialog;
    }
}
