package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.Material;

/**
 * Asks for confirmation before downloading a tapped item. The message is the prompt text, a
 * newline, then the title.
 */
final class OtherMaterialsItemClickListener implements AdapterView.OnItemClickListener {

    final OtherMaterialsLoadListener parent;

    OtherMaterialsItemClickListener(OtherMaterialsLoadListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Material material = (Material) parent.getItemAtPosition(position);

        // A null item is ignored. The footer row has no data, so tapping it returns null here.
        if (material != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.fragment.context);
            builder.setTitle(this.parent.fragment.context.getString(R.string.file_download));
            builder.setMessage(
                    this.parent.fragment.context.getString(R.string.do_you_want_to_download_file)
                            + "\n" + material.getTitle());

            builder.setPositiveButton(this.parent.fragment.getString(R.string.yes),
                    new DownloadConfirmListener(this, material));
            builder.setNegativeButton(this.parent.fragment.getString(R.string.no),
                    new DownloadCancelListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
