/*
 * Builds a DMVMetaInfo for a snapshot, taking the common fields from the base snapshot taker and
 * the DMV-specific fields from the client callback.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfoSnapshotTaker;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

public final class DMVMetaInfoSnapshotTaker extends MetaInfoSnapshotTaker<DMVMetaInfo, MicrosoftDMVClientCallback>
{

    @Override
    protected DMVMetaInfo createMetaInfo(MicrosoftDMVClientCallback clientCallback, int snapshotFormatVersion,
                                         LinkedHashMap<String, String> versionInfo, DBType databaseType,
                                         ClientType clientType, String productCode, long snapshotTime)
    {
        // The startup time is formatted month first with a two-digit year, for example "03/07/21
        // 14:05:09", in the JVM's default time zone. A new SimpleDateFormat is created on each
        // call, so no formatter instance is shared between threads.
        return new DMVMetaInfo(
                snapshotFormatVersion,
                versionInfo,
                databaseType,
                clientCallback.getDatabaseName(),
                clientType,
                productCode,
                snapshotTime,
                new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(clientCallback.getDatabaseStartupTime()),
                clientCallback.isIncludeDatabaseStatistics(),
                clientCallback.getNumMinutesForCPUUtilization(),
                clientCallback.getBeginIntervalID(),
                clientCallback.getEndIntervalID()
        );
    }
}
