/*
 * Turns the blob column of one row into a Configuration by parsing its JSON: the three reserved
 * keys give the verifier fingerprints and build version, and every other entry is a file path
 * mapped to a hex digest. At most one row is accepted, and getConfiguration returns it or null.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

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

import static com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeConfigSerializer.APP_VERIFIERS_CONFIG_KEY;
import static com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeConfigSerializer.BUILD_VERSION;
import static com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeConfigSerializer.PL_VERIFIERS_CONFIG_KEY;

class RollingUpgradeConfigurationResultSetHandler extends ResultSetHandler<Configuration> {

  private boolean firstResultRetrieved = false;

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    // A second row fails at once, before its blob is read.
    if (firstResultRetrieved) {
      throw new IllegalStateException("Only one result expected.");
    } else {
      firstResultRetrieved = true;
    }
    Blob blob = (Blob) getBlob(rs);
    // A null blob leaves the results empty, so getConfiguration returns null just as when no row
    // matched.
    if (blob == null) {
      return;
    }
    try (Reader in = StreamUtil.getInputStreamReader(blob.toInputStream())) {
      JSONObject jsonObject =  (JSONObject) new JSONParser().parse(in);
      String plVerifiersConfigFP = (String) jsonObject.get(PL_VERIFIERS_CONFIG_KEY);
      String appVerifiersConfigFP = (String) jsonObject.get(APP_VERIFIERS_CONFIG_KEY);
      String buildVersion = (String) jsonObject.get(BUILD_VERSION);
      _results.add(Configuration.newBuilder()
          .setAppVerifiersConfigFP(appVerifiersConfigFP)
          .setPlVerifiersConfgFP(plVerifiersConfigFP)
          .setBuildVersionString(buildVersion)
          .setFileDigests(transformJsonObject(jsonObject))
          .build());
    } catch (ParseException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Package-private and non-final, so it can be overridden; reads column 1, the only column in the
   * serializer's SELECT.
   */
  Object getBlob(ResultSet rs) throws SQLException {
    return DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, 1, GWJdbcType.BLOB);
  }

  public Configuration getConfiguration() {
    return _results.isEmpty() ? null : _results.get(0);
  }

  /**
   * Non-reserved entries are decoded from hex, e.g. "0aff" becomes {0x0a, (byte) 0xff}; an
   * odd-length or non-hex value throws DecoderException, wrapped unchecked.
   */
  private static LinkedHashMap<Path, byte[]> transformJsonObject(Map jsonObject) {
    LinkedHashMap<Path, byte[]> resultMap = new LinkedHashMap<>();
    for (Object obj : jsonObject.entrySet()) {
      Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) obj;
      if (isHardcodedKey(mapEntry.getKey())) {
        continue;
      }
      try {
        resultMap.put(FileUtil.createPath(mapEntry.getKey()), Hex.decodeHex(mapEntry.getValue().toCharArray()));
      } catch (DecoderException e) {
        throw new RuntimeException(e);
      }
    }
    return resultMap;
  }

  private static boolean isHardcodedKey(String key) {
    return key.equals(PL_VERIFIERS_CONFIG_KEY)
        || key.equals(APP_VERIFIERS_CONFIG_KEY)
        || key.equals(BUILD_VERSION);
  }
}
