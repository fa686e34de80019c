/*
 * Adds a single hint string to table references; it is stored as given and is null until
 * setTableHint is called.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.TableReference;

/*
 * A partial implementation of a TableReference
 */
public abstract class AbstractTableReference extends AbstractSelectQueryItem implements TableReference {
  
  private String _tableHint;
  
  public String getTableHint() {
    return _tableHint;
  }
  
  public void setTableHint (String hints) {
    _tableHint = hints;
  }
}
