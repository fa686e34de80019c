/*
 * Builds AWRMetaInfo from the AWR client callback. It checks the snapshot range first, then
 * combines the callback's database name, statistics flag, snap ids and probe flags with the values
 * the base taker passes in.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfoSnapshotTaker;

import java.util.LinkedHashMap;

public final class AWRMetaInfoSnapshotTaker extends MetaInfoSnapshotTaker<AWRMetaInfo, OracleAWRClientCallback>
{
  @Override
  protected AWRMetaInfo createMetaInfo( OracleAWRClientCallback clientCallback, int snapshotFormatVersion,
                                        LinkedHashMap<String, String> versionInfo, DBType databaseType,
                                        ClientType clientType,
                                        String productCode, long snapshotTime )
  {
    // Begin must be strictly less than end. For example, 100 to 120 passes, while 120 to 120 or
    // 120 to 100 throws IllegalStateException before any metadata is created.
    if( clientCallback.getBeginSnapID() >= clientCallback.getEndSnapID() )
    {
      throw new IllegalStateException( "Begin snap id (" + clientCallback.getBeginSnapID() + ") must be before end snap id (" + clientCallback.getEndSnapID() + ")" );
    }
    // The callback getters are called again here rather than cached, so the callback is expected
    // to return the same values as during the check.
    return new AWRMetaInfo( snapshotFormatVersion, versionInfo, databaseType, clientCallback.getDatabaseName(), clientType, productCode,
      snapshotTime, clientCallback.isIncludeDatabaseStatistics(),
      clientCallback.getBeginSnapID(), clientCallback.getEndSnapID(), clientCallback.isProbeGV$Tables(), clientCallback.isProbeSQLMonitor(),
      clientCallback.isCapturePeakedBindVariablesFromAWR() );
  }
}
