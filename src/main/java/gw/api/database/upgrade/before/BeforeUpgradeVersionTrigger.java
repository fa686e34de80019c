package gw.api.database.upgrade.before;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.lang.PublishInGosu;
import gw.pl.util.GWRunnable;

import java.util.List;

/**
 * This is the superclass of the BeforeUpgrade class that may contain business logic to be executed at a specific step of the upgrade, and support the defining of a specific version dependency on when this trigger applies.
 */
@PublishInGosu
public abstract class BeforeUpgradeVersionTrigger extends BeforeUpgradeVersionAction
{
    protected BeforeUpgradeVersionTrigger(int minorVersionWhenTriggerIsApplicable) {
        super(minorVersionWhenTriggerIsApplicable);
    }

    /**
     * This narrows the inherited read-only table to a writable one by a cast. If the lookup
     * returned only a read-only table, this throws ClassCastException. It is final, so triggers
     * cannot change the lookup.
     */
    @Override
    protected final IBeforeUpgradeTable getTable(String tableName) {
        return (IBeforeUpgradeTable) super.getTable(tableName);
    }

    /**
     * This needs an active upgrader context, because the refresh goes through it.
     */
    protected final void refreshDatabaseSchema() {
        UpgraderContext.getActiveContext().refreshDatabaseSchema();
    }

    /**
     * Execute the code snippet specified by the developer. This will be executed at whatever point the before
     * upgrade trigger is supposed to run on its schema version.
     */
    public abstract void execute();

    /**
     * @return is true if and only if you've implemented the {@link #createVersionCheck} method. Calling this is cheaper than calling {@link #createVersionCheck()} and catching for the subclass implementation.
     */
    public abstract boolean hasVersionCheck();

    /**
     * Return a version check indicating that this task should not always be run. Check that hasVersionCheck() is true
     * before calling this.
     *
     * @return The custom check method.
     */
    public BeforeUpgradeVersionCheck createVersionCheck() {
        // This is the default for triggers without a version check. A subclass that returns true
        // from hasVersionCheck must override this, or callers hit this exception.
        throw new IllegalStateException("Please define your version check.");
    }


    private static final ProfilerTag RAW_SELECT_SQL = new ProfilerTag("RawSelectSQL");
    private static final ProfilerTag RAW_UPDATE_SQL = new ProfilerTag("RawUpdateSQL");

    /**
     * Execute a raw bit of SQL in a bootstrap transaction and return the rows read.
     *
     * @param types types of each returned column in the right order
     * @param sql SQL String
     *
     * @return Returned data
     */
    protected final List<Object[]> executeRawSelectSQL(final GWJdbcType[] types, final String sql) {
        // The frame is pushed before the try, so the finally block always pops exactly this frame,
        // even when the query fails.
        ProfilerFrame profiler = Profiler.push(RAW_SELECT_SQL);
        try {
            // The anonymous runnable can only capture effectively final locals, so the result
            // comes back through a one-slot array.
            final List<Object[]>[] ret = new List[1];
            ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
                @Override
                public void run() throws Exception {
                    ret[0] = DatabaseDependencies.getDatabaseAccessor().read(types, sql);
                }
            }));
            return ret[0];
        } catch (TransactionException te) {
            // TransactionException is wrapped so callers need not declare it. The original is kept
            // as the cause.
            throw new RuntimeException(te);
        } finally {
            Profiler.pop(profiler);
        }
    }

    protected final int executeRawUpdateSQL(final String sql) {
        ProfilerFrame profiler = Profiler.push(RAW_UPDATE_SQL);
        try {
            // This uses the same one-slot pattern as the select. The slot starts at zero.
            final int[] ret = new int[1];
            ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
                @Override
                public void run() throws Exception {
                    ret[0] = DatabaseDependencies.getDatabaseAccessor().update(sql);
                }
            }));
            return ret[0];
        } catch (TransactionException te) {
            throw new RuntimeException(te);
        } finally {
            Profiler.pop(profiler);
        }
    }
}
