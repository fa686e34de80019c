/*
 * Base for typed readers of one analyzed snapshot: subclasses pull table chunks by the reader
 * class named for them and turn each RowData row into an object, either collecting all rows into a
 * list or streaming them to a visitor. Object creation goes through an Instantiator, defaulting to
 * a reflective one that calls a public constructor taking RowData. Metadata comes from the
 * subclass hook, usually backed by the "META_INFO" JSON chunk, and is cached in _metaInfo for
 * later calls.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal;

import com.elnovio.pl.perfdownload.platform.analyzer.DatamodelSnapshotAnalyzer;
import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDJsonChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDTableChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDQueryInstrumentationData;

import gw.pl.util.ExceptionUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract implementation for reading and deserializing data from the snapshot
 */
public abstract class SnapshotData<M extends MetaInfo> {
  private final PDSnapshotAnalyzeTime _snapshotBeingAnalyzed;
  private final PDAnalyzerParameters _analyzerParameters;
  /**
   * Cached metadata filled lazily by getMetaInfo(); null until first requested.
   */
  protected M _metaInfo;

  public SnapshotData(final PDSnapshotAnalyzeTime snapshotBeingAnalyzed, final PDAnalyzerParameters analyzerParameters) {
    _snapshotBeingAnalyzed = snapshotBeingAnalyzed;
    _analyzerParameters = analyzerParameters;
  }

  /**
   * Looks the chunk up under the name CatalogTableReaderBase derives from the reader class; a
   * missing chunk gives null, which the read methods treat as no rows.
   */
  protected final PDTableChunkAnalyzeTime getTableChunk(final Class<? extends CatalogTableReaderBase<?>> readerClass) {
    return (PDTableChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk(CatalogTableReaderBase.getChunkName(readerClass));
  }

  /**
   * If getMetaInfoImpl returns null, the next call tries again, since only a non-null result is
   * kept.
   */
  public final M getMetaInfo() {
    if (_metaInfo == null) {
      _metaInfo = getMetaInfoImpl();
    }
    return _metaInfo;
  }

  protected abstract M getMetaInfoImpl();

  /**
   * Helper for getMetaInfoImpl implementations: deserializes the "META_INFO" JSON chunk into the
   * given metadata class.
   */
  protected final M getMetaInfo(final Class<M> clazz) {
    final PDJsonChunkAnalyzeTime chunk = (PDJsonChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("META_INFO");
    return chunk.getObject(clazz);
  }

  public final PDSnapshotAnalyzeTime getSnapshotBeingAnalyzed() {
    return _snapshotBeingAnalyzed;
  }

  public final PDAnalyzerParameters getAnalyzerParameters() {
    return _analyzerParameters;
  }

  public final DatamodelSnapshot getDatamodelSnapshot() {
    return DatamodelSnapshotAnalyzer.getDatamodelSnapshot(getSnapshotBeingAnalyzed());
  }

  public final Iterator<PDQueryInstrumentationData> getPDQueryInstrumentationData() {
    PDTableChunkAnalyzeTime chunk = (PDTableChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("INSTRUMENTATION");
    return chunk.getRows(PDQueryInstrumentationData.class);
  }

  /**
   * Expects exactly one row; the assert checks this only when assertions are enabled, otherwise an
   * empty chunk throws IndexOutOfBoundsException and extra rows are ignored in favor of the first.
   */
  protected final <T> T readSingleObject(final Class<? extends CatalogTableReaderBase<?>> readerClass, final Instantiator<T> instantiator) {
    final List<T> list = readListOfObjects(readerClass, instantiator);
    assert list.size() == 1;
    return list.get(0);
  }

  protected final <T> T readSingleObject(final Class<? extends CatalogTableReaderBase<?>> readerClass, final Class<T> clazz) {
    final List<T> list = readListOfObjects(readerClass, clazz);
    assert list.size() == 1;
    return list.get(0);
  }

  protected final <T> List<T> readListOfObjects(final Class<? extends CatalogTableReaderBase<?>> readerClass, final Instantiator<T> instantiator) {
    return readListOfObjects(readerClass, instantiator, null);
  }

  /**
   * Requires clazz to have a public constructor taking RowData, looked up once here before any row
   * is read.
   */
  protected final <T> List<T> readListOfObjects(final Class<? extends CatalogTableReaderBase<?>> readerClass,
                                                final Class<T> clazz) {
    return readListOfObjects(readerClass, new ReflectiveInstantiator<T>(clazz), null);
  }

  /**
   * @return an unmodifiable list of read rows, empty if the chunk is missing.
   */
  protected final <T> List<T> readListOfObjects(final Class<? extends CatalogTableReaderBase<?>> readerClass,
                                                final Instantiator<T> instantiator,
                                                final Comparator<? super T> comparator) {
    // Any failure, including checked exceptions from reiffy, surfaces as a runtime exception via
    // ExceptionUtil.
    try {
      PDTableChunkAnalyzeTime chunk = getTableChunk(readerClass);
      if (chunk == null) {
        return Collections.emptyList();
      }

      final Iterator<RowData> rows = chunk.getRows();
      final ArrayList<T> ret = new ArrayList<T>();
      while (rows.hasNext()) {
        final RowData row = rows.next();
        ret.add(instantiator.reiffy(row));
      }
      ret.trimToSize();
      // Sorting happens after all rows are read and before wrapping, so callers see the
      // comparator's order; with a null comparator rows keep chunk order.
      if (comparator != null) {
        Collections.sort(ret, comparator);
      }
      return Collections.unmodifiableList(ret);
    } catch (Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Use this method when dealing with a large number of objects.
   */
  protected final void iterateOverListOfObjects(final Class<? extends CatalogTableReaderBase<?>> readerClass, final RawRowVisitor operator) {
    // Unlike readListOfObjects, no list is built: each row goes to the visitor as it is read,
    // returning ABORT stops the scan at once, and a missing chunk visits nothing.
    try {
      final PDTableChunkAnalyzeTime chunk = getTableChunk(readerClass);
      if (chunk == null) {
        return;
      }
      final Iterator<RowData> rows = chunk.getRows();
      while (rows.hasNext()) {
        final RowData row = rows.next();
        if (operator.visit(row) == RawRowVisitor.VisitState.ABORT) {
          return;
        }
      }
    } catch (Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Adapts a class with a RowData constructor to Instantiator; a missing constructor fails when
   * the instantiator is built, not per row.
   */
  private static final class ReflectiveInstantiator<T> implements Instantiator<T> {
    private final Constructor<T> _constructor;

    private ReflectiveInstantiator(final Class<T> clazz) {
      try {
        _constructor = clazz.getConstructor(RowData.class);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public T reiffy(final RowData row) throws Exception {
      return _constructor.newInstance(row);
    }
  }

  /**
   * Callback for row-by-row scanning; visit returns CONT to keep going or ABORT to stop.
   */
  public static interface RawRowVisitor {
    static enum VisitState {
      CONT, ABORT
    }

    ;

    VisitState visit(RowData row) throws Exception;
  }

  /**
   * Turns one raw row into an object; it may throw, and the read methods rethrow as a runtime
   * exception.
   */
  public static interface Instantiator<T> {
    T reiffy(RowData row) throws Exception;
  }
}
