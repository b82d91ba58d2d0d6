/*
 * Positive-button handler for the material download dialog that passes the chosen material's link
 * and file name to the shared download helper.
 */
package unnamed;

import android.content.DialogInterface;

import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.utils.CommonUtils;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final OtherMaterialsItemClickListener parent;
    final Material material;

    DownloadConfirmListener(OtherMaterialsItemClickListener parent, Material material) {
        this.parent = parent;
        this.material = material;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The context is reached through the chain of click listener, load listener and fragment,
        // so the fragment's injected context is used.
        CommonUtils.downloadFile(parent.parent.fragment.context, material.getLink(),
                material.getFileName());
    }
}
