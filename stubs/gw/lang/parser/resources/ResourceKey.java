// Stand-in for the scripting-language runtime's key of a parser message (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.resources;

public class ResourceKey
{
  private final String _key;

  public ResourceKey( String key )
  {
    _key = key;
  }

  public String getKey()
  {
    return _key;
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof ResourceKey && ((ResourceKey)o)._key.equals( _key );
  }

  @Override
  public int hashCode()
  {
    return _key.hashCode();
  }

  @Override
  public String toString()
  {
    return _key;
  }
}
