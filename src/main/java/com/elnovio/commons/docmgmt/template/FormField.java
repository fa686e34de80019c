package com.elnovio.commons.docmgmt.template;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuProgramParser;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.gs.IGosuProgram;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The FormField element of a FormFieldGroup: a named form field whose text is the Gosu expression
 * of its value, shown between an optional prefix and suffix.
 */
public class FormField extends GosuExpressionNode
{
  private String _name;
  private String _prefix;
  private String _suffix;

  // compiled expression, by symbol table uid
  private Map<String, IGosuProgram> _compiledExprMap = new ConcurrentHashMap<String, IGosuProgram>();

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getPrefix()
  {
    return _prefix;
  }

  public void setPrefix( String prefix )
  {
    _prefix = prefix;
  }

  public String getSuffix()
  {
    return _suffix;
  }

  public void setSuffix( String suffix )
  {
    _suffix = suffix;
  }

  /**
   * Compiles the expression against the symbol table, once per symbol table uid. A field with no
   * expression gives null.
   */
  public IGosuProgram getCompiledExpr( ISymbolTable symTable )
  {
    String expression = getText();
    if( expression == null )
    {
      return null;
    }
    String uid = makeUid( symTable, expression );
    IGosuProgram compiledExpr = _compiledExprMap.get( uid );
    if( compiledExpr == null )
    {
      IGosuParser parser = GosuParserFactory.createParser( symTable, ScriptabilityModifiers.SCRIPTABLE );
      IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
      ParserOptions options = new ParserOptions()
              .withParser( parser )
              .asThrowawayProgram();
      try
      {
        IParseResult parseResult = programParser.parseExpressionOrProgram( expression, parser.getSymbolTable(), options );
        compiledExpr = parseResult.getProgram();
        _compiledExprMap.put( uid, compiledExpr );
      }
      catch( ParseResultsException e )
      {
        throw new RuntimeException( e );
      }
    }
    return compiledExpr;
  }

  public Map<String, IGosuProgram> getCompiledExpressionMap()
  {
    return _compiledExprMap;
  }

  /**
   * Writes the element addChild of FormFieldGroup reads back: name, then prefix and suffix when
   * set, with the expression as text.
   */
  public Node createNode( Document doc )
  {
    Element element = doc.createElement( "FormField" );
    element.setAttribute( "name", getName() );
    if( !StringUtils.isEmpty( getPrefix() ) )
    {
      element.setAttribute( "prefix", getPrefix() );
    }
    if( !StringUtils.isEmpty( getSuffix() ) )
    {
      element.setAttribute( "suffix", getSuffix() );
    }
    if( getText() != null )
    {
      element.appendChild( doc.createTextNode( getText() ) );
    }
    return element;
  }
}
