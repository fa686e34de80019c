package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Base for named Oracle instrumentation objects (tables, actions, wait classes and events) that
 * get a report file of their own, named after them.
 */
public abstract class OracleSafeFileNameableImpl
{
  private final String _name;

  protected OracleSafeFileNameableImpl( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * The name with every character other than a letter, a digit, '_', '-' or '.' replaced by '_',
   * e.g. "db file sequential read" gives "db_file_sequential_read".
   */
  public String getSafeNameForFile()
  {
    return getSafeNameForFile( _name );
  }

  public static String getSafeNameForFile( String name )
  {
    StringBuilder safeName = new StringBuilder( name.length() );
    for( int i = 0; i < name.length(); i++ )
    {
      char c = name.charAt( i );
      safeName.append( Character.isLetterOrDigit( c ) || c == '_' || c == '-' || c == '.' ? c : '_' );
    }
    return safeName.toString();
  }
}
