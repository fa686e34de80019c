/*
 * Rewrites one table row per execute call during an encryption upgrade. Each row holds the row id
 * followed by one string value per column; each value runs through the matching column operator,
 * and the results are written back by a single update restricted to that id. The column, operator
 * and per-column statistics lists are walked in step, so their order must match. After each full
 * chunk of rows it persists an instrumentation record under the encrypt step key, which stays null
 * until setEncryptStepKey is called, and commits the active connection.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.SummaryStatistics;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import org.apache.commons.collections.Closure;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class TableEncryptionUpgradeClosure
  implements Closure
{
  private final DBTable _table;
  private final List<SourceColumn> _columns;
  private final List<IColumnOperator> _columnOperators;
  private final EncryptionInstrumentor _encryptionInstrumentor;
  /**
   * Must be positive because it is the divisor of the modulo check in execute.
   */
  private final int _targetInstrumentationChunkSize;
  /**
   * Start of the current chunk, reset after each chunk is persisted, so after the last full chunk
   * it marks where any partial remainder began.
   */
  private Date _chunkStartTime;
  private Key _encryptStepKey = null;
  private int _numRowsUpdated = 0;

  /**
   * One entry per column, in the same order as _columns, recording each operator call's duration
   * in milliseconds.
   */
  private final List<SummaryStatistics> _columnStatistics;
  private final SummaryStatistics _updateStatistics;

  public TableEncryptionUpgradeClosure(DBTable table,
                                       List<SourceColumn> columns,
                                       List<IColumnOperator> columnOperators,
                                       EncryptionInstrumentor encryptionInstrumentor,
                                       int instrumentationChuckSize)
  {
    assert columns.size() == columnOperators.size();
    _table = table;
    _columns = columns;
    _columnOperators = columnOperators;
    _encryptionInstrumentor = encryptionInstrumentor;
    _targetInstrumentationChunkSize = instrumentationChuckSize;
    _chunkStartTime = PLDependencies.getSystemClock().getDateTime();

    _columnStatistics = new ArrayList<SummaryStatistics>(_columnOperators.size());
    for (IColumnOperator columnOperator : columnOperators)
    {
      _columnStatistics.add(new SummaryStatistics());
    }

    _updateStatistics = new SummaryStatistics();
  }

  public void setEncryptStepKey(Key key) {_encryptStepKey = key;}
  
  public void execute(Object o)
  {
    Object[] row = (Object[]) o;
    // Index 0 is the id and the following indices match _columns; two columns give a row of length
    // 3: id, first value, second value.
    assert row.length == _columns.size() + 1;
    
    int colCtr = 0;
    
    BeforeUpgradeTableInternalImplDoNotUse tableOperator = BeforeUpgradeTableInternalImplDoNotUse.get(_table.getName());
    IBeforeUpgradeUpdateBuilder update = tableOperator.update();
    // colCtr++ consumes the id, so the column loop starts reading at index 1.
    update.getRestriction().compare(KeyableBean.ID_DYNPROP.getColumnName(), Relop.Equals, row[colCtr++]);
    
    Iterator<SourceColumn> columnIterator = _columns.iterator();
    Iterator<IColumnOperator> operatorIterator = _columnOperators.iterator();
    Iterator<SummaryStatistics> statisticsIterator = _columnStatistics.iterator();

    while (columnIterator.hasNext())
    {
      SourceColumn column = columnIterator.next();
      IColumnOperator columnOperator = operatorIterator.next();
      SummaryStatistics columnStatistics = statisticsIterator.next();

      String value = (String) row[colCtr++];

      long start = System.currentTimeMillis();
      String result = columnOperator.operate(value);
      long end = System.currentTimeMillis();
      // Elapsed milliseconds are narrowed to int for the statistics.
      columnStatistics.update((int) (end - start));
      
      update.set(column.getName(), result);
    }
    
    // Values are sent as bind variables rather than inlined literals.
    update.withUseBindVariables(true);
    long start = System.currentTimeMillis();
    int rowsUpdated = update.execute();
    assert rowsUpdated == 1;
    long end = System.currentTimeMillis();
    _updateStatistics.update((int) (end - start));

    _numRowsUpdated++;
    // With a chunk size of 1000, rows 1000, 2000 and so on each record a 1000-row chunk and
    // commit; rows past the last multiple are neither recorded nor committed here.
    if (_numRowsUpdated % _targetInstrumentationChunkSize == 0)
    {
      _encryptionInstrumentor.persistEncryptChunk(_encryptStepKey,
          _targetInstrumentationChunkSize, _chunkStartTime);
      // Reset after persisting so the next chunk's record covers only its own rows.
      _chunkStartTime = PLDependencies.getSystemClock().getDateTime();
      ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
    }
  }

  public int getNumRowsUpdated()
  {
    return _numRowsUpdated;
  }

  public Date getChunkStart()
  {
    return _chunkStartTime;
  }

  public List<SummaryStatistics> getColumnStatistics()
  {
    return _columnStatistics;
  }

  public SummaryStatistics getUpdateStatistics()
  {
    return _updateStatistics;
  }
}
