/*
 * Wraps one SOAP call in optional profiling, keyed by a call name of the form service#operation.
 * isProfilingEnabled loads and caches the web-service profiler config for that name, or an all-off
 * config if none exists. maybeEnterProfiling and maybeExitProfiling are meant to bracket the call,
 * and both consult that same cached config object. When profiling is on, enter opens a profiler
 * frame and exit hands the finished stack to saveProfilerStack, which zips it into a
 * SoapCallHistory row on a background executor. getProfilerStack reads such a row back; when
 * profiling is off, only the entry-point detail is set and then cleared.
 */
package com.elnovio.pl.system.webservices;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.SoapCallHistory;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.ArgCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Provides (optional) profiling support to the SOAP services.
 */
public class SoapProfiler {
    /**
     * Joins service and operation in call names; "ClaimAPI" and "getClaim" give
     * "ClaimAPI#getClaim".
     */
    public static final String SEPARATOR = "#";

    private final String _serviceName;
    private final String _operationName;
    private final String _callName;

    /**
     * Set only when profiling is entered; the background save reads it, so it stays null unless
     * maybeEnterProfiling ran with profiling on.
     */
    private Date _startDate;
    /**
     * Lazily filled by getOrCreateProfilerConfig and then reused for the life of this instance.
     */
    private ProfilerConfig _profilerConfig;

    public SoapProfiler(String serviceName, String operationName) {
        _serviceName = serviceName;
        _operationName = operationName;
        _callName = createCallName(serviceName, operationName);
    }

    /**
     * Returns true if profiling is enabled against the call.
     *
     * @return true if a profiling stack trace should be recorded.
     */
    public boolean isProfilingEnabled() {
        try {
            return getOrCreateProfilerConfig().isProfilerEnabled();
        } catch (Throwable t) {
            // Any failure while loading the config is logged and treated as "off", so a profiler
            // problem never aborts the SOAP call itself.
            LoggerCategory.PROFILER.error(PLDisplayKeys.Java_Profiler_GeneralError.localize(t.getMessage()), t);
            return false;
        }
    }

    private ProfilerConfig getOrCreateProfilerConfig() {
        if (_profilerConfig == null) {
            // Looked up under the web-service profiler subtype, so settings for other entry-point
            // kinds do not apply here.
            _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(ProfilerConfigIntSubtype.TC_WSPROFILERCONFIG.get(), _callName);
        }
        return _profilerConfig;
    }

    /**
     * Enters profiling for the call if profiling is turned on for it.
     */
    public void maybeEnterProfiling() {
        if (isProfilingEnabled()) {
            // Taken before the frame is opened, and later stored as the history row's start date.
            _startDate = PLDependencies.getSystemClock().getDateTime();

            // _profilerConfig is non-null here because isProfilingEnabled only returns true after
            // getOrCreateProfilerConfig succeeded.
            ProfilerFrame entryPointFrame = Profiler.enterProfiling(ProfilerTag.SOAP_TAG,
                                                                    _callName,
                                                                    _profilerConfig.isHiResClock(),
                                                                    _profilerConfig.isStackTraceTracking(),
                                                                    _profilerConfig.isQueryOptimizerTracing(),
                                                                    _profilerConfig.isExtendedQueryTracing(),
                                                                    _profilerConfig.getDbmsCounterThresholdMs(),
                                                                    _profilerConfig.isDiffDbmsCounters());

            // Add in attributes that are useful for finding calls
            entryPointFrame.setPropertyValue("SoapServiceName", _serviceName);
            entryPointFrame.setPropertyValue("SoapOperationName", _operationName);

        } else {
            // Record the entry point name
            Profiler.setEntryPointDetail(_callName);
        }
    }

    public void maybeExitProfiling() {
        if (isProfilingEnabled()) {
            // Pops the stack opened in maybeEnterProfiling; the two calls must be paired on the
            // same thread for the right stack to come back.
            ProfilerStack stack = Profiler.exitProfiling();
            saveProfilerStack(stack);
        } else {
            // Clear the entry point name
            Profiler.unsetEntryPointDetail();
        }
    }

    /**
     * Persists a profiler stack.
     */
    public void saveProfilerStack(final ProfilerStack stack) {
        // Persistence runs on the profiler's executor rather than the caller's thread, so an
        // IOException rethrown inside the task surfaces there, not to the SOAP client.
        ProfilerBackground.getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // A new bundle is used so the history row commits on its own, independent
                        // of any bundle the SOAP call used.
                        final EntityBundle bundle = new EntityBundleImpl();
                        final SoapCallHistory soapCallHistory = SoapCallHistory.TYPE.newInstance(bundle);
                        soapCallHistory.setServerName(InitTab.getInstance().getEnvironment().getServerId());
                        soapCallHistory.setServiceName(_serviceName);
                        soapCallHistory.setOperationName(_operationName);
                        soapCallHistory.setStartDate(_startDate);
                        soapCallHistory.setCompleteDate(PLDependencies.getSystemClock().getDateTime());
                        
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ZipOutputStream out = new ZipOutputStream(baos);
                        try {
                            // The stack text goes into one entry; getProfilerStack reads whatever
                            // the first entry is, without checking this name.
                            ZipEntry zipEntry = new ZipEntry("stack");
                            out.putNextEntry(zipEntry);
                            PrintWriter writer = new PrintWriter(StreamUtil.getOutputStreamWriter(out));
                            try {
                                stack.write(writer);
                            } finally {
                                // Flushing before closing pushes the writer's buffered text into
                                // the zip entry before the zip trailer is written.
                                writer.flush();
                                out.close();
                                writer.close();
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        assert baos.size() > 0;
                        soapCallHistory.setProfilerData(new Blob(baos.toByteArray()));

                        bundle.commit();
                    }
                }
        );
    }

    public static ProfilerStack getProfilerStack(SoapCallHistory soapCallHistory) {
        try {
            ZipInputStream zis = new ZipInputStream(soapCallHistory.getProfilerData().toInputStream());
            // Positions the stream at the data of the first entry, which saveProfilerStack wrote.
            zis.getNextEntry();
            try {
                return Profiler.readProfilerStack(zis);
            } finally {
                zis.closeEntry();
                zis.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the call name from the service name and operation name, joined by SEPARATOR.
     */
    public static String createCallName(String serviceName, String operationName) {
        // Blank names are rejected outside tests; under tests they are allowed, so null and "op"
        // would give "null#op".
        if (!InitTab.isRunningTests()) {
            ArgCheck.nonBlank(serviceName, "serviceName");
            ArgCheck.nonBlank(operationName, "operationName");
        }
        return serviceName + SEPARATOR + operationName;
    }

    /**
     * Same value as createCallName, exposed under the entry-point name.
     */
    public static String getEntryPointName(String serviceName, String opName) {
        return createCallName(serviceName, opName);
    }
}
