/*
 * Holds the common state of a database index: its name, uniqueness, owning table, usage-tracking
 * flag and description. disallowRenaming locks the name, and from then on setName fails its
 * assertion. The missing-on-synch flag can only be set, never cleared.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.pl.util.Assert;

public abstract class AbstractDBIndex implements Nameable
{
  private String _name;
  private boolean _unique;
  private AbstractTable _table;
  private boolean _disallowRenaming = false;
  private boolean _trackUsage;
  private String _description;
  private boolean _missingOnSynch;

  AbstractDBIndex(AbstractTable table, String name, boolean unique, boolean trackUsage, String description)
  {
    _table = table;
    _name = name;
    _unique = unique;
    _trackUsage = trackUsage;
    _description = description;
  }

  public boolean isMissingOnSynch()
  {
    return _missingOnSynch;
  }

  public void setMissingOnSynch()
  {
    _missingOnSynch = true;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    // Assert.check gets null while renaming is allowed and a message naming the index once it has
    // been locked.
    Assert.check(!_disallowRenaming ? null : "Renaming of index is not allowed - " + _name);
    _name = name;
  }

  public boolean isRenameable()
  {
    return !_disallowRenaming;
  }

  public void disallowRenaming()
  {
    _disallowRenaming = true;
  }

  public boolean isUnique()
  {
    return _unique;
  }

  public AbstractTable getTable()
  {
    return _table;
  }

  /**
   * Queried from the catalog on every call using the table and index names, and never cached.
   */
  public int getBlockCount()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount(getTable().getName(), getName());
  }

  public boolean isTrackUsage()
  {
    return _trackUsage;
  }

  public String getDescription()
  {
    return _description;
  }
}
