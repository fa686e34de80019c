package com.elnovio.pl.domain.archiving.upgrade;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.logging.LogAppender;
import gw.logging.LogRecord;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log appender that adds profiler nodes for log statements.
 */
class ArchivedDocumentUpgradeProfilerLogAppender extends AppenderSkeleton implements LogAppender {
    /**
     * Profiler tag for log entries in the profiler.
     */
    public final static ProfilerTag LOG_PROFILER_TAG = new ProfilerTag("LogUpgradeInfo");

    /**
     * Name of the property on the profiler that contains the log message.
     */
    public final static String LOG_PROPERTY = "LOG";

    @Override
    protected void append(final LoggingEvent event) {
        addLogFrame(event.getRenderedMessage());
    }

    /**
     * The same for log records given through the logging system's appender interface.
     */
    @Override
    public void append(final LogRecord record) {
        addLogFrame(record.getMessage());
    }

    private void addLogFrame(final String message) {
        // Each log event becomes its own profiler frame that holds the rendered message.
        final ProfilerFrame profilerFrame = Profiler.push(LOG_PROFILER_TAG);
        try {
            profilerFrame.setPropertyValue(LOG_PROPERTY, message);
        } finally {
            // The frame is popped in finally so the profiler stack stays balanced even if setting
            // the property throws.
            Profiler.pop(profilerFrame);
        }
    }

    @Override
    public void close() {

    }

    @Override
    public boolean requiresLayout() {
        // No layout is needed because only the already rendered message is recorded.
        return false;
    }
}
