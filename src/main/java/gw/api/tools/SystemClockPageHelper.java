/*
 * Backs a page that moves the testing clock by running one asynchronous time change at a time and
 * reporting its progress. The only shared state is the pending request. changeDateTimeAsync sets
 * it, and onRequestCompleted clears it once the request is done or timed out; onRequestCompleted
 * is called directly or through onPageRefresh. The page stays editable only while the clock is
 * enabled and no request is pending.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.system.PLLoggerCategory;
import gw.api.util.LocationUtil;
import gw.plugin.Plugins;
import gw.plugin.system.ChangeTimeRequest;
import gw.plugin.system.ITestingClock;

import java.util.Date;

public class SystemClockPageHelper {

    private ChangeTimeRequest _requestInProgress;

    public Date getDateTime() {
        return PLDependencies.getSystemClock().getDateTime();
    }

    public static boolean isEnabled() {
        // Both the plugin and the platform's permission for a testing clock are required.
        return Plugins.isEnabled(ITestingClock.class) && CustomizableSystemClock.isTestingClockAllowed();
    }

    public static boolean isClusterWide() {
        return isEnabled() && Plugins.get(ITestingClock.class).isClusterWide();
    }

    public void changeDateTimeAsync(Date date) {
        // Only one change may be pending, so a second call before completion fails.
        if (_requestInProgress != null) {
            throw new IllegalStateException("There is already a request in progress");
        }
        if (!isEnabled()) {
            throw new UserDisplayableException(new DisplayKey("Java.Error.Tools.TestingClock.NotEnabled"));
        }
        try {
            _requestInProgress = Plugins.get(ITestingClock.class).setCurrentTimeAsync(date.getTime());

            // A request that finishes at once is completed immediately, so the page never shows it
            // as pending.
            if (isDoneOrTimedOut(_requestInProgress)) {
                onRequestCompleted();
            }
        }
        catch (Exception e) {
            PLLoggerCategory.TEST.warn("Failed to set the clock", e);
            throw new UserDisplayableException(new DisplayKey("Java.Error.Tools.TestingClock.FailedToSet"), e.getMessage());
        }
    }

    public Date getRequestedDateTime() {
        // While a change is pending, the page shows the requested time rather than the current
        // clock.
        return _requestInProgress != null ? new Date(_requestInProgress.getRequestedClockTime()) : getDateTime();
    }

    public boolean isRequestInProgress() {
        return _requestInProgress != null;
    }

    public boolean isPageEditable() {
        return isEnabled() && !isRequestInProgress();
    }

    public int getCompletionPercentage() {
        if (_requestInProgress == null) {
            return 0;
        }

        if (isDoneOrTimedOut(_requestInProgress)) {
            return 100;
        }

        final long estimatedTime = _requestInProgress.getEstimatedProcessingTime();
        // A non-positive estimate gives 0 and also avoids dividing by zero.
        if (estimatedTime <= 0) {
            return 0;
        }

        // Cap at 99 even if the wait has exceeded the estimated time.
        return (int) Math.min(100 * _requestInProgress.getElapsedProcessingTime() / estimatedTime, 99);
    }

    public void onRequestCompleted() {
        if (_requestInProgress == null) {
            throw new IllegalStateException("No active requests");
        }

        if (!isDoneOrTimedOut(_requestInProgress)) {
            throw new IllegalStateException("The request is still active");
        }

        final ChangeTimeRequest request = _requestInProgress;
        // The field is cleared before waiting, so a failure in waitFor still leaves the helper
        // ready for a new request.
        _requestInProgress = null;

        try {
            // waitFor surfaces the outcome of the finished request, and its errors are reported
            // the same way as start failures.
            request.waitFor();
        }
        catch (Exception e) {
            PLLoggerCategory.TEST.warn("Failed to set the clock", e);
            throw new UserDisplayableException(new DisplayKey("Java.Error.Tools.TestingClock.FailedToSet"), e.getMessage());
        }

        LocationUtil.addRequestScopedInfoMessage(gw.api.locale.DisplayKey.get("Java.Error.Tools.TestingClock.RequestCompleted"));
    }

    public void onPageRefresh() {
        if (_requestInProgress != null && isDoneOrTimedOut(_requestInProgress)) {
            onRequestCompleted();
        }
    }

    private boolean isDoneOrTimedOut(ChangeTimeRequest request) {
        return request.isDone() || request.isTimedOut();
    }
}
