/*
 * Supplies a single FileTransferDbService, created lazily with no arguments and completed through
 * RoboGuice member injection using the provider's injected Context on every request.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;

import roboguice.RoboGuice;

@Singleton
public class FileTransferDbServiceProvider implements Provider<FileTransferDbService> {

    /**
     * Stays null until the first get, so creating the provider itself does not create the service.
     */
    private FileTransferDbService fileTransferDbService;

    @Inject
    private Context context;


    @Override
    public FileTransferDbService get() {
        if (fileTransferDbService == null) {
            fileTransferDbService = new FileTransferDbService();
        }
        RoboGuice.injectMembers(context, fileTransferDbService);
        return fileTransferDbService;
    }

}
