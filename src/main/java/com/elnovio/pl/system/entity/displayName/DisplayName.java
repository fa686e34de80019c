/*
 * Turns a display-name node's script into a compiled Gosu program and runs it to produce display
 * text. compile() builds a function named displayName whose parameters come from the owning
 * entity's symbols and whose body is the node's script, then parses it. On success it keeps the
 * program and parse tree; on failure it records a validation issue. getDisplayName() needs a
 * successful compile() first: it instantiates the program's backing class and invokes that
 * function with the caller's arguments. Issues collected during compile() are returned by
 * getValidationErrors().
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.pl.system.locale.IdentifierUtil;

import gw.api.locale.DisplayKey;
import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IParseResult;
import gw.lang.parser.IParseTree;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.Keyword;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuProgram;
import gw.lang.reflect.gs.IProgramInstance;
import gw.xml.FileNameAndLineNumber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisplayName
{
  private static final String DISPLAY_NAME = "displayName";
  
  /**
   * The program and parse tree are transient, so they are not serialized with the object. The
   * program stays null until a parse succeeds, while the parse tree is also set by a failed parse.
   */
  private transient IGosuProgram _program;
  private transient IParseTree _parseTree;
  private Entity _owningEntity;
  private DisplayNameNode _node;
  /**
   * Issues recorded by compile(). getValidationErrors() returns this same list.
   */
  private List<DisplayNameValidationIssue> _errors;

  public DisplayName( DisplayNameNode node, Entity owningEntity )
  {
    _node = node;
    _owningEntity = owningEntity;
    _program = null;
    _errors = new ArrayList<DisplayNameValidationIssue>();
  }

  /**
   * Builds source such as "function displayName(a : T1, b : T2) : Object {\n  return (expr\n);\n}"
   * for symbols a and b of types T1 and T2, then parses it.
   */
  void compile()
  {
    List<ISymbol> symbols = _owningEntity.getSymbols();
    StringBuilder sb = new StringBuilder();
    sb.append( "function " ).append( DISPLAY_NAME ).append( '(' );
    Set<String> symbolNames = new HashSet<String>();
    for( int i = 0; i < symbols.size(); i++ )
    {
      ISymbol symbol = symbols.get( i );
      String symbolName = symbol.getName();
      
      // A symbol whose name is not a valid identifier or is a keyword, whose type is null, or
      // whose name repeats an earlier one ends compile() at once. That leaves _program null and
      // adds no issue.
      if( !IdentifierUtil.isValidIdentifier( symbolName, false, true ) || Keyword.isKeyword( symbolName )) 
      {
        return;
      }

      IType symbolType = symbol.getType();
      if( symbolType == null )
      {
        return;
      }
      
      String symbolTypeName = symbolType.getName();

      if( !symbolNames.add( symbolName ) )
      {
        return;
      }
      sb.append( symbolName ).append( " : " ).append( symbolTypeName );
      // The comma follows every parameter except the last, so two symbols give "a : T1, b : T2".
      if( i < symbols.size() - 1 )
      {
        sb.append( ", " );
      }
    }
    sb.append( ") : Object {\n" );
    String expression = _node.getExpression();
    if( expression != null && expression.trim().length() != 0 )
    {
      // A script that isProgram() accepts is inserted as the body unchanged. Anything else is
      // treated as an expression and wrapped in a return.
      if( isProgram( expression, symbols) ) 
      {
        sb.append( "  " ).append( expression );
      }
      else
      {
        // The closing parenthesis goes on its own line, so a trailing // comment in the expression
        // ends before it.
        sb.append( "  return (" ).append( expression ).append( "\n);" );
      }
      sb.append( "\n" );
      sb.append( "}" );
  
      // The global module is pushed for the parse and popped in finally, so it is popped even when
      // parsing throws.
      TypeSystem.pushGlobalModule();
      try
      {
          ParserOptions options = new ParserOptions().withDefaultTypeUsesMap().withFileContext( new DisplayNameFileContext( _node ) ).allowUsesInBody();
          //add displayKey type
          options.getTypeUsesMap().addToSpecialTypeUses(DisplayKey.class.getName());
          IParseResult res = GosuParserFactory.createProgramParser().parseExpressionOrProgram( sb.toString(), GosuShop.createSymbolTable( true ), options );
          _program = res.getProgram();
          _parseTree = _program.getClassStatement().getLocation();
      }
      catch( ParseResultsException e )
      {
        FileNameAndLineNumber location = _node.getLocation();
        DisplayNameValidationIssue validationIssue = new DisplayNameValidationIssue(getDisplayNameTitle() + " Entity Name: " +  e.getFeedback(), location);
        _errors.add(validationIssue);
        // On failure _program stays null, so a later getDisplayName() throws. The parse tree still
        // points at the element that failed to parse.
        _parseTree = e.getParsedElement().getLocation();
      }
      finally
      {
        TypeSystem.popGlobalModule();  
      }
    }
    else
    {
      // A null or blank script records an issue and leaves _program null.
      _errors.add( new DisplayNameValidationIssue( "Empty script for display name " + getDisplayNameTitle(), _node.getLocation() ));
    }
  }

  private String getDisplayNameTitle()
  {
    String type = getType();
    // Nodes without a type attribute are titled "Default" in messages.
    if (type == null)
    {
      type = "Default";
    }
    return type;
  }

  /**
   * Each call creates a new instance of the backing class and invokes the first public method
   * named displayName. The caller's arguments are shifted one slot right and index 0 is left null,
   * so args {x, y} become {null, x, y}. A null result becomes "" and any other result is trimmed.
   * Every exception inside the try, including the not-found IllegalStateException, is rethrown
   * wrapped in a RuntimeException.
   */
  String getDisplayName( Object [] args )
  {
    if( _program == null )
    {
      throw new IllegalStateException( "No program exists for " + getDisplayNameTitle() + " Entity Name. Known errors: " + _errors );
    }
    Class programClass = _program.getBackingClass();
    try
    {
      IProgramInstance instance = (IProgramInstance) programClass.newInstance();
      for( Method m: programClass.getMethods() )
      {
        if( m.getName().equals( DISPLAY_NAME ) )
        {
          Object[] actualArgs = new Object[ args.length + 1 ];
          System.arraycopy( args, 0, actualArgs, 1, args.length );
          Object value = m.invoke( instance, actualArgs );
          return value == null ? "" : value.toString().trim();
        }
      }
      throw new IllegalStateException( "displayName() not found" );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * Decides whether the script is a program rather than an expression. A script without "return"
   * in any letter case is an expression. Otherwise the script is parsed with the entity's symbols
   * and the parser's verdict is used. If that parse throws, the script is still treated as a
   * program.
   */
  private boolean isProgram( String expression, List<ISymbol> symbols ) {
    if (expression.toLowerCase().indexOf("return") == -1) {
    	//no return keyword, so this is an expression
    	return false;
    } else { //we have a return, try to run a parse
      ISymbolTable symbolTable = GosuShop.createSymbolTable();
      for (ISymbol symbol : symbols) {
    	symbolTable.putSymbol(symbol);
      }
      try {
        IParseResult res = GosuParserFactory.createProgramParser().parseExpressionOrProgram( expression, symbolTable, 
           new ParserOptions().withDefaultTypeUsesMap());
        return res.isProgram();
      }
      catch( ParseResultsException e )
      {
    	// return's only legal in a gosu program
      }
    }
    return true;
  }


  public String getType()
  {
    return _node.getType();
  }

  public Collection<? extends DisplayNameValidationIssue> getValidationErrors()
  {
    return _errors;
  }

  public FileNameAndLineNumber getLocation()
  {
    return _node.getLocation();
  }

  public IParseTree getParseTree()
  {
    return _parseTree;
  }
}
