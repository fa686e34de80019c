/*
 * Holds the shared state of a database consistency check: its SQL text, description, target table,
 * check type, an optional query for finding offending rows, and an optional set of subtypes the
 * check is limited to. Both constructors require a non-null check type; the subtype-specific one
 * also requires a table, while the general one stores an empty subtype set. Subclasses such as
 * CustomConsistencyCheck supply run and assign the protected fingerprint. A unique identifier can
 * be set after construction, and getCheckCommand renders the SQL through a pretty printer or shows
 * a localized placeholder when there is no SQL.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.ConsistencyCheck;
import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

import java.util.Collection;
import java.util.Collections;

import typekey.ConsistencyCheckType;

public abstract class BaseConsistencyCheck implements ConsistencyCheck
{
  /**
   * Null for checks that are not SQL-based, which makes getCheckCommand return the custom-command
   * display text instead of formatted SQL.
   */
  protected final String _sqlString;
  protected final String _desc;
  /**
   * Never null when built with the general constructor, which stores an empty set, so callers can
   * iterate it without checking.
   */
  private final Collection<? extends EntityNodeBase> _specificSubtypes;
  private final AbstractTable _table;
  private final ConsistencyCheckType _consistencyCheckType;
  protected final String _queryToIdentifyRows;

  /**
   * Stays 0 until setUniqueIdentifier is called, because neither constructor assigns it.
   */
  private int _uniqueIdentifier;
  /**
   * Left null here; CustomConsistencyCheck, for example, fills it with a hash of its class and
   * method names.
   */
  protected String _fingerprint;

  // Check that is not specific to a particular type.
  public BaseConsistencyCheck( String sqlString, String desc, AbstractTable table,
                               ConsistencyCheckType consistencyCheckType, String queryToIdentifyRows )
  {
    ArgCheck.nonNull( consistencyCheckType, "consistencyCheckType" );
    _sqlString = sqlString;
    _desc = desc;
    // The explicit type argument gives the wildcard-typed field an immutable empty set.
    _specificSubtypes = Collections.<EntityNodeBase>emptySet();
    _table = table;
    _consistencyCheckType = consistencyCheckType;
    _queryToIdentifyRows = queryToIdentifyRows;
  }

  // Check that is specific to a particular subtype or subtypes.
  public BaseConsistencyCheck( String sqlString, String desc,
                               Collection<? extends EntityNodeBase> specificSubtypes,
                               AbstractTable table, ConsistencyCheckType consistencyCheckType, String queryToIdentifyRows )
  {
    ArgCheck.nonNull( table, "table" );
    ArgCheck.nonNull( consistencyCheckType, "consistencyCheckType" );
    _sqlString = sqlString;
    _desc = desc;
    _specificSubtypes = specificSubtypes;
    _table = table;
    _consistencyCheckType = consistencyCheckType;
    _queryToIdentifyRows = queryToIdentifyRows;
  }

  public AbstractTable getAssociatedTable()
  {
    return _table;
  }

  public ConsistencyCheckType getConsistencyCheckType()
  {
    return _consistencyCheckType;
  }

  public String getSqlString()
  {
    return _sqlString;
  }

  public String getDescription()
  {
    return _desc;
  }

  public String getDesc()
  {
    return _desc;
  }

  public String getQueryToIdentifyRows()
  {
    return _queryToIdentifyRows;
  }

  public Collection<? extends EntityNodeBase> getSpecificSubtypes()
  {
    return _specificSubtypes;
  }

  public String getCheckCommand()
  {
    // A null SQL string is the signal for a non-SQL check, as CustomConsistencyCheck passes null
    // to the constructor.
    if( getSqlString() == null )
    {
      return DisplayKey.get( "Java.Web.ConsistencyCheck.CustomCommand" );
    }
    else
    {
      return SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText( getSqlString(), true );
    }
  }

  public String getFingerprint()
  {
    return _fingerprint;
  }

  public void setUniqueIdentifier( int uniqueIdentifier )
  {
    _uniqueIdentifier = uniqueIdentifier;
  }

  public int getUniqueIdentifier()
  {
    return _uniqueIdentifier;
  }

  /**
   * Time is read from the clock supplied by PLDependencies, so subclasses share the platform's
   * time source rather than calling System directly.
   */
  protected long currentTimeMillis()
  {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }

  public String toString()
  {
    return "SQLString: " + _sqlString + ", Desc: " + _desc;
  }
}
