package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.Profiler;

import gw.api.profiler.ProfilerTag;
import gw.pl.util.GWRunnable;

/**
 * A profiled transaction is simply a wrapper around a regular transaction object that causes the execution of the
 * transaction to go through the profiler.
 */
public final class ProfiledTransaction extends Transaction {
    private final Transaction _transaction;
    private final GWRunnable _potentiallyProfiledRunnable;

    /**
     * Construct a ProfiledTransaction wrapper around the given transaction using the profiler.
     * <p/>
     * Although the ProfiledTransaction extends Transaction, the call should delegate directly to the aggregate
     * transaction object.
     *
     * @param transaction      the transaction to be wrapped.
     * @param entryPointTag    the entry point tag to be used for the transaction
     * @param entryPointDetail the detail of the entry point
     */
    public ProfiledTransaction(Transaction transaction, ProfilerTag entryPointTag, String entryPointDetail) {
        // Shares the wrapped transaction's bundle and service token, so code that reads them from
        // the wrapper sees the same objects.
        super(transaction.getBundle(), transaction.getServiceToken());
        _transaction = transaction;
        // Built once at construction; every call to run goes through this runnable.
        _potentiallyProfiledRunnable = Profiler.createPotentiallyProfiledRunnable(entryPointTag, entryPointDetail, transaction);
    }

    /**
     * Delegates the {@link #run()} to the wrapped transaction object which is profiled.
     *
     * @throws Exception if the underlying transaction's {@link Transaction#run()} fails.
     */
    @Override
    public void run() throws Exception {
        // The wrapped transaction runs only through this runnable; Profiler decides whether it is
        // actually profiled.
        _potentiallyProfiledRunnable.run();
    }
}
