/*
 * Pairs a LoadInsertSelect record with its insert-select SQL text; both are set in the constructor
 * and only read back through getters.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.staging.LoadInsertSelect;

public class InsertSelectWrapper {

  private LoadInsertSelect _loadInsertSelect;
  private String _insertSelect;

  public InsertSelectWrapper(LoadInsertSelect loadInsertSelect, String insertSelect) {
    _loadInsertSelect = loadInsertSelect;
    _insertSelect = insertSelect;
  }

  public LoadInsertSelect getLoadInsertSelect() {
    return _loadInsertSelect;
  }

  public String getInsertSelect() {
    return _insertSelect;
  }

}
