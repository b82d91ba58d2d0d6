/*
 * Hands out one FileTransferDbHelper created from the injected Context on first use; each later
 * get returns it after running member injection again.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.helper.FileTransferDbHelper;

import roboguice.RoboGuice;

@Singleton
public class FileTransferDbHelperProvider implements Provider<FileTransferDbHelper> {

    private FileTransferDbHelper fileTransferDbHelper;

    @Inject
    private Context context;

    @Override
    public FileTransferDbHelper get() {
        if (fileTransferDbHelper == null) {
            fileTransferDbHelper = new FileTransferDbHelper(context);
        }
        // Injection runs after construction, so the helper's constructor sees only the context
        // argument, not its injected fields.
        RoboGuice.injectMembers(context, fileTransferDbHelper);
        return fileTransferDbHelper;
    }

}
