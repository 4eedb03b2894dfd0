package _sg.crash;

import _sg.log.Logger;
import com.ssy185.sdk.feature.lifecycle.GmLifecycleInitializer;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    /**
     * Holds no state, so this one shared instance can serve every thread.
     */
    public static final CrashLogger INSTANCE = new CrashLogger();

    // Only logs the message of the uncaught exception; it does not pass it on to any other handler.
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        int flag = GmLifecycleInitializer.stateFlag;
        // Neither the stack trace nor the thread name is logged.
        Logger.log(new StringBuilder(">>>>>>>>>>>>>>>>>>>>> UncaughtExceptionHandler ").append(e.getMessage()).toString());
    }
}
