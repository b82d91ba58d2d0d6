package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;
import com.lorrevex.aisteps.filetransfer.FileTransferService;

import roboguice.RoboGuice;

/**
 * Caches one FileTransferService built around the FileTransferDbService injected into this
 * provider.
 */
@Singleton
public class FileTransferServiceProvider implements Provider<FileTransferService> {

	private FileTransferService fileTransferService;

    // A Provider, so that building the injector (which creates this singleton early) does not
    // already create the db service.
    @Inject
	private Provider<FileTransferDbService> fileTransferDbService;

    @Inject
	private Context context;

    @Override
    public FileTransferService get() {
        if (fileTransferService == null) {
        	// Only the db service present at first creation is used; later calls return the cached
        	// service unchanged.
        	fileTransferService = new FileTransferService(fileTransferDbService.get());
        }
        RoboGuice.injectMembers(context, fileTransferService);
        return fileTransferService;
    }

}
