/*
 * Stores a rolling-upgrade Configuration in one table as a JSON blob, with a hex fingerprint and a
 * boolean source flag, and reads or locks it back. Rows are told apart only by that flag: true
 * marks the source row and false the target row. Saving deletes then inserts the row for a flag,
 * and promotion deletes the source row and flags whatever remains as source. Every database call
 * goes through execute, which reuses an open session or runs inside a bootstrap transaction. Reads
 * are decoded by RollingUpgradeConfigurationResultSetHandler, which uses these key constants to
 * tell reserved entries from file digests.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.collect.Maps;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.DefaultPreparedUpdateStatementHandler;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.RollingUpgradeConfig;

import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.json.simple.JSONObject;

public final class RollingUpgradeConfigSerializer {

  /**
   * JSON keys stored in the same object as the file-digest entries; the reading handler skips
   * exactly these three names when it rebuilds the digest map.
   */
  public static final String PL_VERIFIERS_CONFIG_KEY = "pl-rolling-upgrade-verifiers-config";
  public static final String APP_VERIFIERS_CONFIG_KEY = "app-rolling-upgrade-verifiers-config";
  public static final String BUILD_VERSION = "build-version";

  private RollingUpgradeConfigSerializer() {
  }

  private static String getTableName() {
    return TableMetadata.getTableName(RollingUpgradeConfig.TYPE.get());
  }

  private static String getConfigColumnName() {
    return TableMetadata.getColumnName(RollingUpgradeConfig.CONFIG_PROP.get());
  }

  private static String getConfigFPColumnName() {
    return TableMetadata.getColumnName(RollingUpgradeConfig.CONFIGFP_PROP.get());
  }

  private static String getSourceColumnName() {
    return TableMetadata.getColumnName(RollingUpgradeConfig.SOURCE_PROP.get());
  }

  /**
   * Both statements run in one execute call, so they share one session or bootstrap transaction.
   */
  public static void deleteSourceAndPromoteTargetConfig() {
    execute(() -> {
      // The source row must go first, because the UPDATE below has no WHERE clause and flags every
      // row still in the table.
      DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(true));
      // Mark the remaining (target) row as the source
      int numUpdates = DatabaseDependencies.getDatabaseAccessor().update(
          new DefaultPreparedUpdateStatementHandler(
              "UPDATE " + getTableName() + " SET " + getSourceColumnName() + " = ?",
              Arrays.asList(new ADTValuePair(PLDataTypes.bit(), true)),
              InitTab.isRunningTests()));

      // Exactly one row must remain; zero means no target row existed, for example when promotion
      // already ran, and the exception is thrown after the delete has run in the same unit of
      // work.
      if (numUpdates != 1) {
        throw new IllegalStateException("Unable to complete the rolling upgrade because the target config is missing. " +
            "Perhaps it has already been completed?");
      }
    });
  }

  /**
   * Deleting when no row has the flag just updates zero rows and raises nothing.
   */
  public static void deleteConfigFromDB(final boolean source) {
    execute(() -> DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(source)));
  }

  private static DefaultPreparedUpdateStatementHandler createDeletePreparedStatement(boolean source) {
    return new DefaultPreparedUpdateStatementHandler(
        "DELETE FROM " + getTableName() + " WHERE " + getSourceColumnName() + " = ?",
        Arrays.asList(new ADTValuePair(PLDataTypes.bit(), source)),
        InitTab.isRunningTests());
  }

  /**
   * Delete-then-insert keeps this path to one row per flag; the fingerprint is also kept in its
   * own column so lockSourceRow can filter on it without reading the blob.
   */
  public static void saveConfigToDB(Configuration configuration, final boolean source) {
    execute(() -> {
      DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(source));

      DatabaseDependencies.getDatabaseAccessor().update(
          new DefaultPreparedUpdateStatementHandler("INSERT INTO " + getTableName() + " (" + getConfigColumnName() +
              " ," + getConfigFPColumnName() + " ," + getSourceColumnName() + ") VALUES (?, ?, ?)",
              Arrays.asList(new ADTValuePair(PLDataTypes.blob(), new Blob(convertConfigurationToByteArray(configuration))),
                  new ADTValuePair(PLDataTypes.shorttext(), configuration.getFingerprint().toHexString()),
                  new ADTValuePair(PLDataTypes.bit(), source)),
              InitTab.isRunningTests()));
    });
  }

  /**
   * Each file digest becomes a path-to-hex entry, e.g. bytes {0x0a, 0xff} become "0aff"; the
   * optional app fingerprint and build version are written only when non-null, so readers see null
   * for absent keys.
   */
  static byte[] convertConfigurationToByteArray(Configuration configuration) {
    // transformEntries gives a lazy view that the JSONObject constructor copies into its own map.
    JSONObject jsonObject = new JSONObject(Maps.transformEntries(configuration.getFileDigests(), (Maps.EntryTransformer<Path, byte[], String>) (key, value) -> Hex.encodeHexString(value)));
    jsonObject.put(PL_VERIFIERS_CONFIG_KEY, configuration.getPlVerifiersConfigFP());
    if (configuration.getAppVerifiersConfigFP() != null) {
      jsonObject.put(APP_VERIFIERS_CONFIG_KEY, configuration.getAppVerifiersConfigFP());
    }

    if (configuration.getBuildVersionString() != null) {
      jsonObject.put(BUILD_VERSION, configuration.getBuildVersionString());
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // try-with-resources closes and flushes the writer before toByteArray, so no buffered
    // characters are lost.
    try (Writer out = StreamUtil.getOutputStreamWriter(baos)) {
      jsonObject.writeJSONString(out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return baos.toByteArray();
  }

  /**
   * Yields null when no row matches or its blob is null; the handler throws if more than one row
   * arrives.
   */
  public static Configuration readConfigFromDB(final boolean source) {
    RollingUpgradeConfigurationResultSetHandler rowHandler = new RollingUpgradeConfigurationResultSetHandler();
    execute(() -> DatabaseDependencies.getDatabaseAccessor().read(rowHandler,
        new PreparedSelectByADTValuePairListHandler("SELECT " + getConfigColumnName() + " FROM " + getTableName() + " WHERE " + getSourceColumnName() + " = ?",
            Arrays.asList(new ADTValuePair(PLDataTypes.bit(), source)), 1)));
    return rowHandler.getConfiguration();
  }

  /**
   * Locks the source row in a rolling upgrade configuration.
   */
  public static boolean lockSourceRow() {
    return lockSourceRow(null);
  }

  /**
   * Locks the source row in a rolling upgrade configuration.
   *
   * @param fingerprint an optional fingerprint to filter on.
   */
  public static boolean lockSourceRow(String fingerprint) {
    String whereClause = "WHERE " + getSourceColumnName() + " = ?";
    List<ADTValuePair> bindVariables = new ArrayList<>();
    bindVariables.add(new ADTValuePair(PLDataTypes.bit(), true));
    if (fingerprint != null) {
      whereClause += " AND " + getConfigFPColumnName() + " = ?";
      bindVariables.add(new ADTValuePair(PLDataTypes.shorttext(), fingerprint));
    }

    // The database-specific SELECT FOR UPDATE holds the lock in whatever transaction execute uses;
    // with no open session that is a bootstrap transaction ending inside this call.
    String sql = DatabaseDependencies.getDatabase().getDBSupport().getSelectForUpdateSQL("SELECT 1 FROM " + getTableName(), whereClause, false);
    // A one-element array lets the anonymous handler bump a counter captured from this method.
    final int[] numRows = {0};
    ResultSetHandler resultHandler = new ResultSetHandler() {
      @Override
      public void readRow(ResultSet rs) {
        numRows[0]++;
      }
    };
    execute(() -> DatabaseDependencies.getDatabaseAccessor().read(resultHandler, new PreparedSelectByADTValuePairListHandler(sql, bindVariables, 1)));
    // True only if exactly one matching source row was found and locked
    return numRows[0] == 1;
  }

  /**
   * Runs inline when a session is open so the work joins the caller's transaction; otherwise a
   * checked TransactionException is rethrown unchecked.
   */
  private static void execute(Runnable runnable) {
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      runnable.run();
    } else {
      try {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable::run));
      } catch (TransactionException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
