package _sg.crash;

import _sg.log.Logger;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    /**
     * This one shared instance serves every thread.
     */
    public static final CrashLogger INSTANCE = new CrashLogger();

    /**
     * The default handler that was in place when this one was installed, or null.
     */
    public Thread.UncaughtExceptionHandler previous;

    // Logs the message of the uncaught exception, then passes it on to the previous handler.
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Neither the stack trace nor the thread name is logged.
        Logger.log(new StringBuilder(">>>>>>>>>>>>>>>>>>>>> UncaughtExceptionHandler ").append(e.getMessage()).toString());
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
