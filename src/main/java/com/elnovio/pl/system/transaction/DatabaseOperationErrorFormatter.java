package com.elnovio.pl.system.transaction;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.TreeMultimap;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.NavigableSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formatter for database operation failure messages. The goal of this formatter is to present SQL
 * exceptions containing detailed information about the transaction that caused the exception,
 * identifying the application user and the action that was being processed at the time.
 */
final class DatabaseOperationErrorFormatter {

  // labels used when formatting failure messages:

  @VisibleForTesting static final String DEADLOCK_VICTIM_LABEL = "Reader chosen as deadlock victim\n";
  @VisibleForTesting static final String LOCK_TIMEOUT_LABEL = "Timeout waiting for a lock\n";
  @VisibleForTesting static final String RETRY_LABEL = " retry for cancelled SQL statement:\n";
  @VisibleForTesting static final String RETRIES_LABEL = " retries for cancelled SQL statement:\n";

  @VisibleForTesting static final String DEADLOCK = "DEADLOCK";
  @VisibleForTesting static final String LOCK_TIMEOUT = "LOCK TIMEOUT";

  @VisibleForTesting static final String SQLSTATE_LABEL = "SQLSTATE = ";
  @VisibleForTesting static final String SQL_ERROR_CODE_LABEL = "SQL error code = ";
  @VisibleForTesting static final String CONNECTION_URL_LABEL = "Connection URL = ";
  @VisibleForTesting static final String ISOLATION_LEVEL_LABEL = "Isolation level = ";
  @VisibleForTesting static final String AUTO_COMMIT_LABEL = "Auto-commit = ";
  @VisibleForTesting static final String ACTION_LABEL = "Action = ";
  @VisibleForTesting static final String APPLICATION_USER_ID_LABEL = "User id = ";
  @VisibleForTesting static final String TRANSACTION_START_TIME_LABEL = "Transaction start time = ";
  @VisibleForTesting static final String CURRENT_TIME_LABEL = "Current time = ";
  @VisibleForTesting static final String READ_ONLY_LABEL = "Read-only = ";

  @VisibleForTesting static final String BUNDLE_NOT_AVAILABLE = "Bundle not available";
  @VisibleForTesting static final String NO_BEANS_IN_BUNDLE = "No beans in bundle";
  @VisibleForTesting static final String BEANS_IN_BUNDLE_LABEL = " bean(s) in bundle:";

  @VisibleForTesting static final String DB_LOCKS_NOT_AVAILABLE = "Locks not available";
  @VisibleForTesting static final String DB_LOCKS_LABEL = " lock(s) held by session:";
  @VisibleForTesting static final String NO_DB_LOCKS = "No locks held by session";

  @VisibleForTesting static final String DATABASE_OPERATION_LABEL = "Database operation = ";
  @VisibleForTesting static final String CURRENT_SQL_STATEMENT_LABEL = "Attempting to execute SQL statement:\n";
  @VisibleForTesting static final String NO_PREVIOUS_SQL_STATEMENTS = "No previous SQL statements executed within the current transaction";
  @VisibleForTesting static final String PREVIOUS_SQL_STATEMENTS_LABEL = " previous SQL statement(s) executed within the current transaction:";

  @VisibleForTesting static final String NOT_AVAILABLE = "not available";
  @VisibleForTesting static final String UNKNOWN = "unknown";

  /**
   * Format the failure message for an arbitrary database operation outside the context of a
   * specific SQL statement, including as much information as possible.
   *
   * @param messagePrefix The message prefix for the returned message.
   * @param cause The throwable, or {@code null} if the throwable was not available.
   * @param dbSupport The database to which the operation or transaction attempted to store data.
   * @param connection The failing connection, or {@code null} if the connection was not available.
   * @param currentUserID The ID of the current application user, or {@code null} if the
   *     ID was not available.
   * @param transactionStartTime The start time of the current transaction, or {@code null} if the
   *     transaction start time was not available.
   * @param currentTime The current time.
   * @param readOnly Whether the failing transaction was read-only or not.
   * @param session The session which encountered the throwable, or {@code null} if the session was
   *     not available.
   * @param tableMetadataFactory The factory for obtaining table metadata, used to map from lock
   *     types to table names.
   * @param databaseOperationDescription A general description of the database operation that
   *     failed, unrelated to any particular SQL statement (e.g., "committing transaction").
   * @param previousSqlStatements The previous SQL statements executed within the current
   *     transaction.
   * @param showAllSqlValues Whether to include specific values from SQL statements (e.g., "insert into
   *     person (first_name) values ('John')" vs "insert into person (first_name) values (?)").
   * @param sqlValuesFormatter The formatter to use for specific values from SQL statements, if any
   *     are shown.
   * @return A formatted failure message for the database operation.
   */
  @NotNull
  static String formatDatabaseOperationError(
      @NotNull String messagePrefix,
      @Nullable Throwable cause,
      @NotNull DBSupport dbSupport,
      @Nullable Connection connection,
      @Nullable Key currentUserID,
      @Nullable Date transactionStartTime,
      @NotNull Date currentTime,
      boolean readOnly,
      @Nullable Session session,
      @NotNull TableMetadataFactory tableMetadataFactory,
      @NotNull String databaseOperationDescription,
      @NotNull SqlStatementHistory previousSqlStatements,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {

    StringBuilder stringBuilder = new StringBuilder();
    // Sections are appended in a fixed order. If any step throws, everything already appended is
    // kept, one line naming the exception is added, and the remaining sections are skipped. Steps
    // that read from the connection catch their own exceptions so that a failing JDBC call does
    // not cut the message short.
    try {
      appendMessagePrefix(stringBuilder, messagePrefix);
      // No statement is passed here, so the exception message is printed without removing any SQL
      // text.
      appendThrowable(stringBuilder, cause, dbSupport, null);
      appendConnection(stringBuilder, dbSupport, connection);
      appendIsolationLevel(stringBuilder, connection);
      appendAutoCommit(stringBuilder, connection);
      appendAction(stringBuilder, dbSupport);
      appendUser(stringBuilder, currentUserID);
      appendTimes(stringBuilder, transactionStartTime, currentTime);
      appendReadOnly(stringBuilder, readOnly);
      appendBundle(stringBuilder, session);
      appendLocks(stringBuilder, session, tableMetadataFactory);
      appendDatabaseOperation(stringBuilder, databaseOperationDescription);
      appendSqlStatementHistory(stringBuilder, previousSqlStatements, showAllSqlValues, sqlValuesFormatter);
    } catch (Exception formattingException) {
      appendFormattingException(stringBuilder, formattingException, "formatting database operation failure message");
    }
    return stringBuilder.toString();
  }

  /**
   * Format the failure message for a SQL statement execution failure, including all information
   * available, particularly the current SQL statement.
   *
   * <p>The role of this method is similar to the version of
   * {@link #formatDatabaseOperationError(String, Throwable, DBSupport, Connection, Key,
   * Date, Date, boolean, Session, TableMetadataFactory, String, SqlStatementHistory, boolean,
   * SqlValuesFormatter)} that is used for database operation failures outside the context of a SQL
   * statement execution failure.
   *
   * @param messagePrefix The message prefix for the returned message.
   * @param cause The throwable.
   * @param dbSupport The database to which the SQL statement execution attempted to store data.
   * @param connection The failing connection, or {@code null} if the connection was not available.
   * @param currentUserID The ID of the current application user, or {@code null} if the
   *     ID was not available.
   * @param transactionStartTime The start time of the current transaction, or {@code null} if the
   *     transaction start time was not available.
   * @param currentTime The current time.
   * @param readOnly Whether the failing transaction was read-only or not.
   * @param session The session which encountered the throwable, or {@code null} if the session was
   *     not available.
   * @param tableMetadataFactory The factory for obtaining table metadata, used to map from lock
   *     types to table names.
   * @param databaseOperationDescription A general description of the high-level database
   *     operation in which the SQL statement execution failure occurred that is not derived from
   *     the failing SQL statement (e.g., "committing transaction").
   * @param currentSqlStatement The failing SQL statement.
   * @param previousSqlStatements The previous SQL statements executed within the current
   *     transaction.
   * @param showAllSqlValues Whether to include specific values from SQL statements (e.g., "insert into
   *     person (first_name) values ('John')" vs "insert into person (first_name) values (?)").
   * @param sqlValuesFormatter The formatter to use for specific values from SQL statements, if any
   *     are shown.
   * @return A formatted failure message for the SQL statement execution failure.
   */
  @NotNull
  static String formatSqlExecutionFailure(
      @NotNull String messagePrefix,
      @NotNull Throwable cause,
      @NotNull DBSupport dbSupport,
      @Nullable Connection connection,
      @Nullable Key currentUserID,
      @Nullable Date transactionStartTime,
      @NotNull Date currentTime,
      boolean readOnly,
      @Nullable Session session,
      @NotNull TableMetadataFactory tableMetadataFactory,
      @NotNull String databaseOperationDescription,
      @Nullable SqlStatement currentSqlStatement,
      @NotNull SqlStatementHistory previousSqlStatements,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {

    StringBuilder stringBuilder = new StringBuilder();
    try {
      appendMessagePrefix(stringBuilder, messagePrefix);
      // The current statement is passed so that its text is removed from the driver message. It
      // appears once, in full, under the current-statement section.
      appendThrowable(stringBuilder, cause, dbSupport, currentSqlStatement);
      appendConnection(stringBuilder, dbSupport, connection);
      appendIsolationLevel(stringBuilder, connection);
      appendAutoCommit(stringBuilder, connection);
      appendAction(stringBuilder, dbSupport);
      appendUser(stringBuilder, currentUserID);
      appendTimes(stringBuilder, transactionStartTime, currentTime);
      appendReadOnly(stringBuilder, readOnly);
      appendBundle(stringBuilder, session);
      appendLocks(stringBuilder, session, tableMetadataFactory);
      appendDatabaseOperation(stringBuilder, databaseOperationDescription);
      // The failing statement is written before the history so that it directly follows the
      // operation description.
      appendCurrentSqlStatement(stringBuilder, currentSqlStatement, showAllSqlValues, sqlValuesFormatter);
      appendSqlStatementHistory(stringBuilder, previousSqlStatements, showAllSqlValues, sqlValuesFormatter);
    } catch (Exception formattingException) {
      appendFormattingException(stringBuilder, formattingException, "formatting SQL execution failure message");
    }
    return stringBuilder.toString();
  }

  /**
   * Every later section starts with "\n", so the prefix line ends with the colon, e.g. "Commit
   * failed:" followed by "\nConnection URL = ...".
   */
  private static void appendMessagePrefix(@NotNull StringBuilder stringBuilder, @NotNull String messagePrefix) {
    stringBuilder.
        append(messagePrefix).
        append(":");
  }

  /**
   * Including the SQL state, SQL error code, an eventual deadlock or lock timeout indication
   * and the SQL exception's message when the exception caused is of type SQLException.
   *
   * A SQLException given directly or as the direct cause of the given throwable is appended
   * together with all exceptions chained to it; any other cause is appended as plain text.
   *
   * @param stringBuilder The StringBuilder to which the throwable should be added.
   * @param throwable The throwable to append.
   * @param dbSupport The database to which the throwable occurred.
   * @param currentSqlStatement The current SQL statement which caused the throwable, if available.
   */
  private static void appendThrowable(
      @NotNull StringBuilder stringBuilder,
      @Nullable Throwable throwable,
      @NotNull DBSupport dbSupport,
      @Nullable SqlStatement currentSqlStatement) {
    // Nothing is written for a null throwable, so the prefix line is followed directly by the
    // connection URL line.
    if (throwable == null) {
      return;
    }
    // Only the throwable itself and its direct cause are checked for SQLException. A SQLException
    // nested two or more causes deep is printed only through toString of the outer throwable.
    if (throwable instanceof SQLException) {
      appendSQLException(stringBuilder, (SQLException) throwable, dbSupport, currentSqlStatement);
    } else {
      appendOnNewLine(stringBuilder, throwable.toString());
      Throwable throwableCause = throwable.getCause();
      if (throwableCause != null) {
        if (throwableCause instanceof SQLException) {
          appendSQLException(stringBuilder, (SQLException) throwableCause, dbSupport, currentSqlStatement);
        } else {
          // A non-SQL cause stays on the same logical entry, indented two spaces under the
          // throwable's own line.
          stringBuilder.append("\n  Cause: ").append(throwableCause.toString());
        }
      }
    }
  }

  /**
   * Append the full text of all errors nested within the specified SQLException to the specified StringBuilder.
   * <p>
   * The full text of each nested SQL exception includes the following items:
   * <ul>
   * <li>The exception class name, followed by the exception message on the same line
   * <li>The notation 'DEADLOCK' or 'LOCK TIMEOUT' if the exception indicates a deadlock or lock timeout error
   * <li>The value of the SQL state
   * <li>The value of the vendor-specific SQL error code
   * </ul>
   * @param stringBuilder The StringBuilder to which the full text of the error should be added.
   * @param sqlException The SQLException for which the full text of the error should be appended.
   * @param dbSupport The database to which the SQL exception occurred.
   * @param currentSqlStatement The current SQL statement which caused the SQL exception, if available.
   */
  private static void appendSQLException(
      @NotNull StringBuilder stringBuilder,
      @NotNull SQLException sqlException,
      @NotNull DBSupport dbSupport,
      @Nullable SqlStatement currentSqlStatement) {

    // append data from the selected error result plus any nested errors it has
    while (sqlException != null) {
      appendOnNewLine(stringBuilder, sqlException.getClass().getName(), ": ");

      // remove the sql text from the message
      if (currentSqlStatement != null && !currentSqlStatement.text().isEmpty()) {
        // The statement text is cut from the driver message, together with any spaces, tabs and
        // line breaks around it, and replaced by " ... ". The full statement is printed later in
        // its own section. For example, "Error in\n select * from t \nat line 1" with text "select
        // * from t" becomes "Error in ... at line 1". Pattern.quote makes SQL characters such as (
        // ) ? * match literally.
        String whitespace = "[ \t\r\n]*";
        String rawMessage = sqlException.getMessage();
        // A null message appends nothing in this branch, while the branch without a statement
        // appends "null".
        if (rawMessage != null) {
          String message = rawMessage.replaceAll(
              whitespace + Pattern.quote(currentSqlStatement.text()) + whitespace,
              " ... ");
          stringBuilder.append(message);
        }
      } else {
        stringBuilder.append(sqlException.getMessage());
      }
      // Deadlock is tested first, so an exception that both checks accept is labelled only
      // DEADLOCK.
      if (dbSupport.exceptionWasCausedByDeadlock(sqlException)) {
        stringBuilder.append("\n").append(DEADLOCK);
      } else if (dbSupport.exceptionWasCausedByLockTimeout(sqlException)) {
        stringBuilder.append("\n").append(LOCK_TIMEOUT);
      }
      stringBuilder.
          append("\n").
          append(SQLSTATE_LABEL).append(sqlException.getSQLState()).append("\n").
          append(SQL_ERROR_CODE_LABEL).append(sqlException.getErrorCode());
      // Only the getNextException chain is followed; getCause of each SQLException is not printed.
      sqlException = sqlException.getNextException();
    }
  }

  private static void appendConnection(
      @NotNull StringBuilder stringBuilder,
      @NotNull DBSupport dbSupport,
      @Nullable Connection connection) {

    if (connection == null) {
      appendOnNewLine(stringBuilder, CONNECTION_URL_LABEL, NOT_AVAILABLE);
    } else {
      try {
        // getMetaData or getURL can throw on a closed or broken connection. That failure is
        // reported as "getting connection URL" and formatting continues.
        String connectionURL = connection.getMetaData().getURL();
        appendOnNewLine(stringBuilder, CONNECTION_URL_LABEL, dbSupport.maskPasswordInJdbcURL(connectionURL));
      } catch (Exception formattingException) {
        appendFormattingException(stringBuilder, formattingException, "getting connection URL");
      }
    }
  }

  private static void appendIsolationLevel(@NotNull StringBuilder stringBuilder, @Nullable Connection connection) {
    try {
      String isolationLevelDescription;
      if (connection != null) {
        int transactionIsolation = connection.getTransactionIsolation();
        switch (transactionIsolation) {
          case Connection.TRANSACTION_NONE:
            isolationLevelDescription = "None";
            break;
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            isolationLevelDescription = "Read Uncommitted";
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
            isolationLevelDescription = "Read Committed";
            break;
          case Connection.TRANSACTION_REPEATABLE_READ:
            isolationLevelDescription = "Repeatable Read";
            break;
          case Connection.TRANSACTION_SERIALIZABLE:
            isolationLevelDescription = "Serializable";
            break;
          default:
            // A driver value outside the five JDBC constants is shown with its number, e.g.
            // "unknown (n)".
            isolationLevelDescription = UNKNOWN + " (" + transactionIsolation + ")";
            break;
        }
      } else {
        isolationLevelDescription = NOT_AVAILABLE;
      }
      appendOnNewLine(stringBuilder, ISOLATION_LEVEL_LABEL, isolationLevelDescription);
    } catch (Exception formattingException) {
      appendFormattingException(stringBuilder, formattingException, "getting isolation level");
    }
  }

  private static void appendAutoCommit(@NotNull StringBuilder stringBuilder, @Nullable Connection connection) {
    try {
      // getAutoCommit may throw; the catch below turns that into one line and lets the remaining
      // sections still be appended.
      appendOnNewLine(stringBuilder, AUTO_COMMIT_LABEL, connection != null ?
          Boolean.toString(connection.getAutoCommit()) :
          NOT_AVAILABLE
      );
    } catch (Exception formattingException) {
      appendFormattingException(stringBuilder, formattingException, "getting auto-commit");
    }
  }

  private static void appendAction(@NotNull StringBuilder stringBuilder, @NotNull DBSupport dbSupport) {
    // There is no local catch here, so an exception from getActionName ends the message via the
    // outer catch.
    String actionName = dbSupport.getActionName();
    appendOnNewLine(stringBuilder, ACTION_LABEL, actionName != null ? actionName : UNKNOWN);
  }

  private static void appendUser(@NotNull StringBuilder stringBuilder, @Nullable Key currentUserID) {
    appendOnNewLine(stringBuilder, APPLICATION_USER_ID_LABEL, currentUserID != null ? currentUserID.toString() : UNKNOWN);
  }

  private static void appendTimes(@NotNull StringBuilder stringBuilder, @Nullable Date transactionStartTime, @NotNull Date currentTime) {
    // A missing start time prints "N/A" rather than NOT_AVAILABLE. Both times are written as two
    // lines in one call.
    appendOnNewLine(stringBuilder,
        TRANSACTION_START_TIME_LABEL,
        transactionStartTime != null ? transactionStartTime.toString() : "N/A",
        "\n",
        CURRENT_TIME_LABEL,
        currentTime.toString());
  }

  private static void appendReadOnly(@NotNull StringBuilder stringBuilder, boolean readOnly) {
    appendOnNewLine(stringBuilder, READ_ONLY_LABEL, Boolean.toString(readOnly));

  }

  private static void appendBundle(@NotNull StringBuilder stringBuilder, @Nullable Session session) {

    EntityBundleImpl bundle = session != null ? session.getBundle() : null;
    if (bundle == null) {
      appendOnNewLine(stringBuilder, BUNDLE_NOT_AVAILABLE);
      return;
    }

    int numberOfBeansInBundle = bundle.getBeansInBundle().size();
    if (numberOfBeansInBundle == 0) {
      appendOnNewLine(stringBuilder, NO_BEANS_IN_BUNDLE);
    } else {
      // Read beans are listed by count only, while inserted, updated and removed beans also list
      // entity names and IDs.
      appendOnNewLine(stringBuilder, numberOfBeansInBundle + BEANS_IN_BUNDLE_LABEL);
      appendBeans(stringBuilder, bundle.getReadBeans(), "not modified", false);
      appendBeans(stringBuilder, bundle.getInsertedBeans(), "inserted", true);
      appendBeans(stringBuilder, bundle.getUpdatedBeans(), "updated", true);
      appendBeans(stringBuilder, bundle.getRemovedBeans(), "removed", true);
    }
  }

  private static void appendBeans(
      @NotNull StringBuilder stringBuilder,
      @NotNull Collection<KeyableBean> beans,
      @NotNull String label,
      boolean includeBeanDetails) {

    int numberOfBeans = beans.size();
    stringBuilder.
        append("\n  ").
        append(numberOfBeans).
        append(" ").
        append(label);

    // With no details or no beans the line ends after the label, without a colon.
    if (includeBeanDetails && numberOfBeans > 0) {
      stringBuilder.append(":");
      // TreeMultimap sorts entity names and the IDs under each name, and drops a repeated (name,
      // ID) pair. Key values must therefore be mutually comparable. Output looks like "\n
      // Contact (2) <id>, <id>".
      TreeMultimap<String, Key> entityNameToBeanIDsMap = TreeMultimap.create();
      for (KeyableBean bean : beans) {
        entityNameToBeanIDsMap.put(bean.getIntrinsicType().getRelativeName(), bean.getID());
      }
      for (String entityName : entityNameToBeanIDsMap.keySet()) {
        NavigableSet<Key> beanIDs = entityNameToBeanIDsMap.get(entityName);
        stringBuilder.
            append("\n    ").
            append(entityName).
            append(" (").
            append(beanIDs.size()).
            append(")");

        // append all IDs
        boolean firstBeanID = true;
        for (Key beanID : beanIDs) {
          // The first ID is separated from the "(n)" count by a space; later IDs are separated by
          // ", ".
          if (firstBeanID) {
            stringBuilder.append(" ");
            firstBeanID = false;
          } else {
            stringBuilder.append(", ");
          }
          stringBuilder.append(beanID);
        }
      }
    }
  }

  private static void appendLocks(
      @NotNull StringBuilder stringBuilder,
      @Nullable Session session,
      @NotNull TableMetadataFactory tableMetadataFactory) {
    // A null session reports locks as not available, whereas a session with no lock manager
    // reports "No locks held by session".
    if (session == null) {
      appendOnNewLine(stringBuilder, DB_LOCKS_NOT_AVAILABLE);
      return;
    }
    Set<DBLock> dbLocks = session.getLockManager() != null ? session.getLockManager().getLocks() : Collections.emptySet();
    int numberOfDBLocks = dbLocks.size();
    if (numberOfDBLocks == 0) {
      appendOnNewLine(stringBuilder, NO_DB_LOCKS);
    } else {
      appendOnNewLine(stringBuilder, numberOfDBLocks + DB_LOCKS_LABEL);
      for (DBLock lock : dbLocks) {
        // Each lock type is resolved to a table name. An exception here is not caught locally and
        // ends the message through the outer catch.
        String tableName = tableMetadataFactory.getTableMetadata(lock.getType()).getTableName();
        stringBuilder.append("\n  ").
            append("Table name = ").append(tableName).
            append(", Value map = ").
            append(lock.getValueMap().toString());
      }
    }
  }

  private static void appendDatabaseOperation(
      @NotNull StringBuilder stringBuilder, @NotNull String databaseOperationDescription) {
    appendOnNewLine(stringBuilder, DATABASE_OPERATION_LABEL, databaseOperationDescription);
  }

  private static void appendCurrentSqlStatement(
      @NotNull StringBuilder stringBuilder,
      @Nullable SqlStatement currentSqlStatement,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {

    if (currentSqlStatement == null) {
      return;
    }
    appendOnNewLine(
        stringBuilder,
        CURRENT_SQL_STATEMENT_LABEL, "  ",
        formatSqlStatement(currentSqlStatement, showAllSqlValues, sqlValuesFormatter));
  }

  private static void appendSqlStatementHistory(
      @NotNull StringBuilder stringBuilder,
      @NotNull SqlStatementHistory previousSqlStatements,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {

    int previousExecutedSqlStatementCount = previousSqlStatements.executedSqlStatementCount();
    // A zero count prints the fixed sentence; otherwise the count is prefixed, e.g. "3 previous
    // SQL statement(s) executed within the current transaction:".
    appendOnNewLine(
        stringBuilder,
        previousExecutedSqlStatementCount == 0 ?
            NO_PREVIOUS_SQL_STATEMENTS :
            previousExecutedSqlStatementCount + PREVIOUS_SQL_STATEMENTS_LABEL
    );
    // Each history entry starts on a new line indented by two spaces.
    for (SqlStatement previousSqlStatement : previousSqlStatements) {
      stringBuilder.append("\n  ").append(formatSqlStatement(previousSqlStatement, showAllSqlValues, sqlValuesFormatter));
    }
  }

  @NotNull
  private static String formatSqlStatement(@NotNull SqlStatement sqlStatement, boolean showAllSqlValues, @NotNull SqlValuesFormatter sqlValuesFormatter) {
    // The indent argument is kept two spaces deeper than the leading spaces written before the
    // statement. Here statements start at two spaces and the argument is four; the deadlock and
    // lock-timeout messages use four and six.
    return SqlStatementFormatter.formatSqlStatement("    ", sqlStatement, showAllSqlValues, sqlValuesFormatter);
  }

  /**
   * Format a message for a cancelled deadlock victim SQL statement that may be retried.
   *
   * @param cancelledSqlStatement The cancelled deadlock victim SQL statement to be retried.
   * @param numberOfRetries The number of retries for the deadlock victim statement.
   * @param showAllSqlValues Whether to include specific values from SQL statements (e.g., "insert
   *     into person (first_name) values ('John')" vs "insert into person (first_name) values (?)").
   * @param sqlValuesFormatter The formatter to use for specific values from SQL statements, if any
   *     are shown.
   * @return A formatted message.
   */
  @NotNull
  static String formatDeadlockFailureMessage(
      @NotNull SqlStatement cancelledSqlStatement,
      int numberOfRetries,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {
    // With 2 retries this yields "Reader chosen as deadlock victim\n  2 retries for cancelled SQL
    // statement:\n    " followed by the statement. Unlike the other messages it has no leading
    // newline and no catch, so formatting exceptions propagate to the caller.
    return DEADLOCK_VICTIM_LABEL + "  " +
        formatNumberOfRetries(numberOfRetries) + "    " +
        SqlStatementFormatter.formatSqlStatement("      ", cancelledSqlStatement, showAllSqlValues, sqlValuesFormatter);
  }

  /**
   * Format a message for a SQL statement that was cancelled due to a lock timeout.
   *
   * @param cancelledSqlStatement The SQL statement that was cancelled due to lock timeout.
   * @param numberOfRetries The number of retries for the lock timeout statement.
   * @param showAllSqlValues Whether to include specific values from SQL statements (e.g., "insert
   *     into person (first_name) values ('John')" vs "insert into person (first_name) values (?)").
   * @param sqlValuesFormatter The formatter to use for specific values from SQL statements, if any
   *     are shown.
   * @return A formatted message.
   */
  @NotNull
  static String formatLockTimeoutFailureMessage(
      @NotNull SqlStatement cancelledSqlStatement,
      int numberOfRetries,
      boolean showAllSqlValues,
      @NotNull SqlValuesFormatter sqlValuesFormatter) {
    // Same layout as the deadlock message, differing only in the first line.
    return LOCK_TIMEOUT_LABEL + "  " +
        formatNumberOfRetries(numberOfRetries) + "    " +
        SqlStatementFormatter.formatSqlStatement("      ", cancelledSqlStatement, showAllSqlValues, sqlValuesFormatter);
  }

  @NotNull
  private static String formatNumberOfRetries(int numberOfRetries) {
    // Only exactly 1 takes the singular label; 0 gives "0 retries", and negative values are
    // printed as given.
    return numberOfRetries + (numberOfRetries == 1 ? RETRY_LABEL : RETRIES_LABEL);
  }

  /**
   * Append a basic message for an exception that was thrown while generating a failure message of some kind.
   * The message in this case contains only the basic exception information, with no additional transaction
   * information of any kind.
   *
   * @param stringBuilder The StringBuilder to which the message should be appended.
   * @param formattingException The exception that was thrown while attempting to generate a failure message.
   * @param description A description of the action that caused the exception (e.g., "getting isolation level").
   */
  private static void appendFormattingException(
      @NotNull StringBuilder stringBuilder,
      @NotNull Exception formattingException,
      @NotNull String description) {
    // An empty description adds no extra space. A null exception message is printed as "null".
    appendOnNewLine(stringBuilder,
        formattingException.getClass().getName(),
        description.isEmpty() ? "" : " " + description,
        ": ",
        formattingException.getMessage());
  }

  private static void appendOnNewLine(
      @NotNull StringBuilder stringBuilder,
      @NotNull String firstFragment,
      @NotNull String... fragments) {
    // Each fragment group begins with "\n". Sections rely on this and never end with a newline of
    // their own.
    stringBuilder.append("\n").append(firstFragment);
    for (String fragment : fragments) {
      stringBuilder.append(fragment);
    }
  }

}
