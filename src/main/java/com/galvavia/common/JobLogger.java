/*
 * Adapts the job queue's CustomLogger callbacks to the app's Logger. Each message is built with
 * String.format from the given pattern and arguments, prefixed with "jobs", and sent at the
 * matching level. Whether debug output is enabled comes from the application instance.
 */
package com.galvavia.common;

import com.zzwx.log.Logger;

public class JobLogger implements com.birbit.android.jobqueue.log.CustomLogger {
    @Override
    public boolean isDebugEnabled() {
        // Reads the flag from BaseApplication.getInstance() on every call, so a change takes
        // effect without recreating this logger.
        return BaseApplication.getInstance().isDebugEnabled();
    }


    @Override
    public void d(String text, Object... args) {
        // String.format throws when the pattern and arguments disagree, for example "%d" with a
        // String. The catch then logs that exception's message in place of the job message.
        try {
            Logger.d("jobs " + String.format(text, args));
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void e(Throwable t, String text, Object... args) {
        try {
            Logger.e("jobs " + String.format(text, args), t);
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void e(String text, Object... args) {
        try {
            Logger.e("jobs" + String.format(text, args));
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void v(String text, Object... args) {
        try {
            Logger.v("jobs" + String.format(text, args));
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }
}
