// Stand-in for the scripting-language runtime's options of a parse (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.internal.gosu.parser.TypeUsesMap;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;

public class ParserOptions
{
  private ITypeUsesMap _typeUsesMap;
  private IGosuParser _parser;
  private Object _fileContext;
  private boolean _allowUsesInBody;
  private boolean _throwawayProgram;
  private boolean _shouldOptimize;

  public ParserOptions withDefaultTypeUsesMap()
  {
    _typeUsesMap = TypeSystem.getDefaultTypeUsesMap().copy();
    return this;
  }

  public ParserOptions withTypeUsesMap( ITypeUsesMap typeUsesMap )
  {
    _typeUsesMap = typeUsesMap;
    return this;
  }

  public ParserOptions withParser( IGosuParser parser )
  {
    _parser = parser;
    return this;
  }

  /**
   * The file context and the uses-in-body and throwaway settings are stored but never read back in
   * this stub, so they change nothing, while in the runtime these options steer the parse.
   */
  public ParserOptions withFileContext( Object fileContext )
  {
    _fileContext = fileContext;
    return this;
  }

  public ParserOptions allowUsesInBody()
  {
    _allowUsesInBody = true;
    return this;
  }

  public ParserOptions asThrowawayProgram()
  {
    _throwawayProgram = true;
    return this;
  }

  public ParserOptions withShouldOptimize( boolean shouldOptimize )
  {
    _shouldOptimize = shouldOptimize;
    return this;
  }

  public ITypeUsesMap getTypeUsesMap()
  {
    if( _typeUsesMap == null )
    {
      _typeUsesMap = new TypeUsesMap( Collections.<String>emptyList() );
    }
    return _typeUsesMap;
  }

  public IGosuParser getParser()
  {
    return _parser;
  }

  public boolean isShouldOptimize()
  {
    return _shouldOptimize;
  }
}
