/*
 * Turns the single config blob selected by RollingUpgradeConfigSerializer.readConfigFromDB back
 * into a Configuration. readRow parses the JSON and lifts out the three reserved keys. It converts
 * every other entry from a path string and hex digest into a Path and byte[]. The built result
 * goes into the inherited results list, from which getConfiguration returns the first entry or
 * null.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.server.config.manager.Configuration;

import gw.datatype.GWJdbcType;
import gw.lang.Blob;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class RollingUpgradeConfigurationResultSetHandler extends ResultSetHandler<Configuration> {
  private boolean firstResultRetrieved = false;

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    // The flag rejects a second row, so two rows sharing one source flag surface as an
    // IllegalStateException rather than one being silently chosen.
    if (firstResultRetrieved) {
      throw new IllegalStateException("Only one result expected.");
    }
    firstResultRetrieved = true;
    final Blob blob = (Blob) getBlob(rs);
    // A null blob adds no result, so getConfiguration later returns null.
    if (blob == null) {
      return;
    }
    try (final Reader in = StreamUtil.getInputStreamReader(blob.toInputStream())) {
      // A top-level value that is not a JSON object fails this cast with ClassCastException; parse
      // and IO errors are rethrown unchecked below.
      final JSONObject jsonObject = (JSONObject) new JSONParser().parse(in);
      final String plVerifiersConfigFP = (String) jsonObject.get(RollingUpgradeConfigSerializer.PL_VERIFIERS_CONFIG_KEY);
      final String appVerifiersConfigFP = (String) jsonObject.get(RollingUpgradeConfigSerializer.APP_VERIFIERS_CONFIG_KEY);
      final String buildVersion = (String) jsonObject.get(RollingUpgradeConfigSerializer.BUILD_VERSION);
      _results.add(Configuration.newBuilder()
        .setAppVerifiersConfigFP(appVerifiersConfigFP).setPlVerifiersConfgFP(plVerifiersConfigFP)
        .setBuildVersionString(buildVersion)
        .setFileDigests(transformJsonObject(jsonObject)).build());
    } catch (ParseException | IOException e) {
      throw Throwables.propagate(e);
    }
  }

  Object getBlob(ResultSet rs) throws SQLException {
    // Column 1 is the only column the serializer's SELECT returns.
    return DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, 1, GWJdbcType.BLOB);
  }

  public Configuration getConfiguration() {
    return _results.isEmpty() ? null : _results.get(0);
  }


  /**
   * The LinkedHashMap keeps entries in the iteration order of the parsed object. "0aff" decodes to
   * bytes {0x0a, 0xff}, while an odd-length value such as "abc" raises DecoderException, which is
   * rethrown as RuntimeException.
   */
  private static LinkedHashMap<Path, byte[]> transformJsonObject(Map jsonObject) {
    LinkedHashMap<Path, byte[]> _resultMap = new LinkedHashMap<>();
    for (Object o : jsonObject.entrySet()) {
      @SuppressWarnings("unchecked")
      Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) o;
      if (!isHardcodedKey(mapEntry.getKey())) {
        try {
          //convert hex encoded string to byte[]
          _resultMap.put(FileUtil.createPath(mapEntry.getKey()), Hex.decodeHex(mapEntry.getValue().toCharArray()));
        } catch (DecoderException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return _resultMap;
  }

  private static boolean isHardcodedKey(String key) {
    return key.equals(RollingUpgradeConfigSerializer.PL_VERIFIERS_CONFIG_KEY) || key.equals(RollingUpgradeConfigSerializer.APP_VERIFIERS_CONFIG_KEY) ||
      key.equals(RollingUpgradeConfigSerializer.BUILD_VERSION);
  }
}
