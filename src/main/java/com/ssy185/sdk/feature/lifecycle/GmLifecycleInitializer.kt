package com.ssy185.sdk.feature.lifecycle

import _sg.crash.AppContextHolder
import _sg.crash.CrashLogger
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * The SDK's start. Declared as a provider in the SDK's manifest, so Android creates it with the host
 * app, before its activities. It serves no data.
 */
class GmLifecycleInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        val application = context!!.applicationContext as Application
        AppContextHolder.ActivityTracker.app = application
        application.registerActivityLifecycleCallbacks(AppContextHolder.ActivityTracker)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !== CrashLogger.INSTANCE) CrashLogger.INSTANCE.previous = previous
        Thread.setDefaultUncaughtExceptionHandler(CrashLogger.INSTANCE)
        stateFlag = 1
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        /**
         * 0 until the SDK has started, then 1.
         */
        @JvmField
        var stateFlag = 0
    }
}
