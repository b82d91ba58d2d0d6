/*
 * Lazily creates one process-wide AiStepsSQLiteHelper from the first Context passed in; later
 * calls return that instance and ignore their argument.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;

public class HelperFactory {
    private static AiStepsSQLiteHelper databaseHelper;

    public static AiStepsSQLiteHelper getHelper(Context context) {

        if (databaseHelper == null) {
            databaseHelper = new AiStepsSQLiteHelper(context);
        }
        return databaseHelper;
    }

}
