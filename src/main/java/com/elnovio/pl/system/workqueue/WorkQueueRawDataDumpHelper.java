/*
 * Exports raw work-queue history as CSV files. For each configured queue it writes a
 * <code>_tasks.csv of instrumented worker tasks joined with their executors and a
 * <code>_writers.csv of process history, both limited to a start and end time and listed newest
 * first. Each export picks the entity's database columns, queries them in that order, and streams
 * the rows through a CSVFormatter that writes one header line, then one line per row. Task exports
 * use a subclass formatter that expands the custom instrumentation JSON into one column per
 * configured field. Any failure is rethrown as a user-displayable error.
 */
package com.elnovio.pl.system.workqueue;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.ProcessHistory;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.GwOutputProcessor;
import gw.pl.util.csv.CSVBuilder;
import gw.processes.WorkQueueInstrumentation;
import gw.processes.WorkQueueInstrumentationFieldType;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import net.sf.cotta.TDirectory;

import org.json.JSONException;

import typekey.BatchProcessType;

public class WorkQueueRawDataDumpHelper {

  public void instrumentationToCsv( final TDirectory directory, final Date startTime, final Date endTime) {
    // A failure on any queue stops the loop, so later queues are not exported.
    try {
      for ( final WorkQueue<?,?> queue : PLDependencies.getDistributedWorkerManager().getConfiguredQueues() ) {
        final WorkQueue<?, ?> _queue = queue;
        final BatchProcessType queueType = queue.getQueueType();
        // Each queue gets two files named from its type code; a code X gives X_tasks.csv and
        // X_writers.csv.
        directory.file(queueType.getCode() + "_tasks.csv").write(new GwOutputProcessor() {
          @Override
          public void write( final Writer writer ) throws IOException {
            workerTasksToCSV( writer, _queue, startTime, endTime );
          }
        });

        directory.file(queueType.getCode() + "_writers.csv").write(new GwOutputProcessor() {
          @Override
          public void write( final Writer writer ) throws IOException {
            processHistoryToCsv( writer, queueType, startTime, endTime );
          }
        });
      }
    }
    catch( Exception e ) {
      throw new UserDisplayableException( "An error occurred writing the history zip file.", e );
    }
  }

  private void workerTasksToCSV( Writer writer, WorkQueue<?,?> queue, Date startTime, Date endTime ) throws IOException {
    // The executor's app server name comes first, followed by the task's own database columns
    // minus profiler data and public id. This list fixes both the header and the order of the
    // selected columns.
    List<IEntityPropertyInfo> columnsToSelect = Lists.<IEntityPropertyInfo>newArrayList( InstrumentedWorkExecutor.APPSERVERNAME_PROP.get() );
    columnsToSelect.addAll( getDbPropertiesOfEntity( InstrumentedWorkerTask.TYPE.get(),
                                                     InstrumentedWorkerTask.PROFILERDATA_PROP.get(),
                                                     InstrumentedWorkerTask.PUBLICID_DYNPROP.get(InstrumentedWorkerTask.TYPE.get())) );

    final IQueryResult<InstrumentedWorkerTask, QueryRow> result = InstrumentedWorkerTaskInternalMethods.Finder.joinWithExecutors( queue.getQueueType(), startTime, endTime, columnsToSelect );
    // Newest tasks come first; ties on start time fall back to descending id, which gives a stable
    // order.
    result.orderByDescending( InstrumentedWorkerTask.STARTTIME_PROP.get() ).thenByDescending( InstrumentedWorkerTask.ID_PROP.get() );

    // Copying the fields into a sorted map gives them a fixed alphabetical order, shared by the
    // header and by every row.
    toCsv( writer, columnsToSelect, result, new InstrumentedWorkerTaskFormatter(ImmutableSortedMap.copyOf( queue.getInstrumentationFields())));
  }

  private void processHistoryToCsv( Writer writer, BatchProcessType queueType, Date startTime, Date endTime ) throws IOException {
    // Process history leaves out the same two kinds of column, profiler data and public id.
    List<IEntityPropertyInfo> columnsToSelect = getDbPropertiesOfEntity( ProcessHistory.TYPE.get(), ProcessHistory.PROFILERDATA_PROP.get(), ProcessHistory.PUBLICID_DYNPROP.get(ProcessHistory.TYPE.get()) );

    final IQueryResult<ProcessHistory, QueryRow> result = ProcessHistoryInternalMethods.Finder.processHistory( queueType, startTime, endTime, columnsToSelect );
    result.orderByDescending( ProcessHistory.CREATIONDATE_PROP.get() );

    toCsv( writer, columnsToSelect, result, new CSVFormatter() );
  }

  /**
   * Keeps the properties that are real database columns and are not in excludeColumns, in the
   * entity's own property order; with no exclusions every database column is returned.
   */
  private List<IEntityPropertyInfo> getDbPropertiesOfEntity( IEntityType entity, IEntityPropertyInfo... excludeColumns ) {
    Set<IEntityPropertyInfo> skip = ImmutableSet.copyOf( excludeColumns );
    List<IEntityPropertyInfo> columns = Lists.newArrayList();
    Iterator<IEntityPropertyInfo> propertiesItr = entity.getEntityProperties();
    while (propertiesItr.hasNext()) {
      final IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal( propertiesItr.next() );
      if ( prop.isColumnInDb() && !skip.contains( prop ) ) {
        columns.add( prop );
      }
    }
    return columns;
  }

  /**
   * Each query row must hold its values in the same order as columns, since value i is paired with
   * the i-th column.
   */
  private void toCsv( Writer writer, List<IEntityPropertyInfo> columns, IQueryResult<?, QueryRow> result, CSVFormatter formatter ) throws IOException {
    final CSVBuilder csv = new CSVBuilder( writer );
    for ( IEntityPropertyInfo column : columns ) {
      formatter.formatHeader( csv, column );
    }
    csv.newLine();
    for ( QueryRow row : result ) {
      int i = 0;
      for ( IEntityPropertyInfo column : columns ) {
        Object value = row.getColumn( i++ );
        formatter.formatValue( csv, column, value );
      }
      csv.newLine();
    }
  }

  /**
   * Only the custom instrumentation column is handled differently; every other column falls back
   * to the base formatting.
   */
  private class InstrumentedWorkerTaskFormatter extends CSVFormatter {
    final SortedMap<String, WorkQueueInstrumentationFieldType> _instrumentationFields;

    public InstrumentedWorkerTaskFormatter(SortedMap<String, WorkQueueInstrumentationFieldType> instrumentationFields) {
      _instrumentationFields = instrumentationFields;
    }

    @Override
    void formatHeader( CSVBuilder csv, IEntityPropertyInfo column ) throws IOException {
      if ( !column.equals( InstrumentedWorkerTask.CUSTOMINSTRUMENTATIONDATA_PROP.get() ) ) {
        super.formatHeader( csv, column );
      }
      else {
        for ( String name : _instrumentationFields.keySet() ) {
          // One header per field; a field "count" gives <entity>.<property>.count, in the same
          // order as the value loop below.
          csv.addEscaped( column.getOwnersType_Entity().getRelativeName() + "." + column.getName() + "." + name );
        }
      }
    }

    @Override
    void formatValue( CSVBuilder csv, IEntityPropertyInfo column, Object value ) throws IOException {
      if ( !column.equals( InstrumentedWorkerTask.CUSTOMINSTRUMENTATIONDATA_PROP.get() ) ) {
        super.formatValue( csv, column, value );
      }
      else {
        WorkQueueInstrumentation instrumentation = null;
        try {
          // The column holds JSON text, which is decoded against the configured field types.
          instrumentation = WorkQueueInstrumentation.fromJSON( _instrumentationFields, (String) value );
        }
        catch( JSONException ex ) {
          PLLoggerCategory.WORK_QUEUE_INSTRUMENTED.error( "Cannot parse WorkQueueInstrumentation from the following JSON: " + value, ex );
        }
        for ( String name : _instrumentationFields.keySet() ) {
          // After a parse error every field column still gets a cell, "Parse Error", so the row
          // keeps the same width as its header.
          formatValue( csv, instrumentation != null ? instrumentation.getObject( name ) : "Parse Error" );
        }
      }
    }
  }

  private static class CSVFormatter {
    /**
     * Each formatter owns its date format, and a new formatter is built for every CSV written.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );

    void formatHeader( CSVBuilder csv, IEntityPropertyInfo column ) throws IOException {
      csv.addEscaped( column.getOwnersType_Entity().getRelativeName() + "." + column.getName() );
    }

    void formatValue( CSVBuilder csv, IEntityPropertyInfo column, Object value ) throws IOException {
      formatValue( csv, value );
    }

    /**
     * Dates are formatted with the pattern above and escaped, keys write their raw value, numbers,
     * booleans and null go in unescaped, and anything else is turned into text and escaped.
     */
    protected void formatValue( CSVBuilder csv, Object value ) throws IOException {
      {
        if (value instanceof Date) {
          csv.addEscaped(printDate((Date) value));
        } else if (value instanceof Key) {
          csv.add(((Key) value).getValue());
        } else if (value instanceof Number || value instanceof Boolean || value == null) {
          csv.add(value);
        } else {
          csv.addEscaped(value + "");
        }
      }
    }

    private String printDate( Date date ) {
      if ( date == null ) {
        return "";
      }
      return DATE_FORMAT.format( date );
    }
  }
}
