/*
 * Pairs a LoadInsertSelect entity with its insert-select SQL string. Both are set in the
 * constructor and are only read afterwards through the getters.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import entity.LoadInsertSelect;

public class InsertSelectWrapper
{
  private LoadInsertSelect _loadInsertSelect;
  private String _insertSelect;

  public InsertSelectWrapper(LoadInsertSelect loadInsertSelect, String insertSelect)
  {
    _loadInsertSelect = loadInsertSelect;
    _insertSelect = insertSelect;
  }

  public LoadInsertSelect getLoadInsertSelect()
  {
    return _loadInsertSelect;
  }

  public String getInsertSelect()
  {
    return _insertSelect;
  }
}
