// Stand-in for the scripting-language runtime's factory of script parsers; this stand-in carries no script parser (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public class GosuParserFactory
{
  private static UnsupportedOperationException noParser()
  {
    return new UnsupportedOperationException( "The scripting-language parser is not part of this runtime stand-in" );
  }

  public static IGosuParser createParser( String source )
  {
    throw noParser();
  }

  public static IGosuParser createParser( ISymbolTable symTable, gw.lang.reflect.IScriptabilityModifier scriptabilityConstraint )
  {
    throw noParser();
  }

  public static IGosuParser createParser( String source, ISymbolTable symTable, gw.lang.reflect.IScriptabilityModifier scriptabilityConstraint )
  {
    throw noParser();
  }

  public static IGosuParser createParser( String source, ISymbolTable symTable, gw.lang.reflect.IScriptabilityModifier scriptabilityConstraint, ITypeUsesMap tum )
  {
    throw noParser();
  }

  public static IGosuFragmentParser createFragmentParser()
  {
    throw noParser();
  }

  public static IGosuProgramParser createProgramParser()
  {
    throw noParser();
  }
}
