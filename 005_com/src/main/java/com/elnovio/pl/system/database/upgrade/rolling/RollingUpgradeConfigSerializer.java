/*
 * Stores rolling-upgrade configurations as rows of one table and reads them back. A boolean source
 * column marks each row as the source config (true) or the target config (false). A Configuration
 * is saved as a compact JSON blob of file-path-to-hex-digest entries plus reserved keys, together
 * with its fingerprint, and is read back through RollingUpgradeConfigurationResultSetHandler.
 * Every public operation runs through execute, which joins an open session or else runs in its own
 * bootstrap transaction.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.base.Throwables;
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
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.json.simple.JSONObject;

public final class RollingUpgradeConfigSerializer {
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

  public static void deleteSourceAndPromoteTargetConfig() {
    execute(() -> {
      // Order matters: the source row is deleted first, so the following UPDATE, which has no
      // WHERE clause, touches only the rows left over, normally the single target row.
      DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(true));
      int numUpdates = DatabaseDependencies.getDatabaseAccessor().update(new DefaultPreparedUpdateStatementHandler(
        "UPDATE " + getTableName() + " SET " + getSourceColumnName() + " = ?",
        Arrays.asList(new ADTValuePair(PLDataTypes.bit(), true)), InitTab.isRunningTests()));
      // Exactly one promoted row is required. Zero means no target row was left, as happens when
      // this already ran: the only row then was a source row, and it was just deleted.
      if (numUpdates != 1) {
        throw new IllegalStateException("Unable to complete the rolling upgrade because the target config is missing. Perhaps it has already been completed?");
      }
    });
  }

  /**
   * Removes every row whose source flag equals the argument; deleting when no row exists is not
   * treated as an error.
   */
  public static void deleteConfigFromDB(final boolean source) {
    execute(() -> DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(source)));
  }

  /**
   * Shared by delete, save and promote; the flag is bound as a bit parameter rather than
   * concatenated into the SQL.
   */
  private static DefaultPreparedUpdateStatementHandler createDeletePreparedStatement(boolean source) {
    return new DefaultPreparedUpdateStatementHandler(
      "DELETE FROM " + getTableName() + " WHERE " + getSourceColumnName() + " = ?",
      Arrays.asList(new ADTValuePair(PLDataTypes.bit(), source)), InitTab.isRunningTests());
  }

  public static void saveConfigToDB(final Configuration configuration, final boolean source) {
    execute(() -> {
      // Deleting first makes the save a replace: the row for this source flag is rewritten instead
      // of a second one being added, which keeps the handler's one-row rule on reads.
      DatabaseDependencies.getDatabaseAccessor().update(createDeletePreparedStatement(source));
      DatabaseDependencies.getDatabaseAccessor().update(new DefaultPreparedUpdateStatementHandler(
        "INSERT INTO " + getTableName() + " (" + getConfigColumnName() + " ," + getConfigFPColumnName() + " ," + getSourceColumnName() + ") VALUES (?, ?, ?)",
        Arrays.asList(new ADTValuePair(PLDataTypes.blob(), new Blob(convertConfigurationToByteArray(configuration))),
          new ADTValuePair(PLDataTypes.shorttext(), configuration.getFingerprint().toHexString()),
          new ADTValuePair(PLDataTypes.bit(), source)),
        InitTab.isRunningTests()
      ));
    });
  }

  /**
   * Reserved JSON keys written alongside the file digests; the reader skips exactly these three
   * when rebuilding the digest map.
   */
  public static final String PL_VERIFIERS_CONFIG_KEY = "pl-rolling-upgrade-verifiers-config";
  public static final String APP_VERIFIERS_CONFIG_KEY = "app-rolling-upgrade-verifiers-config";
  public static final String BUILD_VERSION = "build-version";

  /**
   * Converts a {@link Configuration} into a byte[] by writing out the information contained in the configuration.
   * The map of file hashes are added to the json as entries. Each key is the file path. Each value is the hex encoded file digest.
   *
   * @param configuration the configuration to serialize
   * @return byte[] representation of configuration
   */
  static byte[] convertConfigurationToByteArray(final Configuration configuration) {
    // Each byte[] digest becomes a hex string, e.g. bytes {0x0a, 0xff} become "0aff"; JSONObject's
    // map constructor copies the entries, so the puts below do not touch the configuration.
    JSONObject jsonObject = new JSONObject(Maps.transformEntries(configuration.getFileDigests(), (key, value) -> {
      return Hex.encodeHexString(value);
    }));

    // Add hardcoded keys used to store verifier configuration info
    jsonObject.put(PL_VERIFIERS_CONFIG_KEY, configuration.getPlVerifiersConfigFP());
    // The app verifier fingerprint and build version are only written when non-null, so the reader
    // gets null for them from the missing key.
    if (configuration.getAppVerifiersConfigFP() != null) {
      jsonObject.put(APP_VERIFIERS_CONFIG_KEY, configuration.getAppVerifiersConfigFP());
    }
    if (configuration.getBuildVersionString() != null) {
      jsonObject.put(BUILD_VERSION, configuration.getBuildVersionString());
    }

    // Write, (not json pretty print), the json object to a blob
    @SuppressWarnings("resource")
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The try-with-resources closes the writer, flushing buffered characters into baos, before
    // toByteArray reads it; an IOException is rethrown unchecked.
    try (final Writer out = StreamUtil.getOutputStreamWriter(baos)) {
      jsonObject.writeJSONString(out);
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
    return baos.toByteArray();
  }


  /**
   * Returns null when no row has this source flag or its blob is null; two matching rows make the
   * handler throw.
   */
  public static Configuration readConfigFromDB(final boolean source) {
    final RollingUpgradeConfigurationResultSetHandler rowHandler = new RollingUpgradeConfigurationResultSetHandler();
    execute(() -> {
      DatabaseDependencies.getDatabaseAccessor().read(rowHandler,
        new PreparedSelectByADTValuePairListHandler(
          "SELECT " + getConfigColumnName() + " FROM " + getTableName() + " WHERE " + getSourceColumnName() + " = ?",
          Arrays.asList(new ADTValuePair(PLDataTypes.bit(), source)), 1)
      );
    });
    return rowHandler.getConfiguration();
  }

  /**
   * Use a "select for update" statement to get an exclusive lock on the source configuration's row.
   *
   * @return boolean indicating if exactly one row was locked.
   */
  public static boolean lockSourceRow() {
    return RollingUpgradeConfigSerializer.lockSourceRow(null);
  }

  /**
   * Lock the source row, restricted to a configuration with the given fingerprint.
   *
   * @param fingerprint if not null, only a source row with this config fingerprint is locked.
   * @return boolean indicator as to whether the source row was locked
   */
  public static boolean lockSourceRow(final String fingerprint) {
    // The source flag is always bound to true, so only source rows can match; a non-null
    // fingerprint adds a second bound condition.
    String whereClause = "WHERE " + getSourceColumnName() + " = ?";

    final List<ADTValuePair> bindVariables = new ArrayList<>();
    bindVariables.add(new ADTValuePair(PLDataTypes.bit(), true));

    if (fingerprint != null) {
      whereClause = whereClause + " AND " + getConfigFPColumnName() + " = ?";
      bindVariables.add(new ADTValuePair(PLDataTypes.shorttext(), fingerprint));
    }

    // Select-for-update syntax comes from the database support layer; selecting the constant 1 is
    // enough because only the row count matters.
    final String sql = DatabaseDependencies.getDatabase().getDBSupport().getSelectForUpdateSQL("SELECT 1 FROM " + getTableName(),
      whereClause, false);

    // A one-element array is a mutable counter the anonymous handler can increment.
    final int[] numRows = new int[1];
    final ResultSetHandler resultHandler = new ResultSetHandler() {
      @Override
      public void readRow(ResultSet rs) {
        numRows[0]++;
      }
    };
    execute(() -> {
      {
        DatabaseDependencies.getDatabaseAccessor().read(resultHandler,
          new PreparedSelectByADTValuePairListHandler(sql, bindVariables, 1));
      }
    });
    // False for zero rows, such as a fingerprint mismatch, and also for more than one.
    return numRows[0] == 1;
  }

  /**
   * Runs work in the caller's session when one is open, so it shares that transaction; otherwise
   * it wraps the work in a new BootstrapTransaction and rethrows TransactionException as a
   * RuntimeException.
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
