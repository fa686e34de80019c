package com.elnovio.pl.plugin.system.internal;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.plugin.system.ITestingClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An ITestingClock that automatically advances at the rate of real time.
 *
 * The time can be set explicitly, and the offset is kept consistent between
 * the batch server and the other servers regardless of the order in which
 * they are started.
 */

public class AdvancingFullTestingClock implements ITestingClock {
    private static final String START_TIME_SYSTEM_PROPERTY = "server_start_time";

    private static final String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";
    private static final String BATCH_SERVER_START_TIME = "TestingClock:BatchServerStartTime";
    private static final String SHORT_DATE_FORMAT = "MM/dd/yyyy hh:mm aa";

    private static final List<String> POSSIBLE_DATE_FORMATS = ImmutableList.of("MM/dd/yyyy-HH:mm:ss", "yyyy-MM-dd-HH-mm-ss", SHORT_DATE_FORMAT);
    private final Lock _offsetLock = new ReentrantLock();
    /**
     * This is null until first computed. It is volatile so readers that skip the lock see a value
     * set by another thread.
     */
    private volatile Long _offset;

    /**
     * The current time is computed from the real time, to which is added
     * an offset based on the offset when the server started.
     *
     * @return the current time
     */
    @Override
    public long getCurrentTime() {
        // The offset is fixed after it is computed, so the clock keeps pace with real time. With
        // desired 10:00 at real 09:00, the offset is +1h and real 09:30 reads 10:30.
        return realTime() + getOffset();
    }

    @Override
    public void setCurrentTime(long time) {
        _offsetLock.lock();
        try {
            // The database write comes after the lock is released. Another server without a
            // computed offset, or this one after a restart, picks up the persisted time through
            // desiredTime.
            _offset = time - realTime();
            logNewOffset(_offset);
        } finally {
            _offsetLock.unlock();
        }
        writeParameterToDatabase(TESTING_CLOCK_CURRENT_TIME, time);
    }

    private long getOffset() {
        // Look at test clock settings on the first access only
        if (_offset == null) {
            _offsetLock.lock();
            try {
                if (_offset == null) {
                    _offset = calculateOffset();
                    logNewOffset(_offset);
                }
            } finally {
                _offsetLock.unlock();
            }
        }
        return _offset;
    }

    private long calculateOffset() {
        Long desiredTime = desiredTime();
        if (desiredTime == null) {
            // By default, use the current machine time.
            return 0;
        }

        long now = realTime();
        long basicOffset = desiredTime - now;

        if (InitTab.getInstance().getEnvironment().isBatchServer()) {
            // We are a batch server, so write out the time we started.  All other servers use this to bump their
            // time so that they keep track of the same amount of elapsed time even though they all started at
            // different times.
            writeBatchServerStartTime(now);
            return basicOffset;
        } else {
            // We are the app server.  Read the batch start time and adjust our time so that our start time and the
            // batch server's start time are the same number of "testing clock" milliseconds earlier than the startup
            // time.

            Long batchServerStartTime = readBatchServerStartTime();
            // Suppose the batch server starts at real 09:00 wanting 12:00, giving an offset of
            // +3h. An app server starting at 09:10 gets 12:00 - 09:10 = 2h50m, plus 10m, which is
            // +3h, so both read the same time. With no stored batch start, no adjustment is made.
            long offsetFromBatchServer = batchServerStartTime != null ? now - batchServerStartTime : 0;
            return basicOffset + offsetFromBatchServer;
        }
    }

    private long realTime() {
        CustomizableSystemClock clock = (CustomizableSystemClock) PLDependencies.getSystemClock();
        return clock.getRealClock().currentTimeMillis();
    }


    private Long desiredTime() {
        // A "server_start_time" system property takes precedence over a value in the parameters table.
        Long result = getDesiredTimeFromSystemProperty();
        if (result == null) {
            result = readParameterFromDatabase(TESTING_CLOCK_CURRENT_TIME);
        }
        // A stored value of zero is treated the same as no value.
        return result != null && result!=0 ? result : null;
    }

    private Long getDesiredTimeFromSystemProperty() {
        Long result = null;
        String specifiedTime = System.getProperty(START_TIME_SYSTEM_PROPERTY);
        if (specifiedTime != null) {
            // Formats are tried in order and the first successful parse wins. If the property
            // matches none, the result is null and the database value is used.
            for (String dateFormat : POSSIBLE_DATE_FORMATS) {
                try {
                    Date date = new SimpleDateFormat(dateFormat).parse(specifiedTime);
                    if (date != null) {
                        result = date.getTime();
                        break;
                    }
                } catch (ParseException ignored) {
                    // Try the next format.
                }
            }
        }
        return result;
    }

    private Long readBatchServerStartTime() {
        return readParameterFromDatabase(BATCH_SERVER_START_TIME);
    }

    private void writeBatchServerStartTime(final long batchServerStartTime) {
        // Write the time in a background thread once the server has reached its starting run level.
        final ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
        // The write waits for the starting run level on its own thread, so calculateOffset returns
        // without blocking. The service token captured on the calling thread is installed on this
        // thread. Failures are only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Write the batch server start time as a parameter.
                    InitTab.getInstance().waitForStartingRunLevel();
                    PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
                    writeParameterToDatabase(BATCH_SERVER_START_TIME, batchServerStartTime);
                    PLLoggerCategory.TEST.info("Wrote batch server start time to parameter table");
                } catch (RuntimeException e) {
                    PLLoggerCategory.TEST.error("Failed to write batch server start time to parameter table", e);
                }
            }
        }, "WriteBatchServerStartTime");
        thread.start();
    }

    private Long readParameterFromDatabase(String parameterName) {
        Query<KeyableBean> query = new QueryImpl<KeyableBean>(Parameter.TYPE.get());
        query.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERNAME_PROP.get(), parameterName, false);
        IQueryResult<KeyableBean, QueryRow> processor = query.select(
                new QueryColumnBeanPath(Parameter.STRINGVALUE_PROP.get()));
        QueryRow result = processor.getOnlyResult();
        // The parameter is stored as a string, so a non-numeric value throws
        // NumberFormatException.
        return result == null ? null : new Long((String) result.getColumn(0));
    }

    private void writeParameterToDatabase(String parameterName, long value) {
        EntityBundle bundle = new EntityBundleImpl();
        PLDependencies.getParameterAccess().setParameterString(bundle, parameterName, Long.toString(value));
        bundle.commit();
    }

    private void logNewOffset(Long offset) {
        // This logs the testing-clock time the offset produces at this moment, not the offset
        // itself.
        PLLoggerCategory.TEST.info("Testing clock time set to: " + new SimpleDateFormat(SHORT_DATE_FORMAT).format(new Date(realTime() + offset)));
    }
}
