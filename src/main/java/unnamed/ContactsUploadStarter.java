/*
 * Starts the contacts upload background service with an explicit intent, fulfilling the
 * ServiceStarter contract through the caller's context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.digits.sdk.android.ContactsUploadService;

public final class ContactsUploadStarter implements ServiceStarter {

    @Override
    public final void startContactsUpload(Context context) {
        context.startService(new Intent(context, ContactsUploadService.class));
    }
}
