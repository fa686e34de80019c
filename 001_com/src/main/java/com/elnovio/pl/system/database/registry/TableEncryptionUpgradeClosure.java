/*
 * Rewrites each row of one table during an encryption upgrade. The constructor builds a single
 * reusable UPDATE for the given columns. execute, called once per fetched row, fills in the row's
 * ID and each column value passed through its matching operator, then runs the update. Every full
 * chunk of updated rows is recorded through the EncryptionInstrumentor and committed together with
 * that record. setEncryptStepKey must be called before the first execute.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.query.UpdateValues;
import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Closure;

class TableEncryptionUpgradeClosure
    implements Closure
{
  public TableEncryptionUpgradeClosure (DBTable table, List<SourceColumn> columns,
  List<IColumnOperator> columnOperators, EncryptionInstrumentor encryptionInstrumentor, int instrumentationChuckSize)
  {
    // Columns and operators are paired by position, so the two lists must have the same length and
    // order.
    assert columns.size() == columnOperators.size();
    _table = table;
    _columns = columns;
    _columnOperators = columnOperators;
    _encryptionInstrumentor = encryptionInstrumentor;
    _targetInstrumentationChunkSize = instrumentationChuckSize;

    _updateHandler = createUpdateHandler();
    _chunkStartTime = PLDependencies.getSystemClock().getDateTime();
  }

  public void setEncryptStepKey (Key key)
  {
    _encryptStepKey = key;
  }

  private UpdateValues createUpdateHandler ()
  {
    UpdateValues updateValues = new UpdateValues(_table);
    for (Iterator columnIterator = _columns.iterator(); columnIterator.hasNext();)
    {
      // NOTE: when using this closure, columns must be ordered same as resulset.
      DBColumn column = (SourceColumn) columnIterator.next();
      updateValues.addUpdatePair(column, null);
    }
    // Null placeholders fix the statement shape, so getUpdateSQL works before any row is seen.
    updateValues.addRestrictionId(null);
    return updateValues;
  }

  public String getUpdateSQL ()
  {
    return _updateHandler.getText();
  }

  public void execute (Object input)
  {
    assert _encryptStepKey != null;
    Object[] row = (Object[]) input;
    assert row.length == _columns.size() + 1;
    int colCtr = 0;
    // row[0] is the integer ID; the following entries are string values in the same order as
    // _columns.
    _updateHandler.addRestrictionId(new Key(_table.getType(), (Integer) row[colCtr++]));
    Iterator<SourceColumn> columnIterator = _columns.iterator();
    Iterator<IColumnOperator> operatorIterator = _columnOperators.iterator();

    while (columnIterator.hasNext())
    {
      SourceColumn column = columnIterator.next();
      IColumnOperator columnOperator = operatorIterator.next();
      String value = (String) row[colCtr++];
      _updateHandler.addUpdatePair(column, columnOperator.operate(value));
    }
    int rowsUpdated = _updateHandler.executeUpdate();
    assert rowsUpdated == 1;
    _numRowsUpdated++;

    // With a chunk size of 500, instrumentation and a commit happen after rows 500, 1000 and so
    // on. Rows after the last full chunk are neither recorded nor committed here, and a size of
    // zero makes the modulo throw.
    if (_numRowsUpdated % _targetInstrumentationChunkSize == 0)
    {
      _encryptionInstrumentor.persistEncryptChunk(_encryptStepKey, _targetInstrumentationChunkSize, _chunkStartTime);
      // Resetting the start time makes each persisted chunk measure only its own rows.
      _chunkStartTime = PLDependencies.getSystemClock().getDateTime();
      //commit the updated rows together with the instrumentation
      ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
    }
  }

  public int getNumRowsUpdated ()
  {
    return _numRowsUpdated;
  }

  public Date getChunkStart ()
  {
    return _chunkStartTime;
  }

  private final DBTable _table;
  private final List<SourceColumn> _columns;
  private final List<IColumnOperator> _columnOperators;
  private final EncryptionInstrumentor _encryptionInstrumentor;
  private final int _targetInstrumentationChunkSize;
  private final UpdateValues _updateHandler;

  private Date _chunkStartTime;
  private Key _encryptStepKey = null;
  private int _numRowsUpdated = 0;
}
