// Stand-in for the scripting-language runtime's name compared without regard to case (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public class CaseInsensitiveCharSequence implements CharSequence, Comparable<CharSequence>
{
  private final String _str;

  protected CaseInsensitiveCharSequence( CharSequence str )
  {
    _str = str.toString();
  }

  public static CaseInsensitiveCharSequence get( CharSequence str )
  {
    return str == null ? null : str instanceof CaseInsensitiveCharSequence ? (CaseInsensitiveCharSequence)str : new CaseInsensitiveCharSequence( str );
  }

  public boolean equalsIgnoreCase( String str )
  {
    return _str.equalsIgnoreCase( str );
  }

  public int length()
  {
    return _str.length();
  }

  public char charAt( int index )
  {
    return _str.charAt( index );
  }

  public CharSequence subSequence( int start, int end )
  {
    return _str.subSequence( start, end );
  }

  public int compareTo( CharSequence o )
  {
    return _str.compareToIgnoreCase( o.toString() );
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof CharSequence && _str.equalsIgnoreCase( o.toString() );
  }

  @Override
  public int hashCode()
  {
    return _str.toLowerCase().hashCode();
  }

  @Override
  public String toString()
  {
    return _str;
  }
}
