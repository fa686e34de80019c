/*
 * Holds one table's Oracle statistics preferences as a dictionary row labelled by TABLE_NAME and
 * the parameter names, and exposes the stored values through typed getters. The two
 * translateSamplingPercentage overloads convert between the integer sampling percentage and the
 * DBMS_STATS text, mapping 100 to NULL and 0 to the auto sample size in both directions. Column
 * preferences are parsed from METHOD_OPT on first request and then cached.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class OracleTableStatsPreferences extends DictionaryQueryRow
{
  /**
   * Java shims for DBMS_STATS parameters that we set on Oracle tables.
   */
  enum ParameterName {
    /**
     * Each constant's name serves both as a row label and as the quoted parameter name in
     * generated statements.
     */
    NO_INVALIDATE,
    CASCADE,
    STALE_PERCENT,
    METHOD_OPT,
    ESTIMATE_PERCENT,
    DEGREE
  }

  public static final String TABLE_NAME_COLUMN_LABEL = "TABLE_NAME";

  /** The database value that indicates auto-sampling. */
  private static final String AUTO_SAMPLE_SIZE = "DBMS_STATS.AUTO_SAMPLE_SIZE";

  /** The database value that indicates sampling 100% of the data */
  private static final String NULL_SAMPLE_SIZE = "NULL";

  static String translateSamplingPercentage( int samplingPercentage )
  {
    if ( samplingPercentage == 100 )
    {
      return NULL_SAMPLE_SIZE;
    }
    if ( samplingPercentage == 0 )
    {
      return AUTO_SAMPLE_SIZE;
    }
    // Any other value is written as plain digits, e.g. 25 becomes "25".
    return Integer.toString( samplingPercentage );
  }

  static int translateSamplingPercentage( String samplingPercentage )
  {
    // Internally, NULL implies 100 and AUTO_SAMPLE_SIZE implies 0.
    if ( (samplingPercentage == null) || samplingPercentage.equals( AUTO_SAMPLE_SIZE ))
    {
      return 0;
    }
    if ( samplingPercentage.equals( NULL_SAMPLE_SIZE ))
    {
      return 100;
    }
    // A null value reads as 0, the same as the auto sample size. Numeric text is trimmed and must
    // be whole: " 25 " and "25.0" give 25, "12.5" throws ArithmeticException, and non-numeric text
    // throws NumberFormatException.
    return new BigDecimal( samplingPercentage.trim() ).intValueExact();
  }

  OracleTableStatsPreferences()
  {
  }

  /**
   * Overriding here makes the method callable from this package, which the manager needs to fill
   * in rows.
   */
  @Override
  protected void addRowValue( String label, Object value )
  {
    super.addRowValue( label, value );
  }

  public String getTableName()
  {
    return getColumnValue( String.class, TABLE_NAME_COLUMN_LABEL );
  }

  public boolean isNoInvalidate()
  {
    // Only a stored Boolean.TRUE counts; a null value gives false.
    return getColumnValue( Boolean.class, ParameterName.NO_INVALIDATE.toString() ) == Boolean.TRUE;
  }

  public boolean isCascade()
  {
    return getColumnValue( Boolean.class, OracleTableStatsPreferences.ParameterName.CASCADE.toString() ) == Boolean.TRUE;
  }

  public Integer getIncrementalUpdateThresholdPercent()
  {
    return getColumnValue( Integer.class, OracleTableStatsPreferences.ParameterName.STALE_PERCENT.toString() );
  }

  private final ReentrantLock _columnPreferencesLock = new ReentrantLock();
  private List<OracleColumnStatsPreferences> _columnPreferences = null;

  /**
   * The list is parsed once under the lock, checked again after the lock is taken, and the cached
   * list is returned on later calls.
   */
  public List<OracleColumnStatsPreferences> getColumnPreferences()
  {
    if ( _columnPreferences == null )
    {
      try
      {
        _columnPreferencesLock.lock();
        if ( _columnPreferences == null )
        {
          String methodOpt = getColumnValue( String.class, OracleTableStatsPreferences.ParameterName.METHOD_OPT.toString() );
          _columnPreferences = OracleColumnStatsPreferences.parseMethodOpt( methodOpt );
        }
      } finally
      {
        _columnPreferencesLock.unlock();
      }
    }
    return _columnPreferences;
  }

  public Integer getSamplingPercentage()
  {
    return translateSamplingPercentage( getColumnValue( String.class, OracleTableStatsPreferences.ParameterName.ESTIMATE_PERCENT.toString() ) );
  }

  public Integer getDegree()
  {
    return getColumnValue( Integer.class, ParameterName.DEGREE.toString() );
  }

}
