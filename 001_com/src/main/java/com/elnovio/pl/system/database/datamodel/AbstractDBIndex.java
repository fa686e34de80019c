package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.util.Assert;

/**
 * Base class for indexes in the database model
 */
public abstract class AbstractDBIndex implements Nameable
{
  private String _name;
  private boolean _unique;
  private boolean _clustered;
  private AbstractTable _table;
  private boolean _disallowRenaming = false;
  private boolean _trackUsage;
  private String _description;
  private boolean _missingOnSynch;

  /**
   * Package-private, so only classes in this package can create indexes.
   */
  AbstractDBIndex( AbstractTable table, String name, boolean unique, boolean clustered, boolean trackUsage, String description )
  {
    _table = table;
    _name = name;
    _unique = unique;
    _clustered = clustered;
    _trackUsage = trackUsage;
    _description = description;
  }

  /**
   *  During a schema synch, an index may be discovered in the database that cannot yet be mapped
   *  to a logical index within the model.  Those indexes are marked as missing on synch.
   *
   *  @return true - no matching index was found
   */
  public boolean isMissingOnSynch()
  {
    return _missingOnSynch;
  }

  /**
   *  Mark the index as missing
   */
  public void setMissingOnSynch()
  {
    // One-way: the flag is never cleared once set.
    _missingOnSynch = true;
  }

  /**
   * Get name of the index
   */
  @Override
  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    // Assert.check receives null while renaming is allowed and the failure message once
    // disallowRenaming has been called.
    Assert.check( !_disallowRenaming ? null : "Renaming of index is not allowed - " + _name );
    _name = name;
  }

  public boolean isRenameable()
  {
    return !_disallowRenaming;
  }

  public void disallowRenaming()
  {
    // One-way: nothing here re-enables renaming.
    _disallowRenaming = true;
  }

  /**
   * Is Index UNIQUE?
   */
  public boolean isUnique()
  {
    return _unique;
  }

  /**
   * Get table containing the indexed column
   */
  public AbstractTable getTable()
  {
    return _table;
  }

  /**
   * Get the number of blocks in the index tree
   */
  public int getBlockCount()
  {
    // Queried from the database catalog on every call; the value is not cached.
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount( this );
  }

  /**
   * Return true if the index is CLUSTERED
   */
  public boolean isClustered()
  {
    return _clustered;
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
