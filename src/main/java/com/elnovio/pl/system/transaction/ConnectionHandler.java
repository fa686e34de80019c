/*
 * Wraps one JDBC connection that is taken lazily from a pool on the first read or write operation
 * and kept until it is closed. Each operation is bracketed by a start call, which gets the
 * connection if needed and increments an active-operation counter, and a finish call, which
 * decrements it. Writes refuse to nest with any other operation, while reads may nest. The handler
 * keeps a write flag, a history of executed statements for error messages, and a death mark that
 * makes the pool invalidate the connection when it is released. Every failure is formatted with
 * session, user and statement context, logged, and usually rethrown as a DBException, with
 * profiler frames pushed and popped around each step.
 */
package com.elnovio.pl.system.transaction;

import static com.elnovio.pl.system.logging.PLLoggerCategory.SERVER_DATABASE;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterators;
import com.elnovio.commons.profiler.ProfilingManager;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.PersistentResultSetMetaData;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.MessageLocalizer;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ConnectionHandler functions as a wrapper around a Connection instance.
 */
public final class ConnectionHandler {

    /**
     * Message prefixes and labels for logged failures and IllegalStateExceptions; most are
     * package-visible so tests can compare against them.
     */
    @VisibleForTesting
    static final String FAILED_TO_GET_CONNECTION_FOR_READ = "Failed to get connection for read";
    @VisibleForTesting
    static final String CONNECTION_IS_READ_ONLY = "The connection is read-only";
    @VisibleForTesting
    static final String THERE_IS_ALREADY_AN_ACTIVE_DATABASE_OPERATION = "There is already an active database operation";
    @VisibleForTesting
    static final String THERE_IS_NO_ACTIVE_DATABASE_OPERATION = "There is no active database operation";
    @VisibleForTesting
    static final String COMMIT_THE_CURRENT_TRANSACTION = "Commit the current transaction";
    @VisibleForTesting
    static final String CANNOT_COMMIT_BECAUSE_THERE_IS_AN_ACTIVE_DATABASE_OPERATION = "Cannot commit the current transaction, because there is an active database operation";
    /**
     * Public prefix used when a commit fails in safelyCommitAndReset; it is also the death reason
     * recorded on the connection.
     */
    public static final String FAILED_TO_COMMIT = "Failed to commit";
    @VisibleForTesting
    static final String ROLL_BACK_THE_CURRENT_TRANSACTION = "Roll back the current transaction";
    @VisibleForTesting
    static final String ROLLING_BACK_AN_ACTIVE_DATABASE_OPERATION = "Rolling back a transaction with an active database operation";
    /**
     * Public prefix used when a rollback fails in safelyRollBackAndReset; it is also the death
     * reason recorded on the connection.
     */
    public static final String FAILED_TO_ROLL_BACK = "Failed to roll back";
    @VisibleForTesting
    static final String CANNOT_CLOSE_CONNECTION_BECAUSE_IT_HAS_BEEN_USED_FOR_WRITE_OPERATIONS = "Cannot close the connection because it has been used for write operations";
    @VisibleForTesting
    static final String FAILED_TO_CLOSE_CONNECTION = "Failed to close the connection";
    @VisibleForTesting
    static final String CLOSING_CONNECTION_WITH_AN_ACTIVE_DATABASE_OPERATION = "Closing a connection with an active database operation";
    @VisibleForTesting
    static final String FAILED_TO_RELEASE_CONNECTION = "Failed to release the connection";

    /**
     * Prefixes for failed statement executions, passed both to the error formatter and to
     * newDbException as the short exception message.
     */
    @VisibleForTesting
    static final String FAILED_TO_EXECUTE_QUERY = "Failed to execute a query";
    @VisibleForTesting
    static final String FAILED_TO_EXECUTE_UPDATE = "Failed to execute an update";
    @VisibleForTesting
    static final String FAILED_TO_EXECUTE_BATCH_UPDATE = "Failed to execute a batch update";
    @VisibleForTesting
    static final String FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION = "Failed to execute a single-statement transaction";
    @VisibleForTesting
    static final String FAILED_TO_EXECUTE_STORED_PROCEDURE = "Failed to execute a stored procedure";
    @VisibleForTesting
    static final String COMMIT_FOR_ENCRYPTION_UPGRADE = "Commit for encryption upgrade";
    @VisibleForTesting
    static final String CANNOT_COMMIT_FOR_ENCRYPTION_UPGRADE_THERE_IS_NO_CONNECTION = "Cannot commit for encryption upgrade - there is no connection";
    @VisibleForTesting
    static final String FAILED_TO_COMMIT_FOR_ENCRYPTION_UPGRADE = "Failed to commit for encryption upgrade";
    @VisibleForTesting
    static final String FAILED_TO_GET_DB_TYPE_INFO = "Failed to get database type info";
    @VisibleForTesting
    static final String FAILED_TO_GET_STATEMENT_METADATA = "Failed to get statement metadata";
    /**
     * Labels that open the log lines written by the death-marking logic; formatReasonAndCause
     * appends the reason and SQL state after them.
     */
    @VisibleForTesting
    static final String NO_NEED_TO_MARK_CONNECTION_FOR_DEATH_LABEL = "No need to mark the connection for death:";
    @VisibleForTesting
    public static final String MARKING_CONNECTION_FOR_DEATH = "Marking the connection for death";
    @VisibleForTesting
    static final String MARKING_CONNECTION_FOR_DEATH_LABEL = "Marking the connection for death:";
    @VisibleForTesting
    static final String IGNORING_REQUEST_TO_MARK_CONNECTION_FOR_DEATH_LABEL = "Ignoring request to mark the connection for death:";
    @VisibleForTesting
    static final String BECAUSE_CONNECTION_IS_ALREADY_MARKED_FOR_DEATH_LABEL = "because the connection is already marked for death:";
    /**
     * Key handed to the MessageLocalizer when a query fails by operation timeout; the localized
     * text, not the detailed log message, becomes the DBException message.
     */
    @VisibleForTesting
    static final String QUERY_TIMEOUT_MESSAGE_KEY = "Java.Database.OracleCancelSql";
    /**
     * Message of the IllegalArgumentException raised when a callable single-statement transaction
     * produces a result set.
     */
    @VisibleForTesting
    static final String STORED_PROCEDURE_MUST_NOT_RETURN_A_RESULT_SET = "Stored procedure must not return a ResultSet";

    /**
     * Descriptions of the JDBC step being performed, passed as databaseOperationDescription so the
     * logged error names the exact call that failed.
     */
    @VisibleForTesting static final String EXECUTE_QUERY = "Execute query";
    @VisibleForTesting static final String EXECUTE_STORED_PROCEDURE = "Execute stored procedure";
    @VisibleForTesting static final String EXECUTE_UPDATE = "Execute update";
    @VisibleForTesting static final String EXECUTE_BATCH_UPDATE = "Execute batch update";
    @VisibleForTesting static final String EXECUTE_SINGLE_STATEMENT_TRANSACTION = "Execute single statement transaction";
    @VisibleForTesting static final String GET_STATEMENT_METADATA = "Get statement metadata";
    @VisibleForTesting static final String CLOSE_CONNECTION = "Close the connection";
    @VisibleForTesting static final String CLOSE_READ_ONLY_CONNECTION = "Close the read-only connection";
    @VisibleForTesting static final String GET_CONNECTION_FOR_READ = "Get a connection for read operations";
    @VisibleForTesting static final String GET_CONNECTION_FOR_WRITE = "Get a connection for write operations";
    @VisibleForTesting static final String READ_ROWS = "Read rows";
    @VisibleForTesting static final String CONNECTION_CLOSE = "Connection#close()";
    @VisibleForTesting static final String CONNECTION_COMMIT = "Connection#commit()";
    @VisibleForTesting static final String CONNECTION_GET_META_DATA = "Connection#getMetaData()";
    @VisibleForTesting static final String CONNECTION_ROLLBACK = "Connection#rollback()";
    @VisibleForTesting static final String CONNECTION_SET_AUTO_COMMIT_TRUE = "Connection#setAutoCommit(true)";
    @VisibleForTesting static final String STATEMENT_GET_MORE_RESULTS = "Statement#getMoreResults()";
    @VisibleForTesting static final String STATEMENT_GET_RESULT_SET = "Statement#getResultSet()";
    @VisibleForTesting static final String STATEMENT_GET_UPDATE_COUNT = "Statement#getUpdateCount()";
    @VisibleForTesting static final String DBSUPPORT_DISABLE_TRACING_ON_CONNECTION = "Disable tracing on the connection";
    /**
     * Prefix used by safelyClose, which logs a failed close but never throws it.
     */
    @VisibleForTesting static final String FAILED_TO_CLOSE_AFTER_SUCCESSFUL_DATABASE_OPERATION = "Failed to close after successful database operation";

    /**
     * Supplier variant that may throw any Throwable, so JDBC calls such as
     * Statement#getUpdateCount can be passed as method references to
     * executeDatabaseOperationWithReturnValue.
     */
    @FunctionalInterface
    interface DatabaseOperationWithReturnValue<T> {
        T get() throws Throwable;
    }

    /**
     * Void variant used by executeDatabaseOperationForCloseConnection for each step of closing the
     * connection.
     */
    @FunctionalInterface
    @VisibleForTesting
    interface DatabaseOperation {
        void execute() throws Throwable;
    }

    /**
     * Capacity passed to the SqlStatementHistory constructor for each handler's statement history.
     */
    private static int HISTORY_SIZE_DEFAULT = 200;

    /**
     * True if the connection is to be used for reading only, false otherwise.
     */
    private final boolean _readOnly;
    /**
     * The DB connection pool used by the connection handler.
     */
    @NotNull private final ConnectionPool _pool;

    /**
     * Read from the pool once in the constructor and written as the "Db" property of profiler
     * frames.
     */
    private final @NotNull String _databaseIdentifier;
    /**
     * The DBSupport implementation which reflects some database configuration
     * aspects depending on the DB type in use.
     */
    @NotNull private final DBSupport _dbSupport;
    /**
     * The user identifier of the current user. This field is used for logging purposes.
     */
    @Nullable private final Key _currentUserID;
    /**
     * The DateTime when the current transaction was started. This field is used for logging purposes.
     */
    @Nullable private final Date _transactionStartTime;
    /**
     * Supplies the current time that each formatted error message carries next to the transaction
     * start time.
     */
    @NotNull private final SystemClock _systemClock;
    /**
     * The related session, if any, that this connection is associated with.
     * Used to provide information for logging purposes.
     * May be null for Connections not associated to Sessions.
     */
    @Nullable private final Session _session;
    /**
     * The TableMetadataFactory used to query the DB for table metadata
     * in case exceptions need to be logged.
     */
    @NotNull private final TableMetadataFactory _tableMetadataFactory;
    /**
     * True if all SQL values for all queries must be shown in server logs,
     * which is only useful for debugging.
     */
    private final boolean _showAllSqlValuesInLogs;
    /**
     * True if all SQL values for all statements except "SELECT" statements
     * must be shown in profiler frames, which is only useful (and expensive) for debugging.
     */
    private final boolean _showAllSqlValuesInProfiler;
    /**
     * True if all SQL values for "SELECT" statements must be shown in profiler frames,
     * which is only useful (and expensive) for debugging.
     */
    private final boolean _showAllSqlSelectValuesInProfiler;
    /**
     * The SqlValuesFormatter to be used to format SQL values for server logs and profiler frames.
     */
    @NotNull private final SqlValuesFormatter _sqlValuesFormatter;
    /**
     * The ProfilingManager singleton.
     */
    @NotNull private final ProfilingManager _profilingManager;
    /**
     * The MessageLocalizer singleton to be used to produce localized message strings for logging purposes where necessary.
     */
    @NotNull private final MessageLocalizer _messageLocalizer;
    /**
     * True if running integration tests; in that case the detailed failure message is used for exceptions.
     */
    private final boolean _runningIntegrationTests;

    /**
     * The Connection in use, if it has been created.
     * This field is NULL initially and every time after the connection has been released.
     */
    private Connection _connection = null;
    /**
     * The number of active database operations for the Connection in use, if there is one.
     * Read operations can be nested.
     */
    private int _activeDatabaseOperationCount = 0;
    /**
     * True if and only if the Connection in use has been used for a write operation.
     */
    private boolean _connectionHasBeenUsedForAWriteOperation = false;
    /**
     * The reference count for this ConnectionHandler.
     */
    private int _referenceCount = 0;
    /**
     * The history of previously executed JDBC statements.
     * This data structure is used for logging purposes.
     */
    private final SqlStatementHistory _previousSqlStatements = new SqlStatementHistory(HISTORY_SIZE_DEFAULT);
    /**
     * True if the Connection in use is marked for death, false otherwise.
     */
    private boolean _connectionIsMarkedForDeath = false;
    /**
     * The reason why the Connection in use is marked for death.
     * This is usually a simplified (more static) description of the database operation
     * that failed. This field is the message counterpart of _connectionDeathCause.
     */
    private String _connectionDeathReason = null;
    /**
     * An exception which caused the Connection in use to be marked for death.
     * This is usually the exception thrown by some database operation failed.
     * This field is the exception counterpart of _connectionDeathReason.
     */
    private Throwable _connectionDeathCause = null;


    /**
     * Stores collaborators and flags only; no connection is requested here, that happens on the
     * first startDatabaseOperation call.
     */
    ConnectionHandler(
        final boolean readOnly,
        @NotNull final ConnectionPool pool,
        @NotNull final DBSupport dbSupport,
        @NotNull final TableMetadataFactory tableMetadataFactory,
        @Nullable final Key currentUserID,
        @Nullable final Date transactionStartTime,
        @NotNull final SystemClock systemClock,
        @Nullable final Session session,
        final boolean showAllSqlValuesInLogs,
        final boolean showAllSqlValuesInProfiler,
        final boolean showAllSqlSelectValuesInProfiler,
        @NotNull final SqlValuesFormatter sqlValuesFormatter,
        @NotNull final ProfilingManager profilingManager,
        @NotNull final MessageLocalizer messageLocalizer,
        final boolean runningIntegrationTests) {
        _readOnly = readOnly;
        _pool = pool;
        // The pool must already be usable when the handler is built, because its identifier is
        // read at once.
        _databaseIdentifier = _pool.getDatabaseIdentifier();
        _dbSupport = dbSupport;
        _currentUserID = currentUserID;
        _transactionStartTime = transactionStartTime;
        _systemClock = systemClock;
        _session = session;
        _tableMetadataFactory = tableMetadataFactory;
        _sqlValuesFormatter = sqlValuesFormatter;
        _showAllSqlValuesInLogs = showAllSqlValuesInLogs;
        _showAllSqlValuesInProfiler = showAllSqlValuesInProfiler;
        _showAllSqlSelectValuesInProfiler = showAllSqlSelectValuesInProfiler;
        _profilingManager = profilingManager;
        _messageLocalizer = messageLocalizer;
        _runningIntegrationTests = runningIntegrationTests;
    }

    /**
     * Starts a read operation and hands out the raw connection; the caller owns the matching
     * finishDatabaseReadOperation call, otherwise the active count stays above zero and later
     * writes are refused.
     */
    public Connection getConnectionForRead() {
        startDatabaseReadOperation();
        return _connection;
    }

    /**
     * Marks the connection in use, if it exists, or gets a connection and marks it as in use, if it does not exist.
     * The connection must then be marked as no longer in use by calling finishDatabaseReadOperation().
     */
    @VisibleForTesting
    public void startDatabaseReadOperation() {
        // Uses the generic read-connection prefix when no specific operation is named.
        startDatabaseReadOperation(FAILED_TO_GET_CONNECTION_FOR_READ);
    }

    @VisibleForTesting
    void startDatabaseReadOperation(@NotNull final String messagePrefix) {
        // A null current statement means the error message lists only the history, with no
        // statement marked as the one being executed.
        startDatabaseReadOperation(messagePrefix, null);
    }

    /**
     * Unlike the write variant, this does not check the active count, so read operations may nest
     * on the same connection.
     */
    private void startDatabaseReadOperation(@NotNull final String messagePrefix, @Nullable final SqlStatement currentSqlStatement) {
        final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.GET_READ_CONNECTION_TAG);
        try {
            startDatabaseOperation(messagePrefix);
        } catch (final Throwable throwable) {
            // Any failure, including one from the pool, is formatted with the statement being
            // attempted, logged at error level and rethrown as a DBException.
            final var errorMessage = formatSqlExecutionFailure(messagePrefix, throwable, GET_CONNECTION_FOR_READ, currentSqlStatement);
            SERVER_DATABASE.error(errorMessage);
            throw newDbException(messagePrefix, errorMessage, throwable);
        } finally {
            // The GET_READ_CONNECTION_TAG frame is popped on both success and failure, so profiler
            // frames stay balanced.
            _profilingManager.popFrame(profilerFrame);
        }
    }

    @VisibleForTesting
    void startDatabaseWriteOperation(@NotNull final String messagePrefix) {
        startDatabaseWriteOperation(messagePrefix, null);
    }

    /**
     * Write operations must run alone: a read-only handler or any active read or write makes this
     * throw an IllegalStateException, which the catch below logs and wraps in a DBException like
     * any other failure.
     */
    private void startDatabaseWriteOperation(@NotNull final String messagePrefix, @Nullable final SqlStatement currentSqlStatement) {
        final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.GET_WRITE_CONNECTION_TAG);
        try {
            if (_readOnly) {
                throw new IllegalStateException(CONNECTION_IS_READ_ONLY);
            }
            if (_activeDatabaseOperationCount > 0) {
                throw new IllegalStateException(THERE_IS_ALREADY_AN_ACTIVE_DATABASE_OPERATION);
            }
            startDatabaseOperation(messagePrefix);
            // Set only after the connection was obtained and counted; it stays true until
            // clearOperationStateAndHistory runs on commit, rollback or release.
            _connectionHasBeenUsedForAWriteOperation = true;
        } catch (final Throwable throwable) {
            final var errorMessage = formatSqlExecutionFailure(messagePrefix, throwable, GET_CONNECTION_FOR_WRITE, currentSqlStatement);
            SERVER_DATABASE.error(errorMessage);
            throw newDbException(messagePrefix, errorMessage, throwable);
        } finally {
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Gets a connection only when none is held; later calls reuse it and only bump the counter, so
     * two nested reads give a count of 2 on one connection.
     */
    private void startDatabaseOperation(@NotNull final String messagePrefix) {
        if (_connection == null) {
            final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.GET_CONNECTION);
            try {
                _connection = _pool.getConnection();
                // The context and tracing calls run on every newly obtained connection before it
                // is counted as in use.
                _dbSupport.setConnectionContext(_connection);
                _dbSupport.enableTracingOnConnection(_connection);
            } catch (final Throwable throwable) {
                // If the pool returned a connection but context or tracing setup failed, that
                // connection is marked for death and released without rethrowing release errors,
                // so the original failure propagates and _connection is null again.
                if (_connection != null) {
                    markConnectionForDeath(messagePrefix, throwable);
                    releaseConnection(false);
                }
                throw throwable;
            } finally {
                _profilingManager.popFrame(profilerFrame);
            }
        }
        // Reached only on success, so a failed start never needs a matching finish.
        ++_activeDatabaseOperationCount;
    }

    /**
     * Mark the connection as no longer in use. startDatabaseReadOperation() must have been called previously.
     */
    public void finishDatabaseReadOperation() {
        // Only decrements the counter; the connection stays held until closeConnection.
        finishDatabaseOperation();
    }

    /**
     * Mark the connection as no longer in use. startDatabaseWriteOperation() must have been called previously.
     */
    public void finishDatabaseWriteOperation() {
        // Same bookkeeping as the read variant; the write flag is left set so the handler still
        // counts as used for writing.
        finishDatabaseOperation();
    }

    private void finishDatabaseOperation() {
        // An unmatched finish throws instead of letting the counter go negative.
        if (_activeDatabaseOperationCount <= 0) {
            throw new IllegalStateException(THERE_IS_NO_ACTIVE_DATABASE_OPERATION);
        }
        --_activeDatabaseOperationCount;
    }

    /**
     * Returns true if and only if there is an active database read or write operation for the connection.
     */
    @VisibleForTesting
    boolean databaseOperationIsActive() {
        return _activeDatabaseOperationCount > 0;
    }

    /**
     * Indicates if the connection has been used for a write operation or not.
     */
    public boolean connectionHasBeenUsedForAWriteOperation() {
        // The assertion, checked only when assertions are enabled, requires that a handler flagged
        // as written still holds its connection.
        assertConnectionUsedForAWriteOperationIsStillAvailable();
        return _connectionHasBeenUsedForAWriteOperation;
    }

    /**
     * The reference count is only stored here, without bounds checks; nothing in this class acts
     * on its value.
     */
    int getReferenceCount() {
        return _referenceCount;
    }

    void incrementReferenceCount() {
        ++_referenceCount;
    }

    void decrementReferenceCount() {
        --_referenceCount;
    }

    public void closeReadOnlyConnection() {
        // A handler written since the last reset may hold uncommitted work, so this refuses, logs,
        // and throws the IllegalStateException itself rather than a DBException.
        if (_connectionHasBeenUsedForAWriteOperation) {
            // This method should never be used if the connection handler could possibly be dirty
            final var failure = new IllegalStateException(CANNOT_CLOSE_CONNECTION_BECAUSE_IT_HAS_BEEN_USED_FOR_WRITE_OPERATIONS);
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_CLOSE_CONNECTION, failure, CLOSE_READ_ONLY_CONNECTION);
            SERVER_DATABASE.error(errorMessage);
            throw failure;
        }
        closeConnection();
    }

    /**
     * Active operations are only logged here, not refused; the close still goes ahead and the
     * release resets the counter to zero.
     */
    void closeConnection() {
        if (_activeDatabaseOperationCount > 0) {
            // There can still be active operations
            final var errorMessage = formatDatabaseOperationError(CLOSING_CONNECTION_WITH_AN_ACTIVE_DATABASE_OPERATION, CLOSE_CONNECTION);
            SERVER_DATABASE.error(errorMessage);
        }

        assertConnectionUsedForAWriteOperationIsStillAvailable();
        // With no connection held, nothing is closed and no state is reset.
        if (_connection != null) {
            final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.CLOSE_CONNECTION);
            try {
                try {
                    // Each step is wrapped so that a failure is logged, the connection is marked
                    // for death and a DBException is thrown.
                    executeDatabaseOperationForCloseConnection(() -> _dbSupport.disableTracingOnConnection(_connection), DBSUPPORT_DISABLE_TRACING_ON_CONNECTION);
                    if (_pool.isExternallyManaged()) {
                        // Only for an externally managed pool is auto-commit switched back on
                        // before the connection is closed.
                        executeDatabaseOperationForCloseConnection(() -> _connection.setAutoCommit(true), CONNECTION_SET_AUTO_COMMIT_TRUE);
                    }
                } finally {
                    // The close runs in a finally block so it is attempted even when disabling
                    // tracing or restoring auto-commit failed; an exception from the close then
                    // replaces the earlier one.
                    executeDatabaseOperationForCloseConnection(() -> _connection.close(), CONNECTION_CLOSE);
                }
            } finally {
                _profilingManager.popFrame(profilerFrame);
                // The release runs after every close attempt; because it rethrows invalidation
                // failures, such a failure replaces any exception from the close steps.
                releaseConnection(true);
            }
        }
    }

    /**
     * Unlike the execution paths, a failure here marks the connection for death unconditionally,
     * without the maybeMarkConnectionForDeath check.
     */
    private void executeDatabaseOperationForCloseConnection(
            @NotNull final DatabaseOperation databaseOperation,
            @NotNull final String databaseOperationDescription) {
        try {
            databaseOperation.execute();
        } catch (final Throwable throwable) {
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_CLOSE_CONNECTION, throwable, databaseOperationDescription);
            SERVER_DATABASE.error(errorMessage);
            markConnectionForDeath(FAILED_TO_CLOSE_CONNECTION, throwable);
            throw new DBException(FAILED_TO_CLOSE_CONNECTION, throwable);
        }
    }

    /**
     * Hands the connection to the pool for invalidation only when it was marked for death;
     * otherwise no pool call is made here.
     */
    private void releaseConnection(final boolean rethrowOnFailure) {
        try {
            if (_connectionIsMarkedForDeath) {
                _pool.invalidateConnection(_connection, _connectionDeathReason, _connectionDeathCause);
            }
        } catch (final Throwable throwable) {
            // The description embeds the death reason and the cause's string form, so the log
            // shows which earlier failure triggered the invalidation.
            final var databaseOperationDescription = "ConnectionPool#invalidateConnection(Connection, \"" + _connectionDeathReason + "\", " + _connectionDeathCause + ")";
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_RELEASE_CONNECTION, throwable, databaseOperationDescription);
            SERVER_DATABASE.error(errorMessage);
            // Callers recovering from another failure pass false, so their original exception is
            // not replaced by a release failure.
            if (rethrowOnFailure) {
                throw throwable;
            }
        } finally {
            // Runs whether or not invalidation succeeded: the write flag, counter and history are
            // cleared, the death mark is lifted and the connection reference dropped, so the next
            // operation gets a fresh connection.
            clearOperationStateAndHistory();
            _connectionIsMarkedForDeath = false;
            _connection = null;
        }
    }

    private void assertConnectionUsedForAWriteOperationIsStillAvailable() {
        // Checked only with assertions enabled; no effect otherwise.
        assert !_connectionHasBeenUsedForAWriteOperation || _connection != null : "The connection has been used for a write operation but it is no longer available";
    }

    /**
     * Executes the given PreparedSelectStatementHandler on this Connection, and populates the given
     * ResultSetHandler with the query results.
     *
     * On specific failures like deadlocks or lock timeouts, the query execution is retried until the query succeeds
     * or until the maximum number of retries is reached. No retries are made once the connection has been used
     * for a write operation.
     *
     * Note that, since we only care about SELECT operations, query execution is always possible, even
     * for connections used for write operations.
     *
     * @param preparedSelectStatementHandler The (SELECT) SQL PreparedStatement to execute.
     * @param resultSetHandler               A handler to retrieve query results.
     * @return int: the number of rows processed
     */
    public int executeQuery(
        @NotNull final PreparedSelectStatementHandler preparedSelectStatementHandler,
        @NotNull final ResultSetHandler<?> resultSetHandler) {
        // The statement carries both text and parameter values, for the profiler frame, the
        // history and any error message.
        final var currentSqlStatement = newSessionSqlStatement(preparedSelectStatementHandler);
        // A handler that has written gets zero retries, so the first deadlock or lock timeout
        // fails at once.
        final var maximumNumberOfRetries = connectionHasBeenUsedForAWriteOperation()
            ? 0
            : preparedSelectStatementHandler.getMaximumNumberOfRetries();
        assert maximumNumberOfRetries >= 0 : "Maximum retries must be >= 0";
        var numberOfRetries = 0;
        // Each pass is one attempt; -1 means retry, any other value is the final row count. With a
        // maximum of 2, a deadlock on attempt 0 and a lock timeout on attempt 1 lead to attempt 2,
        // whose failure of any kind is thrown, so at most maximum + 1 attempts are made.
        while (true) {
            final var rowCount = attemptToExecuteQuery(preparedSelectStatementHandler, currentSqlStatement, resultSetHandler, numberOfRetries, maximumNumberOfRetries);
            if (rowCount >= 0) {
                return rowCount;
            }
            // The handler is reset before each new attempt.
            resultSetHandler.resetResults();
            ++numberOfRetries;
        }
    }

    /**
     * The implementation of a single attempt to execute a prepared select statement.
     *
     * @return -1 if a deadlock or lock timeout was detected and execution should be retried, otherwise the row count
     */
    private int attemptToExecuteQuery(
            @NotNull final PreparedSelectStatementHandler preparedSelectStatementHandler,
            @NotNull final SqlStatement currentSqlStatement,
            @NotNull final ResultSetHandler<?> resultSetHandler,
            final int numberOfRetries,
            final int maximumNumberOfRetries) {
        // Holds because executeQuery stops retrying once the count reaches the maximum.
        assert numberOfRetries <= maximumNumberOfRetries : "Too many retries: " + numberOfRetries + "; maximum is " + maximumNumberOfRetries;
        // The frame is pushed before the read operation starts and popped in the outer finally, so
        // it covers connection setup, execution and row reading.
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_QUERY_TAG, currentSqlStatement);
        var rowCount = 0;

        try {
            // If this throws, the inner try is never entered, so no finish call runs for an
            // operation that was never counted.
            startDatabaseReadOperation(FAILED_TO_EXECUTE_QUERY, currentSqlStatement);
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            try {
                try {
                    // Each attempt prepares a new statement on the same connection; a connection
                    // taken on the first attempt is reused by the retries.
                    preparedStatement = preparedSelectStatementHandler.prepare(_connection);
                    preparedStatement.setFetchSize(preparedSelectStatementHandler.getFetchSize());
                    resultSet = executeQueryStatement(preparedSelectStatementHandler, preparedStatement);
                    // Added to the history only after execution succeeded, so a failed attempt
                    // appears as the current statement in the error, not as a previous one.
                    _previousSqlStatements.add(currentSqlStatement);
                } catch (final Throwable throwable) {
                    // Both classifications are computed first, but once the retry limit is reached
                    // they are ignored and the failure is thrown.
                    final var deadlock = _dbSupport.exceptionWasCausedByDeadlock(throwable);
                    final var lockTimeout = _dbSupport.exceptionWasCausedByLockTimeout(throwable);
                    // The limit is checked before the deadlock and lock-timeout cases, so the last
                    // permitted attempt never returns -1.
                    if (numberOfRetries == maximumNumberOfRetries) {
                        // Stop trying to retry and log/throw the error
                        throw logErrorAndGetDbExceptionForFailureToExecuteQuery(currentSqlStatement, throwable);
                    } else if (deadlock) {
                        logDeadlockFailure(currentSqlStatement, numberOfRetries);
                        // Returning from inside the try still runs the inner finally, closing the
                        // statement and finishing the read operation, and the outer finally
                        // records a row count of 0.
                        return -1;
                    } else if (lockTimeout) {
                        logLockTimeoutFailure(currentSqlStatement, numberOfRetries);
                        return -1;
                    } else {
                        // Neither a deadlock nor a lock timeout... Don't retry
                        throw logErrorAndGetDbExceptionForFailureToExecuteQuery(currentSqlStatement, throwable);
                    }
                }
                // Row reading sits outside the retry catch, so a failure while reading rows is
                // never retried.
                rowCount = readQueryResultSetRows(preparedSelectStatementHandler, resultSet, resultSetHandler);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(resultSet);
                safelyClose(preparedStatement);
                // Every attempt finishes its own read operation, keeping the counter balanced
                // across retries.
                finishDatabaseReadOperation();
            }
            return rowCount;
        } finally {
            // The frame receives 0 rows when the attempt failed or asked for a retry.
            setProfilerFrameRowCount(profilerFrame, rowCount);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * A separate frame around the bare execution separates database time from preparation and row
     * reading inside the outer query frame.
     */
    @NotNull
    private ResultSet executeQueryStatement(
            @NotNull final PreparedSelectStatementHandler preparedSelectStatementHandler,
            @NotNull final PreparedStatement statement) throws SQLException {
        final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG);
        try {
            return preparedSelectStatementHandler.executeQuery(statement);
        } finally {
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Returns rather than throws the exception, so callers write throw and the compiler sees the
     * branch end.
     */
    private DBException logErrorAndGetDbExceptionForFailureToExecuteQuery(
            @Nullable final SqlStatement currentSqlStatement,
            @NotNull final Throwable throwable) {
        final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_QUERY, throwable, EXECUTE_QUERY, currentSqlStatement);
        // Timeouts are logged at info level, and the exception message is the localized timeout
        // text with no cause attached.
        if (_dbSupport.exceptionWasCausedByOperationTimeout(throwable)) {
            SERVER_DATABASE.info(errorMessage);
            maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_QUERY, throwable);
            return new DBException(_messageLocalizer.getLocalizedMessage(QUERY_TIMEOUT_MESSAGE_KEY));
        } else {
            SERVER_DATABASE.error(errorMessage);
            // Both branches apply the same death check, so a timeout can still invalidate the
            // connection.
            maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_QUERY, throwable);
            return newDbException(FAILED_TO_EXECUTE_QUERY, errorMessage, throwable);
        }
    }

    /**
     * Reads rows until the statement handler declines another row or the cursor is exhausted.
     */
    private int readQueryResultSetRows(
            @NotNull final PreparedSelectStatementHandler statementHandler,
            @NotNull final ResultSet resultSet,
            @NotNull final ResultSetHandler<?> resultSetHandler) {
        final var readFrame = _profilingManager.pushNewFrame(ProfilerTag.READ_ROWS);
        var rowCount = 0;
        try {
            // readNextRow is asked before the cursor moves, so a handler that stops early leaves
            // the next row unfetched.
            while (statementHandler.readNextRow() && resultSet.next()) {
                resultSetHandler.readRow(resultSet);
                ++rowCount;
            }
        } catch (final SQLException throwable) {
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_EXECUTE_QUERY, throwable, READ_ROWS);
            SERVER_DATABASE.error(errorMessage);
            maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_QUERY, throwable);
            throw newDbException(FAILED_TO_EXECUTE_QUERY, errorMessage, throwable);
        } finally {
            setProfilerFrameRowCount(readFrame, rowCount);
            _profilingManager.popFrame(readFrame);
        }
        return rowCount;
    }

    /**
     * Runs the text as a plain Statement under a read operation and feeds each result set it
     * produces to the next handler in array order; the total row count over all handlers is
     * returned.
     */
    public int executeStoredProcedure(
            @NotNull final String sqlStatementText,
            @NotNull final ResultSetHandler<?>[] resultSetHandlers) {
        final var currentSqlStatement = new SqlStatement(sqlStatementText);
        final var queryProfilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_QUERY_TAG, currentSqlStatement);
        var rowCount = 0;
        try {
            startDatabaseReadOperation(FAILED_TO_EXECUTE_STORED_PROCEDURE, currentSqlStatement);
            Statement statement = null;
            try {
                boolean firstResultIsAResultSet;
                try {
                    statement = _connection.createStatement();
                    // Only creation and execution are covered by this catch; failures while
                    // walking the results are handled by the reading helpers.
                    firstResultIsAResultSet = executeStoredProcedureStatement(sqlStatementText, currentSqlStatement, statement);
                } catch (final Throwable throwable) {
                    final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_STORED_PROCEDURE, throwable, EXECUTE_STORED_PROCEDURE, currentSqlStatement);
                    SERVER_DATABASE.error(errorMessage);
                    maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_STORED_PROCEDURE, throwable);
                    throw newDbException(FAILED_TO_EXECUTE_STORED_PROCEDURE, errorMessage, throwable);
                }
                // Reached only when execution succeeded, with the statement already in the
                // history.
                rowCount = readStoredProcedureResultSetsRows(statement, resultSetHandlers, firstResultIsAResultSet);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(statement);
                // The statement is closed before the read operation is finished, and both happen
                // before the outer frame is popped.
                finishDatabaseReadOperation();
            }
        } finally {
            setProfilerFrameRowCount(queryProfilerFrame, rowCount);
            _profilingManager.popFrame(queryProfilerFrame);
        }
        return rowCount;
    }

    private boolean executeStoredProcedureStatement(
            @NotNull final String sqlStatementText,
            @NotNull final SqlStatement currentSqlStatement,
            @NotNull final Statement statement) throws SQLException {
        final var dbQueryProfilerFrame = _profilingManager.pushNewFrame(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG);
        try {
            // Statement#execute returns true when the first result is a result set and false when
            // it is an update count or there are no results.
            final var firstResultIsAResultSet = statement.execute(sqlStatementText);
            _previousSqlStatements.add(currentSqlStatement);
            return firstResultIsAResultSet;
        } finally {
            _profilingManager.popFrame(dbQueryProfilerFrame);
        }
    }

    /**
     * Walks the results while handlers remain. With two handlers and results A (rows), an update
     * count of 5, and B (rows): A goes to handler one, the count 5 is skipped, B goes to handler
     * two, and the loop ends as the handlers run out; any further results are not read.
     */
    private int readStoredProcedureResultSetsRows(
            @NotNull final Statement statement,
            @NotNull final ResultSetHandler<?>[] resultSetHandlers,
            final boolean firstResultIsAResultSet) {
        final var readFrame = _profilingManager.pushNewFrame(ProfilerTag.READ_ROWS);
        final var resultSetHandlerIterator = Iterators.forArray(resultSetHandlers);
        var currentResultIsAResultSet = firstResultIsAResultSet;
        var rowCount = 0;
        try {
            while (resultSetHandlerIterator.hasNext()) {
                // A result set takes one handler; if getResultSet returns null, no handler is
                // taken and no rows are counted.
                if (currentResultIsAResultSet) {
                    rowCount += readStoredProcedureResultSetRows(statement, resultSetHandlerIterator);
                } else {
                    // A negative update count means there are no more results
                    final var updateCount = executeDatabaseOperationWithReturnValue(
                        statement::getUpdateCount,
                        FAILED_TO_EXECUTE_STORED_PROCEDURE,
                        STATEMENT_GET_UPDATE_COUNT);
                    // Leaving by return still runs the finally, so the frame records the rows read
                    // so far.
                    if (updateCount < 0) {
                        return rowCount;
                    }
                }
                // Moving to the next result also closes the current result set under the default
                // getMoreResults behaviour; a failure here is wrapped like any other read failure.
                currentResultIsAResultSet = executeDatabaseOperationWithReturnValue(
                    statement::getMoreResults,
                    FAILED_TO_EXECUTE_STORED_PROCEDURE,
                    STATEMENT_GET_MORE_RESULTS);
            }
        } finally {
            setProfilerFrameRowCount(readFrame, rowCount);
            _profilingManager.popFrame(readFrame);
        }
        // With an empty handler array the loop never runs and the result is 0.
        return rowCount;
    }

    /**
     * Reads one result set into the next handler and closes it; the caller's hasNext check
     * guarantees that next will succeed.
     */
    private int readStoredProcedureResultSetRows(
            @NotNull final Statement statement,
            @NotNull final Iterator<ResultSetHandler<?>> resultSetHandlerIterator) {
        var rowCount = 0;
        final var resultSet = executeDatabaseOperationWithReturnValue(
            statement::getResultSet,
            FAILED_TO_EXECUTE_STORED_PROCEDURE,
            STATEMENT_GET_RESULT_SET);
        // A null result set leaves the iterator untouched and contributes no rows.
        if (resultSet != null) {
            try {
                try {
                    final var resultSetHandler = resultSetHandlerIterator.next();
                    while (resultSet.next()) {
                        resultSetHandler.readRow(resultSet);
                        ++rowCount;
                    }
                } catch (final Throwable innerThrowable) {
                    safelyClose(resultSet);
                    throw innerThrowable;
                }
                resultSet.close();
            } catch (final Throwable throwable) {
                final var errorMessage = formatDatabaseOperationError(FAILED_TO_EXECUTE_STORED_PROCEDURE, throwable, READ_ROWS);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_STORED_PROCEDURE, throwable);
                throw newDbException(FAILED_TO_EXECUTE_STORED_PROCEDURE, errorMessage, throwable);
            }
        }
        return rowCount;
    }

    /**
     * Keeps JDBC escape processing enabled.
     */
    public int executeUpdate(@NotNull final String sqlStatementText) {
        return executeUpdate(sqlStatementText, false);
    }

    /**
     * @param disableEscapeProcessing if true, will call Statement#setEscapeProcessing(false) on the created statement.
     */
    public int executeUpdate(
        @NotNull final String sqlStatementText,
        final boolean disableEscapeProcessing) {
        // Runs one unparameterised statement under a write operation, so it fails if the handler
        // is read-only or anything else is active.
        final var currentSqlStatement = new SqlStatement(sqlStatementText);
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_UPDATE_TAG, currentSqlStatement);
        var count = 0;
        try {
            startDatabaseWriteOperation(FAILED_TO_EXECUTE_UPDATE, currentSqlStatement);
            Statement statement = null;
            try {
                // Statement creation, the escape setting and execution share one catch, so a
                // failure in any of them is logged with this statement as the current one.
                statement = _connection.createStatement();
                if (disableEscapeProcessing) {
                    statement.setEscapeProcessing(false);
                }
                count = statement.executeUpdate(sqlStatementText);
                // Recorded only after a successful update, mirroring the query path.
                _previousSqlStatements.add(currentSqlStatement);
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_UPDATE, throwable, EXECUTE_UPDATE, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_UPDATE, throwable);
                throw newDbException(FAILED_TO_EXECUTE_UPDATE, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(statement);
                // Finishing the write operation clears only the counter; the write flag stays set
                // until a commit, rollback or release.
                finishDatabaseWriteOperation();
            }
            return count;
        } finally {
            setProfilerFrameRowCount(profilerFrame, count);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * The prepared variant takes its text and parameter values from the handler, and the handler
     * prepares the statement on the held connection.
     */
    public int executeUpdate(@NotNull final PreparedStatementHandler statementHandler) {
        final var currentSqlStatement = newSessionSqlStatement(statementHandler);
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_UPDATE_TAG, currentSqlStatement);
        var count = 0;
        try {
            startDatabaseWriteOperation(FAILED_TO_EXECUTE_UPDATE, currentSqlStatement);
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = statementHandler.prepare(_connection);
                count = preparedStatement.executeUpdate();
                // A failure before this point leaves the statement out of the history and reports
                // it as the current statement.
                _previousSqlStatements.add(currentSqlStatement);
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_UPDATE, throwable, EXECUTE_UPDATE, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_UPDATE, throwable);
                throw newDbException(FAILED_TO_EXECUTE_UPDATE, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(preparedStatement);
                finishDatabaseWriteOperation();
            }
            return count;
        } finally {
            setProfilerFrameRowCount(profilerFrame, count);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * @param statementHandler The PreparedStatementHandler holding the SQL statement.
     * @return int: the number of rows affected
     */
    public int executeBatchUpdate(@NotNull final PreparedStatementHandler statementHandler) {
        // Declared var rather than final because it is nulled once the batch is in the history.
        var currentSqlStatement = newSessionSqlStatement(statementHandler);
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_BATCH_UPDATE_TAG, currentSqlStatement);
        // Tags the frame so batch executions can be told apart in profiler output.
        profilerFrame.setProperty("Batch");
        var batchRowCount = 0;
        int[] counts;
        try {
            startDatabaseWriteOperation(FAILED_TO_EXECUTE_BATCH_UPDATE, currentSqlStatement);
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = statementHandler.prepare(_connection);
                // executeBatch yields one count per batched entry; the total reported is whatever
                // DBSupport derives from them.
                counts = preparedStatement.executeBatch();
                _previousSqlStatements.add(currentSqlStatement);
                // The statement is already in the history, so it is not logged again as the current statement
                currentSqlStatement = null;
                batchRowCount = _dbSupport.getBatchRowCount(preparedStatement, counts);
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_BATCH_UPDATE, throwable, EXECUTE_BATCH_UPDATE, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_BATCH_UPDATE, throwable);
                throw newDbException(FAILED_TO_EXECUTE_BATCH_UPDATE, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(preparedStatement);
                finishDatabaseWriteOperation();
            }
            return batchRowCount;
        } finally {
            setProfilerFrameRowCount(profilerFrame, batchRowCount);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Executes an SQL DML statement in an isolated transaction.
     * @param sqlStatementText no parameter values can be included in this SQL statement.
     * For a callable statement, throws an exception if a result set is returned. One operation for one commit.
     * @return the number of rows affected
     */
    public int executeSingleStatementTransaction(
        @NotNull final String sqlStatementText,
        final boolean useCallableStatement) {
        // The flag only selects the JDBC statement kind; both paths commit on success.
        if (useCallableStatement) {
            return executeSingleCallableStatementTransaction(sqlStatementText);
        } else {
            return executeSingleUpdateStatementTransaction(sqlStatementText);
        }
    }

    /**
     * Runs one write under a write operation and commits right away; Connection#commit also
     * commits any earlier uncommitted work on this connection.
     */
    private int executeSingleCallableStatementTransaction(@NotNull final String sqlStatementText) {
        var currentSqlStatement = new SqlStatement(sqlStatementText);
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_UPDATE_TAG, currentSqlStatement);
        var count = 0;
        try {
            startDatabaseWriteOperation(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, currentSqlStatement);
            CallableStatement statement = null;
            var isResultSetReturned = false;
            try {
                statement = _connection.prepareCall(sqlStatementText);
                isResultSetReturned = statement.execute();
                _previousSqlStatements.add(currentSqlStatement);
                // The statement is already in the history, so it is not logged again as the current statement
                currentSqlStatement = null;
                // The IllegalArgumentException is raised inside the try, so it is logged and
                // wrapped like a JDBC failure, and the commit is skipped.
                if (isResultSetReturned) {
                    throw new IllegalArgumentException(STORED_PROCEDURE_MUST_NOT_RETURN_A_RESULT_SET);
                }
                // The update count is read only once a non-result-set outcome is known.
                count = statement.getUpdateCount();
                _connection.commit();
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, throwable, EXECUTE_SINGLE_STATEMENT_TRANSACTION, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                // A returned result set is a misuse of the statement, so only in that case is the
                // connection not checked for death.
                if (!isResultSetReturned) {
                    maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, throwable);
                }
                throw newDbException(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(statement);
                // The write flag stays set after the commit because nothing here calls
                // clearOperationStateAndHistory.
                finishDatabaseWriteOperation();
            }
            return count;
        } finally {
            setProfilerFrameRowCount(profilerFrame, count);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Same sequence as the callable variant: execute, record, commit, with any failure checked for
     * connection death.
     */
    private int executeSingleUpdateStatementTransaction(@NotNull final String sqlStatementText) {
        var currentSqlStatement = new SqlStatement(sqlStatementText);
        final var profilerFrame = getProfilerFrame(ProfilerTag.EXECUTE_UPDATE_TAG, currentSqlStatement);
        var count = 0;
        try {
            startDatabaseWriteOperation(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, currentSqlStatement);
            Statement statement = null;
            try {
                statement = _connection.createStatement();
                count = statement.executeUpdate(sqlStatementText);
                _previousSqlStatements.add(currentSqlStatement);
                // The statement is already in the history, so it is not logged again as the current statement
                currentSqlStatement = null;
                _connection.commit();
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, throwable, EXECUTE_SINGLE_STATEMENT_TRANSACTION, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, throwable);
                throw newDbException(FAILED_TO_EXECUTE_SINGLE_STATEMENT_TRANSACTION, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(statement);
                finishDatabaseWriteOperation();
            }
            return count;
        } finally {
            setProfilerFrameRowCount(profilerFrame, count);
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Does nothing but log at info level when no connection is held, so it never acquires a
     * connection just to commit.
     */
    public void commitForEncryptionUpgrade() {
        if (_connection == null) {
            SERVER_DATABASE.info(formatDatabaseOperationError(CANNOT_COMMIT_FOR_ENCRYPTION_UPGRADE_THERE_IS_NO_CONNECTION, COMMIT_FOR_ENCRYPTION_UPGRADE));
            return;
        }

        final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.COMMIT_TAG);
        // Only this frame gets its "Db" property set unconditionally, outside any profiling check.
        profilerFrame.setPropertyValue("Db", _databaseIdentifier);
        try {
            // A read-only handler or any active operation makes this fail with a DBException
            // before any commit is attempted.
            startDatabaseWriteOperation(FAILED_TO_COMMIT_FOR_ENCRYPTION_UPGRADE);
            try {
                _connection.commit();
            } catch (final SQLException throwable) {
                final var errorMessage = formatDatabaseOperationError(FAILED_TO_COMMIT_FOR_ENCRYPTION_UPGRADE, throwable, CONNECTION_COMMIT);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_COMMIT_FOR_ENCRYPTION_UPGRADE, throwable);
                throw newDbException(FAILED_TO_COMMIT_FOR_ENCRYPTION_UPGRADE, errorMessage, throwable);
            } finally {
                // The write flag and history are left as they are; only the counter returns to its
                // earlier value.
                finishDatabaseWriteOperation();
            }
        } finally {
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Returns a list of four strings, successively containing the Database Product Name,
     * the Database Product Version, the JDBC Driver Name, and the JDBC Driver Version.
     * If any of these values cannot be obtained, null is returned for that index.
     *
     * @return The four strings
     */
    @NotNull
    public String[] getDbTypeInfo() {
        // Starts all null, so a value whose lookup was not reached stays null.
        final var values = new String[]{null, null, null, null};

        // A failure to get a connection is not caught below and propagates as a DBException.
        startDatabaseReadOperation(FAILED_TO_GET_DB_TYPE_INFO);
        try {
            final var metaData = _connection.getMetaData();
            values[0] = metaData.getDatabaseProductName();
            values[1] = metaData.getDatabaseProductVersion();
            values[2] = metaData.getDriverName();
            values[3] = metaData.getDriverVersion();
        } catch (final SQLException throwable) {
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_GET_DB_TYPE_INFO, throwable, CONNECTION_GET_META_DATA);
            SERVER_DATABASE.error(errorMessage);
            maybeMarkConnectionForDeath(FAILED_TO_GET_DB_TYPE_INFO, throwable);
        } finally {
            finishDatabaseReadOperation();
        }
        return values;
    }

    /**
     * @param statementHandler The PreparedStatement for which to return metadata.
     * @return The metadata.
     */
    @NotNull
    public ResultSetMetaData getStatementMetaData(@NotNull final PreparedSelectStatementHandler statementHandler) {
        // Declared var because it is nulled once an execution puts the statement in the history.
        var currentSqlStatement = newSessionSqlStatement(statementHandler);
        // Uses the read-connection tag for the whole call rather than a frame carrying the SQL
        // text.
        final var profilerFrame = _profilingManager.pushNewFrame(ProfilerTag.GET_READ_CONNECTION_TAG);
        try {
            startDatabaseReadOperation(FAILED_TO_GET_STATEMENT_METADATA, currentSqlStatement);
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = statementHandler.prepare(_connection);
                // When DBSupport says metadata is not available before execution, the statement is
                // executed first and recorded.
                if (!_dbSupport.supportsGettingMetaDataBeforePreparedStmtExecution()) {
                    preparedStatement.execute();
                    _previousSqlStatements.add(currentSqlStatement);
                    // The statement is already in the history, so it is not logged again as the current statement
                    currentSqlStatement = null;
                }
                // The metadata is wrapped before the finally block closes the prepared statement.
                return new PersistentResultSetMetaData(preparedStatement.getMetaData());
            } catch (final Throwable throwable) {
                final var errorMessage = formatSqlExecutionFailure(FAILED_TO_GET_STATEMENT_METADATA, throwable, GET_STATEMENT_METADATA, currentSqlStatement);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_GET_STATEMENT_METADATA, throwable);
                throw newDbException(FAILED_TO_GET_STATEMENT_METADATA, errorMessage, throwable);
            } finally {
                // Notice that this code is executed before the outer finally
                safelyClose(preparedStatement);
                finishDatabaseReadOperation();
            }
        } finally {
            _profilingManager.popFrame(profilerFrame);
        }
    }

    /**
     * Null is ignored; a close failure is logged and checked for connection death but never
     * thrown, so it cannot replace the outcome of the operation that used the resource.
     */
    private void safelyClose(@Nullable final AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final Throwable throwable) {
                final var errorMessage = formatCloseFailure(FAILED_TO_CLOSE_AFTER_SUCCESSFUL_DATABASE_OPERATION, closeable, throwable);
                SERVER_DATABASE.error(errorMessage);
                maybeMarkConnectionForDeath(FAILED_TO_CLOSE_AFTER_SUCCESSFUL_DATABASE_OPERATION, throwable);
            }
        }
    }

    @NotNull
    private String formatCloseFailure(@NotNull final String messagePrefix, @NotNull final AutoCloseable closeable, @NotNull final Throwable throwable) {
        // The description is the runtime class's simple name followed by "#close()", which names
        // the failing resource type in the log.
        return formatDatabaseOperationError(messagePrefix, throwable, closeable.getClass().getSimpleName() + "#close()");
    }

    @NotNull
    private SqlStatement newSessionSqlStatement(@NotNull final PreparedStatementHandler preparedStatementHandler) {
        // Captures the handler's text and parameter values for profiling, history and error
        // messages.
        return new SqlStatement(preparedStatementHandler.getSqlStatementText(), preparedStatementHandler.getSqlParameterValues());
    }

    @NotNull
    private ProfilerFrame getProfilerFrame(@NotNull final ProfilerTag profilerTag, @NotNull final SqlStatement currentSqlStatement) {
        // The frame is always pushed, because every caller pops it; only its properties depend on
        // profiling being enabled.
        final var profilerFrame = _profilingManager.pushNewFrame(profilerTag);
        if (_profilingManager.profilingIsEnabledForTheCurrentThread()) {
            profilerFrame.setPropertyValue("Db", _databaseIdentifier);
            profilerFrame.setPropertyValue("Sql", currentSqlStatement.text());
            // Only text starting with exactly "SELECT " uses the select flag; any other start,
            // including lower case, uses the general flag when formatting the values.
            profilerFrame.setPropertyValue(
                "Values",
                _sqlValuesFormatter.formatSqlValues(
                    currentSqlStatement.values(),
                    (currentSqlStatement.text().startsWith("SELECT "))
                        ? _showAllSqlSelectValuesInProfiler
                        : _showAllSqlValuesInProfiler));
        }
        return profilerFrame;
    }

    private void setProfilerFrameRowCount(@NotNull final ProfilerFrame profilerFrame, final int rowCount) {
        // Stored as the "Rows" counter on whichever frame is passed.
        profilerFrame.setCounterValue("Rows", rowCount);
    }

    private void logDeadlockFailure(@NotNull final SqlStatement currentSqlStatement, final int numberOfRetries) {
        // Logged at info level because the query is about to be retried.
        SERVER_DATABASE.info(DatabaseOperationErrorFormatter.formatDeadlockFailureMessage(currentSqlStatement, numberOfRetries, _showAllSqlValuesInLogs, _sqlValuesFormatter));
    }

    private void logLockTimeoutFailure(@NotNull final SqlStatement currentSqlStatement, final int numberOfRetries) {
        // Logged at info level like deadlocks, since this case is also retried.
        SERVER_DATABASE.info(DatabaseOperationErrorFormatter.formatLockTimeoutFailureMessage(currentSqlStatement, numberOfRetries, _showAllSqlValuesInLogs, _sqlValuesFormatter));
    }

    @VisibleForTesting
    boolean hasConnection() {
        return _connection != null;
    }

    @VisibleForTesting
    boolean connectionIsMarkedForDeath() {
        return _connectionIsMarkedForDeath;
    }

    void safelyCommitAndReset() throws SQLException {
        // A commit must happen between operations; the IllegalStateException is thrown as is, not
        // wrapped, and nothing is committed.
        if (_activeDatabaseOperationCount > 0) {
            // A commit should only ever be requested between database operations.
            final var failure = new IllegalStateException(CANNOT_COMMIT_BECAUSE_THERE_IS_AN_ACTIVE_DATABASE_OPERATION);
            SERVER_DATABASE.error(formatDatabaseOperationError(FAILED_TO_COMMIT, failure, COMMIT_THE_CURRENT_TRANSACTION));
            throw failure;
        }
        try {
            if (_connection != null) {
                // With auto-commit on there is nothing to commit, so only the state reset happens.
                if (!_connection.getAutoCommit()) {
                    _connection.commit();
                }
            }
            // The reset also runs when no connection is held, returning the counter, write flag
            // and history to their empty state.
            clearOperationStateAndHistory();
        } catch (final SQLException failure) {
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_COMMIT, failure, CONNECTION_COMMIT);
            SERVER_DATABASE.error(errorMessage);
            // A failed commit, or a failed auto-commit check, marks the connection for death
            // unconditionally and rethrows the SQLException itself; the state is not reset, so the
            // write flag stays set.
            markConnectionForDeath(FAILED_TO_COMMIT, failure);
            throw failure;
        }
    }

    void safelyRollBackAndReset() throws SQLException {
        // Unlike the commit path, an active operation only produces a log line and the rollback
        // still proceeds.
        if (_activeDatabaseOperationCount > 0) {
            // We are rolling back while there is still an active database operation for the connection.
            // We still run the rollback, but we log the attempt with a detailed message.
            SERVER_DATABASE.error(formatDatabaseOperationError(ROLLING_BACK_AN_ACTIVE_DATABASE_OPERATION, ROLL_BACK_THE_CURRENT_TRANSACTION));
        }
        try {
            if (_connection != null) {
                if (!_connection.getAutoCommit()) {
                    _connection.rollback();
                }
            }
            // Sets the counter to zero even if operations were active, so later finish calls for
            // them will throw.
            clearOperationStateAndHistory();
        } catch (final SQLException failure) {
            final var errorMessage = formatDatabaseOperationError(FAILED_TO_ROLL_BACK, failure, CONNECTION_ROLLBACK);
            SERVER_DATABASE.error(errorMessage);
            // Same as the commit path: the connection is condemned unconditionally, the
            // SQLException propagates and the state is not reset.
            markConnectionForDeath(FAILED_TO_ROLL_BACK, failure);
            throw failure;
        }
    }

    /**
     * Leaves the connection and its death mark alone; only releaseConnection clears those.
     */
    private void clearOperationStateAndHistory() {
        _connectionHasBeenUsedForAWriteOperation = false;
        _activeDatabaseOperationCount = 0;
        clearPreviousSqlStatements();
    }

    @NotNull
    private String formatDatabaseOperationError(@NotNull final String messagePrefix, @NotNull final String databaseOperationDescription) {
        // The cast selects the overload that takes a cause, passing no cause.
        return formatDatabaseOperationError(messagePrefix, (Throwable) null, databaseOperationDescription);
    }

    @NotNull
    private String formatDatabaseOperationError(@NotNull final String messagePrefix, @Nullable final Throwable failureCause, @NotNull final String databaseOperationDescription) {
        // Collects all shared context into one formatter call; the connection may be null here,
        // for example when getting a connection failed.
        return DatabaseOperationErrorFormatter.formatDatabaseOperationError(
            messagePrefix,
            failureCause,
            _dbSupport,
            _connection,
            _currentUserID,
            _transactionStartTime,
            _systemClock.getDateTime(),
            _readOnly,
            _session,
            _tableMetadataFactory,
            databaseOperationDescription,
            _previousSqlStatements,
            _showAllSqlValuesInLogs,
            _sqlValuesFormatter);
    }

    @NotNull
    private String formatSqlExecutionFailure(@NotNull final String messagePrefix, @NotNull final Throwable failureCause, @NotNull final String databaseOperationDescription, @Nullable final SqlStatement currentSqlStatement) {
        // Adds the current statement to the usual context; callers pass null once the statement is
        // already in the history.
        return DatabaseOperationErrorFormatter.formatSqlExecutionFailure(
            messagePrefix,
            failureCause,
            _dbSupport,
            _connection,
            _currentUserID,
            _transactionStartTime,
            _systemClock.getDateTime(),
            _readOnly,
            _session,
            _tableMetadataFactory,
            databaseOperationDescription,
            currentSqlStatement,
            _previousSqlStatements,
            _showAllSqlValuesInLogs,
            _sqlValuesFormatter);
    }

    /**
     * Marks the connection for death, unless every SQL exception in the cause chain carries an SQL state
     * and was caused by a constraint violation or a syntax/access rule violation; those failures are not
     * related to the connection.
     */
    public void maybeMarkConnectionForDeath(@NotNull final String reason, @NotNull final Throwable cause) {
        // A RuntimeException with no SQLException in its cause chain has no SQL state, so it is
        // treated as a connection failure and marks the connection.
        if (causeDoesNotInvalidateConnection(cause)) {
            SERVER_DATABASE.debug(formatNoNeedToMarkConnectionForDeathMessage(reason, cause));
        } else {
            markConnectionForDeath(reason, cause);
        }
    }

    /**
     * Finds the first SQLException in the cause chain, then walks its getNextException chain.
     * Entries without an SQL state are skipped; the result is true only if at least one entry has
     * a state and every such entry is a constraint or syntax/access violation. A constraint entry
     * followed by a stateless one gives true; a constraint entry followed by a deadlock gives
     * false.
     */
    private boolean causeDoesNotInvalidateConnection(@NotNull final Throwable cause) {
        var foundCause = false;
        var causeDoesNotInvalidateConnection = true;
        for (var next = getSQLExceptionFrom(cause); next != null; next = next.getNextException()) {
            final var sqlState = next.getSQLState();
            if (sqlState != null) {
                foundCause = true;
                causeDoesNotInvalidateConnection &= _dbSupport.exceptionWasCausedByConstraintViolation(next)
                    || _dbSupport.exceptionWasCausedBySyntaxErrorOrAccessRuleViolation(next);
            }
        }
        // With no SQLException, or only stateless ones, foundCause stays false and the result is
        // false.
        return foundCause && causeDoesNotInvalidateConnection;
    }

    private void markConnectionForDeath(@NotNull final String reason, @NotNull final Throwable cause) {
        // The first recorded reason and cause are kept; later requests are only logged beside
        // them.
        if (_connectionIsMarkedForDeath) {
            // No reason to replace the reason and the cause of death we already know about
            SERVER_DATABASE.info(formatConnectionIsAlreadyMarkedForDeathMessage(reason, cause, _connectionDeathReason, _connectionDeathCause));
        } else {
            SERVER_DATABASE.info(formatMarkingConnectionForDeathMessage(reason, cause));
            // Nothing to mark if there is no connection
            if (_connection != null) {
                _connectionIsMarkedForDeath = true;
                _connectionDeathReason = reason;
                _connectionDeathCause = cause;
            }
        }
    }

    @VisibleForTesting
    @NotNull
    static String formatNoNeedToMarkConnectionForDeathMessage(@NotNull final String reason, @NotNull final Throwable cause) {
        // For a reason R and a cause whose first SQLException has state S, the result is the
        // label, a newline, four spaces, "R" in quotes, then " (SQLSTATE: S)".
        return NO_NEED_TO_MARK_CONNECTION_FOR_DEATH_LABEL + formatReasonAndCause(reason, cause);
    }

    @VisibleForTesting
    @NotNull
    static String formatMarkingConnectionForDeathMessage(@NotNull final String reason, @NotNull final Throwable cause) {
        return MARKING_CONNECTION_FOR_DEATH_LABEL + formatReasonAndCause(reason, cause);
    }

    @VisibleForTesting
    @NotNull
    static String formatConnectionIsAlreadyMarkedForDeathMessage(
        @NotNull final String reason,
        @NotNull final Throwable cause,
        @NotNull final String previousReason,
        @NotNull final Throwable previousCause) {
        // Shows the ignored request and the reason already recorded as two indented blocks.
        return IGNORING_REQUEST_TO_MARK_CONNECTION_FOR_DEATH_LABEL +
               formatReasonAndCause(reason, cause) +
               "\n  " +
               BECAUSE_CONNECTION_IS_ALREADY_MARKED_FOR_DEATH_LABEL +
               formatReasonAndCause(previousReason, previousCause);
    }

    @NotNull
    private static String formatReasonAndCause(@NotNull final String reason, @Nullable final Throwable cause) {
        // The SQL state comes from the first SQLException in the cause chain; a null cause or a
        // chain without one omits the SQLSTATE part.
        final var sqlExceptionCause = getSQLExceptionFrom(cause);
        final var sqlState = sqlExceptionCause != null ? sqlExceptionCause.getSQLState() : null;
        return "\n    \"" + reason + "\"" + (sqlState != null ? " (SQLSTATE: " + sqlState + ")" : "");
    }

    @Nullable
    private static SQLException getSQLExceptionFrom(@Nullable final Throwable throwable) {
        var next = throwable;
        while (next != null) {
            if (next instanceof SQLException) {
                return (SQLException) next;
            }
            next = next.getCause();
        }
        return null;
    }

    @VisibleForTesting
    @NotNull
    SqlStatementHistory getPreviousSqlStatements() {
        // Returns the live history object, so tests see later additions and clears.
        return _previousSqlStatements;
    }

    @VisibleForTesting
    void clearPreviousSqlStatements() {
        // Also called by clearOperationStateAndHistory on every commit, rollback and release.
        _previousSqlStatements.clear();
    }

    /**
     * Used for the stored-procedure result calls: any failure is logged, checked for connection
     * death and rethrown as a DBException with the given prefix.
     */
    private <T> T executeDatabaseOperationWithReturnValue(
            @NotNull final DatabaseOperationWithReturnValue<T> databaseOperationWithReturnValue,
            @NotNull final String messagePrefix,
            @NotNull final String databaseOperationDescription) {
        try {
            return databaseOperationWithReturnValue.get();
        } catch (final Throwable throwable) {
            final var errorMessage = formatDatabaseOperationError(messagePrefix, throwable, databaseOperationDescription);
            SERVER_DATABASE.error(errorMessage);
            maybeMarkConnectionForDeath(messagePrefix, throwable);
            throw newDbException(messagePrefix, errorMessage, throwable);
        }
    }

    @NotNull
    private DBException newDbException(@NotNull final String message, @NotNull final String integrationTestMessage, @NotNull final Throwable cause) {
        // Integration tests receive the full formatted message; otherwise the message is just the
        // short prefix, and the cause is attached in both cases.
        return new DBException(_runningIntegrationTests ? integrationTestMessage : message, cause);
    }
}
