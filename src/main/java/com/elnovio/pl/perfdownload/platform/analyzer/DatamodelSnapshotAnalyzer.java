/*
 * Builds a DatamodelSnapshot from a snapshot's JSON chunk named Datamodel. It remembers the result
 * for each snapshot instance, so repeated lookups skip the rebuild.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import gw.pl.util.ExceptionUtil;

import java.util.concurrent.ExecutionException;

public class DatamodelSnapshotAnalyzer {
  /**
   * Guava's weakKeys compares keys by identity, so two distinct snapshot objects never share an
   * entry. An entry can be dropped once its snapshot is no longer strongly reachable.
   */
  private static LoadingCache<PDSnapshotAnalyzeTime, DatamodelSnapshot> CACHE = CacheBuilder.newBuilder().weakKeys()
      .build(new CacheLoader<PDSnapshotAnalyzeTime, DatamodelSnapshot>() {
        @Override
        public DatamodelSnapshot load(PDSnapshotAnalyzeTime pdSnapshotAnalyzeTime) throws Exception {
          return getDatamodelSnapshotImpl(pdSnapshotAnalyzeTime);
        }
      });

  public static DatamodelSnapshot getDatamodelSnapshot(PDSnapshotAnalyzeTime pdSnapshot) {
    try {
      return CACHE.get(pdSnapshot);
    } catch (ExecutionException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  private static DatamodelSnapshot getDatamodelSnapshotImpl(PDSnapshotAnalyzeTime pdSnapshot) {
    PDJsonChunkAnalyzeTime chunk = (PDJsonChunkAnalyzeTime) pdSnapshot.getChunk("Datamodel");
    return DatamodelSnapshot.fromJSONObject(chunk.getObject());
  }
}
