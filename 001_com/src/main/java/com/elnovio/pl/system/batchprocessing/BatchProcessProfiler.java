/*
 * Runs a batch process's work inside the profiler when a profiler config for that process type
 * enables it. Afterwards the captured profiler stack is zipped and stored on the process's history
 * record. The history is saved from a finally block through a background executor, so data is kept
 * even when the work throws, and the save may finish after maybeProfileBlock returns.
 * getProfilerStack reverses the encoding, reading the stack back from the stored zip.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackHolder;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.ProcessID;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Singleton class for profiling batch processes.
 *
 */
public class BatchProcessProfiler {

    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public static final BatchProcessProfiler INSTANCE = new BatchProcessProfiler();

    private BatchProcessProfiler() {
    }

    /**
     * The type code is the entry point name under which profiler configs for batch processes are
     * looked up.
     */
    public static String getEntryPointName(BatchProcessType batchProcessType) {
        return batchProcessType.getCode();
    }

    public void maybeProfileBlock(final ProcessID processId, BatchProcessType batchProcessType, GWRunnable profilingBlock) throws Exception {
        // A null config is still handled below: profiling is off, every flag is false and the DBMS
        // counter threshold is 0.
        ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(ProfilerConfigIntSubtype.TC_BPPROFILERCONFIG.get(),
                BatchProcessProfiler.getEntryPointName(batchProcessType));
        // Receives the stack when profiling actually ran. Otherwise it stays empty and the
        // background task saves nothing.
        ProfilerStackHolder stackHolder = new ProfilerStackHolder();

        try {
            // Profiling is enabled only when a config exists and its enabled flag equals
            // Boolean.TRUE. The profilingBlock runs either way.
            Profiler.maybeProfileBlock(profilerConfig != null && profilerConfig.isProfilerEnabled() == Boolean.TRUE,
                    ProfilerTag.BATCH_PROCESS,
                    batchProcessType.getCode(),
                    profilerConfig != null ? profilerConfig.isHiResClock() : false,
                    profilerConfig != null ? profilerConfig.isStackTraceTracking() : false,
                    profilerConfig != null ? profilerConfig.isQueryOptimizerTracing() : false,
                    profilerConfig != null ? profilerConfig.isExtendedQueryTracing() : false,
                    profilerConfig != null ? profilerConfig.getDbmsCounterThresholdMs() : 0,
                    profilerConfig != null ? profilerConfig.isDiffDbmsCounters() : false,
                    stackHolder,
                    profilingBlock);
        } finally {
            // The executor runs this on another thread, so failures during saving never reach the
            // caller of maybeProfileBlock.
            ProfilerBackground.getExecutor().execute(new Runnable() {
                public void run() {
                    ProfilerStack profilerStack = stackHolder.getProfilerStack();
                    // A null stack means profiling was off, so no history load or commit takes
                    // place.
                    if (profilerStack != null) {
                        EntityBundle bundle = new EntityBundleImpl();
                        // This requires a ProcessHistory whose key is the process's pid, loaded
                        // into a new bundle separate from the batch work.
                        ProcessHistory history = (ProcessHistory)bundle.loadBean(new Key(ProcessHistory.TYPE.get(), processId.getPid()));

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ZipOutputStream out = new ZipOutputStream(baos);

                        try {
                            // Only one entry is written. getProfilerStack reads the first entry
                            // without checking its name.
                            ZipEntry zipEntry = new ZipEntry("stack");
                            out.putNextEntry(zipEntry);
                            PrintWriter writer = new PrintWriter(StreamUtil.getOutputStreamWriter(out));
                            try {
                                profilerStack.write(writer);
                            } finally {
                                // Flushing first pushes the writer's buffered text into the zip
                                // entry before out.close() finishes the archive. Closing in the
                                // other order would lose that text.
                                writer.flush();
                                out.close();
                                writer.close();
                            }
                        } catch (IOException e) {
                            // This IOException is raised on the executor thread, not the caller's.
                            throw new RuntimeException(e);
                        }

                        assert baos.size() > 0;

                        // The zipped bytes are attached to the loaded history, and the commit
                        // below persists them.
                        history.setProfilerData(new Blob(baos.toByteArray()));

                        bundle.commit();
                    }
                }
            });
        }
    }

    public static ProfilerStack getProfilerStack(ProcessHistory processHistory) {
        try {
            // This expects profiler data written by maybeProfileBlock: a zip whose first entry
            // holds the stack.
            ZipInputStream zis = new ZipInputStream(processHistory.getProfilerData().toInputStream());
            zis.getNextEntry();
            try {
                return com.elnovio.commons.profiler.Profiler.readProfilerStack(zis);
            } finally {
                zis.closeEntry();
                zis.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
