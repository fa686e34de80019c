/*
 * Builds the DMVMetaInfo for a snapshot by combining the generic fields passed in by the base
 * snapshot taker with DMV-specific values read from the client callback.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfoSnapshotTaker;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

/**
 * MetaInfoSnapshotTaker for DMV based snapshots
 */
public final class DMVMetaInfoSnapshotTaker extends MetaInfoSnapshotTaker<DMVMetaInfo, MicrosoftDMVClientCallback> {
  
  /**
   * The startup time is formatted by a new SimpleDateFormat on each call, using the JVM default
   * time zone and a two-digit year. The interval IDs pass through unchanged, so the constructor's
   * assertion that begin does not exceed end applies to the callback's values.
   */
  @Override
  protected DMVMetaInfo createMetaInfo(MicrosoftDMVClientCallback clientCallback, int snapshotFormatVersion,
                                       LinkedHashMap<String, String> versionInfo, DBType databaseType, ClientType clientType,
                                       String productCode, long snapshotTime) 
  {
    // SimpleDateFormat 'MM/dd/yy HH:mm:ss' will result in a value like '03/16/12 16:22:10'

    return new DMVMetaInfo(snapshotFormatVersion, versionInfo, databaseType, clientCallback.getDatabaseName(), clientType, productCode,
          snapshotTime, 
          new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(clientCallback.getDatabaseStartupTime()), 
          clientCallback.isIncludeDatabaseStatistics(), clientCallback.getNumMinutesForCPUUtilization(),
          clientCallback.getBeginIntervalID(), clientCallback.getEndIntervalID(), clientCallback.isDatabaseConfiguredForUnicodeColumns());
  }
}
