/*
 * Holds one query optimizer counter row read from snapshot data. The constructor is private, so
 * the nested instantiator is the only way to build an instance.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;

/**
 * A query optimizer counter entry: counter name, occurrence and value
 */
public class QueryOptimizerInfo
  {
    private String _counter;
    private Long _occurrence;
    private BigDecimal _value;

    private QueryOptimizerInfo( String counter, Long occurrence, BigDecimal value )
    {
      _counter = counter;
      _occurrence = occurrence;
      _value = value;
    }

    public String getCounter()
    {
      return _counter;
    }

    public Long getOccurrence()
    {
      return _occurrence;
    }

    public BigDecimal getValue()
    {
      return _value;
    }

    static final class QueryOptimizerInfoInstantiator implements SnapshotData.Instantiator<QueryOptimizerInfo>
      {
        @Override
        public QueryOptimizerInfo reiffy( RowData row )
        {
          // Reads the columns named counter, occurrence and value from the row, requesting them as
          // String, Long and BigDecimal. These names must match the row's column names.
          return new QueryOptimizerInfo( row.getColumnValue( String.class, "counter" ),
                                         row.getColumnValue( Long.class, "occurrence" ),
                                         row.getColumnValue( BigDecimal.class, "value" ) );
        }
      }
  }
