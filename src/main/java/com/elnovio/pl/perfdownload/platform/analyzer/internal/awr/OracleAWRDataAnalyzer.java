/*
 * Loads a snapshot's Oracle AWR query data once, in the constructor, and serves it read-only to
 * the page builders. SQL text rows become a map from sql_id to text. Statistic rows become a list
 * of SqlStat objects. Callers look up text by id and walk the statistics list; neither is reloaded
 * after construction.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlStatReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlTextReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OracleAWRDataAnalyzer extends SnapshotData<AWRMetaInfo>
{
  /**
   * Unmodifiable view of the map filled in the constructor; no other reference to the backing map
   * is kept.
   */
  private final Map<String, String> _sqlTextBySqlId;
  private final List<SqlStat> _sqlStats;

  public OracleAWRDataAnalyzer( PDSnapshotAnalyzeTime snapshotBeingAnalyzed,
                                PDAnalyzerParameters analyzerParameters
                              )
  {
    super( snapshotBeingAnalyzed,
           analyzerParameters
         );

    // Keyed by sql_id. If two rows share an id, put keeps the later row's text: rows ("a","x")
    // then ("a","y") leave "a" mapped to "y".
    final Map<String, String> sqlTextBySqlId = new HashMap<String, String>();
    iterateOverListOfObjects( AWRSqlTextReader.class, new RawRowVisitor()
    {
      @Override
      public VisitState visit( RowData row ) throws Exception
      {
        sqlTextBySqlId.put( row.getColumnValue( String.class, "sql_id" ),
                            row.getColumnValue( String.class, "sql_text" ) );
        return VisitState.CONT;
      }
    } );
    // Assigned only after the iteration completes, so the field never exposes a half-filled map.
    _sqlTextBySqlId = Collections.unmodifiableMap(sqlTextBySqlId);

    // Each AWRSqlStatReader row becomes one SqlStat, in the order that readListOfObjects returns
    // them.
    _sqlStats = readListOfObjects( AWRSqlStatReader.class, SqlStat.class );
  }

  @Override
  protected AWRMetaInfo getMetaInfoImpl()
  {
    return getMetaInfo( AWRMetaInfo.class );
  }

  /**
   * Returns null for an id that no text row had, and also for a row whose sql_text value was null.
   */
  public String getSqlText( String sqlId )
  {
    return _sqlTextBySqlId.get( sqlId );
  }

  public List<SqlStat> getSqlStats()
  {
    // Returns the stored list itself, with no copy.
    return _sqlStats;
  }
}
