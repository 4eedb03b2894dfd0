package _sg.crash

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

class AppContextHolder {
    /**
     * Registered by the SDK's start for the host app's activity callbacks. The top activity is the
     * last resumed one that is not yet destroyed.
     */
    object ActivityTracker : Application.ActivityLifecycleCallbacks {
        lateinit var app: Application
        private var topActivity: Activity? = null

        fun getApplication(): Application = app

        fun getContext(): Context = app

        fun getTopActivity(): Activity? = topActivity

        override fun onActivityResumed(activity: Activity) {
            topActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (topActivity === activity) topActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
