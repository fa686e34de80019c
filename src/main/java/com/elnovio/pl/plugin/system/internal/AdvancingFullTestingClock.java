package com.elnovio.pl.plugin.system.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.Parameter;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.system.server.ServerUtil;
import gw.pl.persistence.core.Bundle;
import gw.plugin.InitializablePlugin;
import gw.plugin.SharedBundlePlugin;
import gw.plugin.system.ITestingClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A testing clock that runs in a cluster and advances in real time
 */
public class AdvancingFullTestingClock extends ClusterWideTestingClockBase<Long> implements ITestingClock, InitializablePlugin, SharedBundlePlugin {
    /**
     * Plugin parameter: a name of a server to be the reference time server.
     */
    public static final String REFERENCE_TIME_SERVER_PARAM = "referenceTimeServer";

    // List of the parameters this plugin will operate with

    // this is a *special* parameter which time is specified at startup
    private static final String START_TIME_SYSTEM_PROPERTY = "server_start_time";

    // this parameter holds the last time that was set by the user via the server UI or API
    private static final String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";

    // this parameter holds the offset between the real time and the testing time
    private static final String TESTING_CLOCK_OFFSET = "TestingClock:Offset";

    private static final String SHORT_DATE_FORMAT = "MM/dd/yyyy hh:mm aa";
    /**
     * Formats are tried in this order and the first one that parses wins, so an earlier pattern
     * takes precedence over a later one that would also match.
     */
    private static final List<String> POSSIBLE_DATE_FORMATS = ImmutableList.of("MM/dd/yyyy-HH:mm:ss",
            "yyyy-MM-dd-HH-mm-ss", "MM/dd/yyyy hh:mm aa");

    /**
     * The name of the server to be the reference time server
     */
    private String _referenceTimeServer;

    @Override
    public void setParameters(Map params) {
        // Must be set before start(): isReferenceTimeServer() throws when this is null, and
        // start() reaches it through loadStateFromDatabase.
        _referenceTimeServer = (String) params.get(REFERENCE_TIME_SERVER_PARAM);
    }

    @Override
    @Nullable
    protected Long loadStateFromDatabase(boolean initialization) {
        // On startup the reference server returns no state, so start() computes a fresh offset and
        // writes it. Every other server reads the offset already stored.
        if (initialization && isReferenceTimeServer()) {
            return null;
        }
        return readParameterFromDatabase(TESTING_CLOCK_OFFSET);
    }

    @Override
    protected void saveStateToDatabase(Long state, OptionalLong newTime) {
        // A present newTime means an explicit time change, so both the requested time and the
        // offset are saved. An empty one means startup, where only the reference server writes the
        // offset.
        if (newTime.isPresent()) {
            // setting new time: save both the current clock time and the offset
            long time = newTime.getAsLong();
            PLLoggerCategory.TEST.info("Saving TESTING_CLOCK_CURRENT_TIME to database: " + formatTime(time));
            writeParametersToDatabase(ImmutableMap.of(TESTING_CLOCK_CURRENT_TIME, time,
                    TESTING_CLOCK_OFFSET, state));
        } else if (isReferenceTimeServer()) {
            // initialization on the ref server
            PLLoggerCategory.TEST.info("Saving {} = {} to the database, {} is the reference time server.",
                    TESTING_CLOCK_OFFSET, state, ServerUtil.getServerId());
            // the offset is written at initialization only by the reference time server
            writeParametersToDatabase(ImmutableMap.of(TESTING_CLOCK_OFFSET, state));
        }
    }

    @Nonnull
    @Override
    protected Long getInitialState() {
        // Only reached when no stored offset was used: on the reference server at startup, or when
        // no offset row exists yet.
        var desiredTime = desiredTime();
        if (desiredTime == null) {
            // An offset of 0 makes the testing clock follow the real clock exactly.
            return 0L;
        } else {
            return timeToState(desiredTime);
        }
    }

    @Override
    protected Long timeToState(long time) {
        // The state is the offset in milliseconds from the real clock. For example, a time of
        // 1,600,000 with a real time of 1,000,000 gives an offset of 600,000.
        return time - getRealClock().currentTimeMillis();
    }

    @Override
    protected long stateToTime(Long offset) {
        // The offset is added to the current real time, so the testing clock keeps advancing in
        // real time. A real time of 1,200,000 with an offset of 600,000 reads as 1,800,000.
        return getRealClock().currentTimeMillis() + offset;
    }

    @Override
    protected void validateChangeTimeRequest(Long newState, long newTime) {
        // Nothing to do - any offset is valid for this clock
    }

    /**
     * Return true if this server should be the reference time server.
     * CAUTION! IT SHOULD RETURN THE SAME RESULT FOR *ALL* SERVERS!
     */
    @VisibleForTesting
    boolean isReferenceTimeServer() {
        // before any initialization we must know what's the _referenceTimeServer name
        Preconditions.checkNotNull(_referenceTimeServer, "referenceTimeServer is not specified");
        // if clustering is disabled _referenceTimeServer doesn't really matter
        return !isClusteringEnabled() || PLDependencies.getEnvironment().matches(_referenceTimeServer, null);
    }


    /**
     * Return a time from the system property or parameter "TestingClock:CurrentTime" or null
     */
    private Long desiredTime() {
        // check for the start time system property
        Long result = getDesiredTimeFromSystemProperty();

        // The system property takes priority; the stored current time is only consulted when the
        // property is absent or matches no format.
        if (result == null) {
            // check for system parameter
            result = readParameterFromDatabase(TESTING_CLOCK_CURRENT_TIME);
        }
        // A stored value of 0 is treated the same as no value, giving an offset of 0.
        return result == null || result == 0 ? null : result;
    }

    /**
     * Parses the start time system property with the first matching date format, or returns null
     */
    private Long getDesiredTimeFromSystemProperty() {
        Long result = null;
        String specifiedTime = System.getProperty(START_TIME_SYSTEM_PROPERTY);
        if (specifiedTime != null) {
            for (String dateFormat : POSSIBLE_DATE_FORMATS) {
                try {
                    // A new SimpleDateFormat is created for each attempt because instances are not
                    // thread-safe. Parsing uses the JVM default time zone.
                    Date date = new SimpleDateFormat(dateFormat).parse(specifiedTime);
                    if (date != null) {
                        result = date.getTime();
                        return result;
                    }
                } catch (ParseException e) {
                    // try the next format
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Reads the specified parameter from the database
     */
    private Long readParameterFromDatabase(String parameterName) {
        // Parameter values are stored as strings, so the number is parsed from STRINGVALUE. A
        // non-numeric value makes Long.valueOf throw NumberFormatException.
        Query<KeyableBean> query = new QueryImpl<>(Parameter.TYPE.get());
        query.getPrimaryTableObject().getRestriction()
                .compareEquals(Parameter.PARAMETERNAME_PROP.get(), parameterName, false);

        IQueryResult<KeyableBean, QueryRow> processor = query.select(new QueryColumnBeanPath(Parameter.STRINGVALUE_PROP.get()));
        QueryRow result = processor.getAtMostOneRow();
        return result == null ? null : Long.valueOf((String) result.getColumn(0));
    }

    private static void writeParametersToDatabase(Map<String, Long> entries) {
        // All entries are set in one bundle and committed once, so the current time and the offset
        // are stored together.
        Bundle bundle = new EntityBundleImpl();
        for (var e : entries.entrySet()) {
            PLDependencies.getParameterAccess().setParameterString(bundle, e.getKey(), Long.toString(e.getValue()));
        }
        bundle.commit();
    }

    /**
     * Write the time to the database as the TESTING_CLOCK_CURRENT_TIME parameter.
     */
    public static void writeTestingClockTimeToDatabase(long value) {
        // Only the current time is written, not the offset. It is read back by desiredTime() when
        // an initial state is computed at startup, and even then only if the system property is
        // absent or matches no format.
        writeParametersToDatabase(ImmutableMap.of(TESTING_CLOCK_CURRENT_TIME, value));
    }

    @Override
    protected void logTimeChanged(Long newState) {
        PLLoggerCategory.TEST.info("Testing clock time set to: {}", formatTime(stateToTime(newState)));
    }

    private String formatTime(long timeMillis) {
        // A new formatter is used on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(FULL_DATE_FORMAT);
        return format.format(new Date(timeMillis)) + " (" + timeMillis + ")";
    }

    private static final String FULL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";
}
