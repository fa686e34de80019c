/*
 * Turns one collector run into a byte array. A caller passes an Operator that drives the collector
 * against a PDSnapshotCollectTime backed by an in-memory stream, and takeSnapshot returns the
 * bytes that stream received. The snapshot is ended even when the operator fails, and IOExceptions
 * are rethrown as runtime exceptions, so callers need no checked-exception handling.
 */
package com.elnovio.pl.perfdownload.platform.collector;

import com.elnovio.pl.perfdownload.platform.collector.internal.InfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;

import gw.pl.util.ExceptionUtil;

import java.io.IOException;

import org.apache.commons.io.output.ByteArrayOutputStream;

abstract class DownloadHelperBase {
  /**
   * Lets each public helper decide what runs against the collector, callback and snapshot, while
   * stream creation and snapshot ending stay in this one place.
   */
  protected interface Operator<C extends InfoDownloadClientCallback, I extends InfoCollector<C>> {
    void operate(I collector, C clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException;
  }


  /**
   * Runs the operator against a fresh snapshot and returns the written bytes.
   */
  protected static <C extends InfoDownloadClientCallback, I extends InfoCollector<C>> byte[] takeSnapshot(I collector,
                                                                                                         C clientCallback,
                                                                                                         Operator<C, I> operator) {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final PDSnapshotCollectTime pdSnapshot = new PDSnapshotCollectTime(baos);
      try {
        operator.operate(collector, clientCallback, pdSnapshot);
      } finally {
        // Runs even if operate throws, and always before toByteArray, so the returned bytes are
        // read only after the snapshot has been ended.
        pdSnapshot.endSnapshot();
      }
      return baos.toByteArray();
    } catch (IOException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }
}
