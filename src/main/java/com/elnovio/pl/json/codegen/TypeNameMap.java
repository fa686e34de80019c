/*
 * Decides how generated code refers to types. Each simple name is bound to the first fully
 * qualified name registered for it. Any later type with the same simple name is written fully
 * qualified. getImports then lists only the bindings that were actually looked up, minus
 * java.lang.
 */
package com.elnovio.pl.json.codegen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TypeNameMap
{
  /**
   * Maps each simple name to its bound qualified name. A name is put only when absent, so the
   * first registration wins.
   */
  private Map<String, String> _imports = new HashMap<>();
  /**
   * Holds the simple names handed out through getQualifiedName, even when a clash forced the full
   * name; only these can appear in getImports.
   */
  private Set<String> _usedImports = new HashSet<>();

  public void addTypes(Class ... classes)
  {
    for( Class cls : classes )
    {
      addType( cls.getName() );
    }
  }

  /**
   * Binds the name ahead of time but does not mark it used, so a registered type that is never
   * looked up produces no import.
   */
  public void addType(String fqn)
  {
    String localName = localName( fqn );

    if( !_imports.containsKey( localName ) )
    {
      _imports.put( localName, fqn );
    }
  }

  public String getQualifiedName( Class cls )
  {
    return getQualifiedName( cls.getName() );
  }

  public String getQualifiedName( String fqn )
  {
    String localName = localName( fqn );

    if( localName.equals( fqn ) )
    {
      //
      // The name has no package part, so it is used as is and needs no import.
      //
      return localName;
    }

    if( !_imports.containsKey( localName ) )
    {
      _imports.put( localName, fqn );
    }

    _usedImports.add( localName );

    // If java.util.List is bound first, a lookup of java.awt.List returns "java.awt.List". The
    // import for java.util.List stays, because "List" is marked used.
    return _imports.get( localName ).equals( fqn ) ? localName : fqn;
  }

  public Map<String, String> getImports()
  {
    Map<String, String> importMap = new HashMap<>( _imports );
    // Retaining on the keySet view drops whole entries from the copy, so the internal maps are
    // left untouched.
    importMap.keySet().retainAll( _usedImports );

    Iterator<Map.Entry<String, String>> iterator = importMap.entrySet().iterator();
    while( iterator.hasNext() )
    {
      Map.Entry<String, String> next = iterator.next();
      // Names under java.lang are visible without an import, so they are removed from the result.
      if( next.getValue().startsWith( "java.lang." ) )
      {
        iterator.remove();
      }
    }
    return importMap;
  }

  @NotNull
  private String localName( String fqn )
  {
    // When there is no dot, lastIndexOf returns -1, so the whole string is returned; the caller
    // uses that to detect unqualified names.
    return fqn.substring( fqn.lastIndexOf( '.' ) + 1 );
  }
}
