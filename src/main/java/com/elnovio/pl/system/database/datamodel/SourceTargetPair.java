package com.elnovio.pl.system.database.datamodel;

import com.elnovio.util.ArgCheck;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A two part class to help map entity fields to database columns.  For each
 * entity field, we provide both a 'source' and a list of 'target' fields.
 * When copying data from the source database to the target database, the source
 * data is used to populate all the target fields.
 *
 */
public class SourceTargetPair {

  /**
   * _targets is never empty after any constructor runs; getTarget and getExposedTarget read index
   * 0.
   */
  private String   _source;
  private String   _sourceForSet;
  private String[] _targets;

  /**
   * An alias that's used if we need to qualify the source
   * column as coming from a join table. So, for instance, when
   * a "stat" table has a column that correlates exactly to a java table type, like claim.claimnumber, we'd qualify
   * that column like "claim.claimnumber" rather than the convention "dt1.claimnumber" to minimize confusion.
   */
  private String _sourceAlias;
  /**
   * An array of aliases that associate with a corresponding target column.
   */
  private String[] _targetAliases;
  /**
   * This is used to indicate if this source should also be used as a source for an equality restriction or not.
   */
  private boolean _sourceAlsoFromTargetTable = false;
  
  /**
   * Only the three-argument constructor and setQualifySource set this; every other constructor
   * leaves it false.
   */
  private boolean _qualifySource = false;

  /**
   * This constructor doesn't have to worry too much about qualifying columns - that is basically
   * just used whenever we have a one-to-one mapping of unique columns to columns.
   *
   * @param source source field name
   * @param target target column name
   */
  public SourceTargetPair( String source, String target ) {
    _source  = source;
    _targets = new String[] { target };
  }

  /**
   * This constructor doesn't have to worry too much about qualifying columns - that is basically
   * just used whenever we have a one-to-one mapping of unique columns to columns, although a 'qualifySource'
   * argument which allows one to specify whether or not one wants to qualify the source column name.
   *
   * @param source source field name
   * @param target target column name
   */
  public SourceTargetPair( String source, String target, boolean qualifySource ) {
    _source  = source;
    _targets = new String[] { target };
    _qualifySource = qualifySource;
  }

  /**
   * This constructor allows one to describe a field for a set in addition to the source column to use.
   * @param source columns in the stat tables to provide "source" values for various fields in the Entity's table.
   * @param sourceForSet
   * @param target columns in the target table to populate
   */
  public SourceTargetPair( String source, String sourceForSet, String target ) {
    _source  = source;
    _sourceForSet = sourceForSet;
    _targets = new String[] { target };
  }

  /**
   * This constructor doesn't have to worry too much about qualifying columns - that is basically
   * just used whenever we have a one-to-many mapping of unique columns to columns
   * @param source
   * @param targets
   */
  public SourceTargetPair( String source, String[] targets ) {
      _source = source;
      _targets = targets;
    }

  /**
   * This constructor does take into account qualifying columns; the sourceForSet
   * is another column to use from one of the associated stat tables when the same column isn't desired in the target
   * table as the one in one of the stat tables.
   * @param source
   * @param sourceForSet
   * @param targets
   */
    public SourceTargetPair( String source, String sourceForSet, String[] targets ) {
      _source = source;
      _sourceForSet = sourceForSet;
      _targets = targets;
    }

  /**
   * This constructor does take into account qualifying columns
   * @param source
   * @param sourceAlias
   * @param target
   * @param targetAlias
   */
  public SourceTargetPair( String source, String sourceAlias, String target, String targetAlias ) {
    this._source = source;
    this._targets = new String[] { target };
    this._sourceAlias = sourceAlias;
    this._targetAliases = new String[] { targetAlias };
  }

  /**
   * This constructor allows one to designate a separate column to use as a source for setting a value from
   * another source for the equality restriction.
   * <br>
   *   This will result in a clause like the following:
   *   <br>
   *     sourceAlias = NULL
   *   <br>
   *   where another source provides the column 'sourceForSet', and that column is assigned whatever value was in
   *   column 'sourceAlias' @ the entity's respective row.
   * @param source value at the explode entity row to use for restricting the result set
   * @param sourceAlias alias of the column used in the restriction where clause
   * @param sourceForSet value to set in the targets
   * @param target columns in the target table to populate
   * @param targetAlias alias of the alias used in the assignment clause, as well as in the insert into
   */
  public SourceTargetPair( String source, String sourceAlias, String sourceForSet, String target, String targetAlias ) {
    // Only one of sourceAlias and sourceForSet may be given. StringUtils.isEmpty treats null and
    // "" both as absent, so passing "" for one of them is allowed.
    if ( !StringUtils.isEmpty( sourceAlias ) && !StringUtils.isEmpty( sourceForSet ) ) {
      throw new IllegalArgumentException( "The 'sourceAlias' and 'sourceForSet' arguments" +
              " should not both have a non-NULL value." );
    }
    this._source = source;
    this._targets = new String[] { target };
    this._sourceAlias = sourceAlias;
    this._sourceForSet = sourceForSet;
    this._targetAliases = new String[] { targetAlias };
  }

  /**
   * This constructor does take into account qualifying columns
   * @param source
   * @param sourceAlias
   * @param targets
   * @param targetAliases
   */
  public SourceTargetPair( String source, String sourceAlias, String[] targets, String[] targetAliases ) {
    ArgCheck.nonNull(targetAliases, "targetAliases");
    ArgCheck.nonNull(targets, "targets");
    // Aliases pair with targets by index, and getTargetsForSelect depends on the two arrays having
    // the same length.
    ArgCheck.satisfiesCriteria(targets.length == targetAliases.length, "There must be one alias for each target");
    this._source = source;
    this._targets = targets;
    this._sourceAlias = sourceAlias;
    this._targetAliases = targetAliases;
  }

  /**
   * Generally when there are multiple targets for a single source the "source alias" and "source for set"
   * are not provided -- there is an assumption that the source column is used to populate a number of different
   * columns on the target table.
   * <br>
   * This constructor allows one to designate a separate column to use as a source for setting a value from
   * another source for the equality restriction.
   * <br>
   *   This will result in a clause like the following:
   *   <br>
   *     sourceAlias = NULL
   *   <br>
   *   where another source provides the column 'sourceForSet', and that column is assigned whatever value was in
   *   column 'sourceAlias' @ the entity's respective row.
   * @param source value at the explode entity row to use for restricting the result set
   * @param sourceAlias alias of the column used in the restriction where clause
   * @param sourceForSet value to set in the targets
   * @param targets columns in the target table to populate
   * @param targetAliases collection of aliases to use for the different table columns
   */
  public SourceTargetPair( String source, String sourceAlias, String sourceForSet, String[] targets, String[] targetAliases ) {
    ArgCheck.nonNull(targetAliases, "targetAliases");
    ArgCheck.nonNull(targets, "targets");
    ArgCheck.satisfiesCriteria(targets.length == targetAliases.length, "There must be one alias for each target");
    if ( !StringUtils.isEmpty( sourceAlias ) && !StringUtils.isEmpty( sourceForSet ) ) {
      throw new IllegalArgumentException( "The 'sourceAlias' and 'sourceForSet' arguments" +
              " should not both have a non-NULL value." );
    }
    this._source = source;
    this._targets = targets;
    this._sourceAlias = sourceAlias;
    this._sourceForSet = sourceForSet;
    this._targetAliases = targetAliases;
  }


  /**
   * Picks the source name to expose. A non-empty sourceForSet always wins. Otherwise the alias is
   * used, unless the source also comes from the target table, and then the raw source is used.
   * Example: source "dt1.x" with alias "x" gives "x", or "dt1.x" when the flag is set.
   */
  public String getExposedSource() {
    String exposedSource;

    // Rank sources based on if it was aliased, and if it has a value for the column to set (needed to
    // complete the restriction in some cases).
    if ( StringUtils.isEmpty( _sourceForSet ) ) {
      if ( !StringUtils.isEmpty( _sourceAlias ) && !_sourceAlsoFromTargetTable ) {
        // If the source also comes from the table that the target is going to, then we should _use the source for the
        // restriction itself.
        exposedSource = _sourceAlias;
      } else {
        exposedSource = _source;
      }
    }
    else {
      exposedSource = _sourceForSet;
    }
    return exposedSource;
  }

  public String getExposedTarget() {
    // Only the first target is exposed: its alias when aliases exist, otherwise its column name.
    return ArrayUtils.isEmpty( _targetAliases ) ? _targets[ 0 ] : _targetAliases[ 0 ];
  }

  public String getSource() {
    return _source;
  }


  public String[] getTargets() {
    return _targets;
  }

  public boolean isQualifySource() {
    return _qualifySource;
  }

  public void setQualifySource( boolean qualifySource ) {
    _qualifySource = qualifySource;
  }

  public String getTarget() {
    return _targets[0];
  }

  /**
   * Example: source "claim.claimnumber" with alias "cn" gives "claim.claimnumber as cn"; without
   * an alias, only the source.
   */
  public String getSourceForSelect() {
    StringBuffer b = new StringBuffer( _source );
    if ( ! StringUtils.isEmpty( _sourceAlias ) ) {
      b.append( " as " );
      b.append( _sourceAlias );
    }
    return b.toString();
  }

  public String getTargetForSelect() {
    StringBuffer b = new StringBuffer( _targets[ 0 ] );
    if ( ! ArrayUtils.isEmpty( _targetAliases ) ) {
      b.append( " as " );
      b.append( _targetAliases[ 0 ] );
    }
    return b.toString();
  }

  /**
   * @return Every target column, each followed by " as " and its corresponding alias when
   * target aliases have been set. Without target aliases the plain target column names are returned.
   */
  public String[] getTargetsForSelect() {
    // Without aliases, the plain target names come back. With aliases, element i becomes
    // "target[i] as alias[i]".
    String[] results = new String[ _targets.length ];
    for ( int i=0; i < _targets.length; i++ ) {
      StringBuffer b = new StringBuffer( _targets[ i ] );
      if ( !ArrayUtils.isEmpty( _targetAliases ) ) {
        b.append( " as " );
        b.append( _targetAliases[ i ] );
      }
      results[ i ] = b.toString();
    }
    return results;
  }

  /**
   * Turning this on makes getExposedSource skip the source alias and use the raw source instead.
   */
  protected void setSourceAlsoFromTargetTable( boolean sourceAlsoFromTargetTable ) {
    this._sourceAlsoFromTargetTable = sourceAlsoFromTargetTable;
  }

  public boolean isSourceAlsoFromTargetTable() {
    return _sourceAlsoFromTargetTable;
  }

  public void setSourceAlias( String sourceAlias ) {
    _sourceAlias = sourceAlias;
  }
}
