/*
 * Holds code taken from a PCF element attribute and turns it into something callable. compile
 * either resolves a plain displaykey reference to its node or parses the body with Gosu against
 * the instance or static symbol table, and handleCall later evaluates the result. Arguments reach
 * the parsed code through symbols that read the argument array pushed by handleCall. The
 * pre-compile inputs are kept in PreCompileData, which compile drops on success, so accessors that
 * touch it only work before then. As an indexable feature, it maps the code back to its XML
 * attribute and translates record offsets through the owning method.
 */
package com.elnovio.pl.web.config;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.locale.DisplayKeyNode;
import com.elnovio.pl.system.locale.DisplayKeyProperty;
import com.elnovio.pl.system.locale.DisplayKeyTypeLoader;
import com.elnovio.pl.system.locale.IDisplayKeyType;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.navigation.EntryPointConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.symbol.DynamicValueSymbol;
import com.elnovio.util.ExceptionUtil;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IScope;
import gw.lang.parser.IScriptPartId;
import gw.lang.parser.ISourceCodeTokenizer;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardScope;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public class AnonymousMethod implements IMethodCallHandler, IPCFIndexableFeature
{

  /**
   * Contains the data that is needed from precompile to recompile.
   * Allows us to throw this data away once it is no longer necessary.
   */
  private static class PreCompileData {
    public CharSequence[] argNames, argTypes;
    public String body;
    public boolean isStatic;
    /**
     * When false, compile adds no feature info records, whether the body parses or fails.
     */
    public boolean _shouldParticipateInRefactor = true;
    public LazyType returnType;
    /**
     * When true, the body is parsed as a program; when false, parseProgram may still switch to a
     * program if a return token is found.
     */
    private boolean _statement;
  }

  /**
   * Supplied by the owning BaseMethod to map feature info record offsets and lengths;
   * translateOffset and translateLength pass values through unchanged when there is none.
   */
  public interface IOffsetTranslator {
    public int getOffset(int recordOffset);

    public int getLength(int recordLength);
  }

  /**
   * Set to null by compile on success, including the displaykey shortcut; still non-null
   * afterwards means compile has not run or the parse failed.
   */
  private PreCompileData _preCompileData = new PreCompileData();
  private PCFElementConfig _config;
  /**
   * Name of the XML attribute holding the code, and also the key used to look up the generated
   * method on the config.
   */
  private String _attributeName;
  /**
   * Holds a DisplayKeyNode or an IExpression, or null before a successful compile.
   */
  private Object _executable;

  /**
   * Only the config and attribute name outlive compile; everything else goes into the discardable
   * pre-compile data.
   */
  public AnonymousMethod( PCFElementConfig config, String attributeName, CharSequence[] argNames, CharSequence[] argTypes, boolean isStatement, String body, boolean isStatic, LazyType returnType ) {
    _preCompileData._statement = isStatement;
    _attributeName = attributeName;
    _preCompileData.argNames = argNames;
    _preCompileData.argTypes = argTypes;
    _preCompileData.body = body;
    _preCompileData.isStatic = isStatic;
    _preCompileData.returnType = returnType;
    _config = config;
  }

  public PreCompileData getPreCompileData() {
    return _preCompileData;
  }

  private boolean hasArguments()
  {
    return _preCompileData.argNames != null && _preCompileData.argNames.length > 0;
  }

  /**
   * Builds a writable symbol whose value is slot index of the innermost pushed function-call args,
   * so the parsed body reads and writes the caller's arguments in place; the type name is resolved
   * at once through LazyType.get.
   */
  public ISymbol makeArgSymbol( final int index, CharSequence argName, CharSequence argType, ISymbolTable symbolTable ) {
    return new DynamicValueSymbol(argName, new LazyType(argType.toString()).get(), symbolTable) {
      public Object getValue() {
        Object[] args = PCFType.peekFunctionArgs();
        // With no pushed args, the symbol reads as null.
        return args == null ? null : args[index];
      }

      public void setValue(Object value) {
        Object[] args = PCFType.peekFunctionArgs();
        args[index] = value;
      }

      // Equality ignores the index, so two argument symbols with the same type and
      // case-insensitive name are equal.
      public boolean equals( Object obj ) {
        if( !(obj instanceof DynamicValueSymbol)) {
          return false;
        }
        return getType().equals( ((DynamicValueSymbol)obj).getType() ) &&
               getCaseInsensitiveName().equals( ((DynamicValueSymbol)obj).getCaseInsensitiveName() );
      }
      public boolean isWritable() {
        return true;
      }
    };
  }

  public Object handleCall( Object ctx, Object ... args ) {
    // A display key is returned before anything is pushed, so it needs no context and no cleanup.
    if (_executable instanceof DisplayKeyNode) {
      return ((DisplayKeyNode)_executable).getValue().getLocalizedValue();
    }

    // Records whether this call set the bundle provider, so the finally block clears only what
    // this call set.
    boolean pushedThreadLocalBundleProvider = false;
    if (ctx != null) {
      Location location = ((PCFElement) ctx).getLocation();
      if (location != null) {
        ThreadLocalBundleProvider.set(location);
        pushedThreadLocalBundleProvider = true;
      }
    }

    // ctx must be a PCFElement when non-null; the args pushed here are what the argument symbols
    // read by index during evaluate.
    PCFType.pushFunctionCall(ctx == null ? null : PCFType.getWidget( _config, ctx), args);
    try {
      // Climbs to the nearest location, top-level section widget or entry point config, whose
      // owning type is checked for validity below.
      PCFElementConfig config = _config;
      while( !(config instanceof LocationConfig) &&
             !(config instanceof SectionWidgetConfig && ((SectionWidgetConfig)config).isTopLevel()) &&
             !(config instanceof EntryPointConfig) ) {
        config = config.getParent();
      }

      // Non-null pre-compile data means compile never succeeded; if the owning type is also
      // invalid, the call fails with that type's parse results as the cause instead of evaluating.
      if (_preCompileData != null && !config.getOwningTypeReference().get().isValid()) {
        throw new RuntimeException("Class " + _config.getGosuClassName() + " is invalid",
                                   ((IPCFType) _config.getOwningTypeReference().get()).getParseResultsException());
      }

      if (_executable instanceof DisplayKeyNode) {
        return ((DisplayKeyNode)_executable).getValue().getLocalizedValue();
      } else {
        return ((IExpression)_executable).evaluate();
      }
    } finally {
      // Runs on every exit, including exceptions thrown from evaluate.
      PCFType.popWidget();

      if (ctx != null && pushedThreadLocalBundleProvider) {
        ThreadLocalBundleProvider.clear();
      }
    }
  }

  /**
   * Walks display key types segment by segment. For example, 'displaykey.Web.Foo.Bar' splits into
   * four parts, starts at type displaykey_Web, requires Foo to be a nested display key type, then
   * takes property Bar's node. 'displaykey.Foo' uses type displaykey and property Foo directly.
   * Any missing segment, or a node with no value, gives null.
   */
  public static DisplayKeyNode getDisplayKeyExpression( String expression ) {
    // A length over 11 guarantees there is text after the 11-character 'displaykey.' prefix.
    if( expression != null && expression.startsWith( "displaykey." ) && expression.length() > 11 ) {
      // StringUtils.split treats adjacent separators as one, so 'displaykey..Foo' yields two
      // parts.
      String[] props = StringUtils.split( expression, '.' );
      if( props.length > 1 ) {
        IDisplayKeyType type;
        int startIndex;
        if( props.length > 2 ) {
          type = (IDisplayKeyType)DisplayKeyTypeLoader.getInstance().getType( "displaykey_" + props[1] );
          startIndex = 2;
        }
        else {
          type = (IDisplayKeyType)DisplayKeyTypeLoader.getInstance().getType( "displaykey" );
          startIndex = 1;
        }

        if( type != null ) {
          for( int i = startIndex; i < props.length - 1; i++ ) {
            DisplayKeyProperty prop = (DisplayKeyProperty)type.getTypeInfo().getProperty( props[i] );
            if( prop == null ) {
              return null;
            }
            IType featureType = prop.getFeatureType();
            if( !(featureType instanceof IDisplayKeyType) ) {
              return null;
            }
            type = (IDisplayKeyType)featureType;
          }

          IPropertyInfo property = type.getTypeInfo().getProperty( props[props.length - 1] );
          DisplayKeyNode retValue = property == null ? null : ((DisplayKeyProperty)property).getNode();
          return (retValue == null || retValue.getValue() == null) ? null : retValue;
        }
      }
    }
    return null;
  }

  public void compile( ISymbolTable instanceSymbolTable, ISymbolTable staticSymbolTable, Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols, String featureInfoId, Set<IFeatureInfoRecord> featureInfoRecords, Stack<IFeatureInfo> enclosingFeatureInfos, IScriptPartId scriptPartId, ArrayList<PCFParseException> parseErrors, ArrayList<PCFParseWarning> parseWarnings )
  {
    // A second compile after a successful first one trips this assertion, because the data is null
    // by then.
    assert _preCompileData != null : "Precompile data is null for " + _config + (_attributeName == null ? "" : "." + _attributeName);

    // a plain display key reference needs no parsing
    if (enclosingFeatureInfos == null) {
      // This shortcut is taken only when feature info is not collected (null stack); when it is
      // collected, display keys are parsed like any other body so their records are gathered.
      _executable = getDisplayKeyExpression(_preCompileData.body);
      if (_executable != null)  {
        _preCompileData = null; // throw this away
        return;
      }
    }

    ISymbolTable symbolTable = instanceSymbolTable;
    // A static body resolves names against the static table only.
    if ( _preCompileData.isStatic )
    {
      symbolTable = staticSymbolTable;
    }

    // make a feature info id for this anon method feature.
    if (enclosingFeatureInfos != null) {
      // Every record added while parsing this body nests under this pushed feature info, which the
      // finally block pops.
      IFeatureInfoId fid = GosuShop.getFeatureInfoRecordFactory().createID(IFeatureInfoId.FeatureType.METHOD, featureInfoId);
      enclosingFeatureInfos.push(new PCFFeatureInfo(fid));
    }

    boolean hasArguments = hasArguments();
    // We only need to put arguments on the stack if they are present. If we always put the stack, even when empty, then the a parent scope will be injected in between
    if ( hasArguments )
    {
      symbolTable.pushScope( new StandardScope() );
      for( int i = 0; i < _preCompileData.argNames.length; i++ )
      {
        CharSequence argName = _preCompileData.argNames[i];
        CharSequence argType = _preCompileData.argTypes[i];
        // A null name is skipped, but later arguments keep their original index; a missing type
        // falls back to ErrorType.
        if( argName != null )
        {
          symbolTable.putSymbol( makeArgSymbol( i, argName, argType != null ? argType : "ErrorType", symbolTable ) );
        }
      }
    }

    try
    {

      // On a ParseResultsException, _executable stays unset and the pre-compile data is kept.
      IExpression expression = parseProgram( symbolTable, scriptPartId, _preCompileData.body, _preCompileData._statement, declSymbols );
      PCFSymbolScope.translateParseWarnings( _config, _attributeName, 0, parseWarnings, expression.getParseWarnings() );
      if (featureInfoRecords != null && _preCompileData._shouldParticipateInRefactor) {
        expression.addFeatureInfoRecords(featureInfoRecords, enclosingFeatureInfos);
      }
      // Parse tree detail is dropped here, so feature info records must be taken before this call.
      expression.clearParseTreeInformation();
      _executable = expression;
      _preCompileData = null;  // throw this BIG FAT DATA STRUCTURE AWAY!
    }
    catch( ParseResultsException e )
    {
      // Even a failed parse contributes feature info records from the partially parsed element.
      if (featureInfoRecords != null && _preCompileData._shouldParticipateInRefactor) {
        e.getParsedElement().addFeatureInfoRecords(featureInfoRecords, enclosingFeatureInfos);
      }
      // Errors are mapped onto the config attribute at offset 0 and appended to parseErrors;
      // nothing is thrown to the caller.
      PCFSymbolScope.translateParseExceptions( _config, _attributeName, 0, parseErrors, e.getParseExceptions() );
    }
    finally
    {
      // These pops undo the pushes above, so the shared symbol table and feature info stack are
      // restored on success and failure.
      if( hasArguments )
      {
        symbolTable.popScope();
      }
      if (enclosingFeatureInfos != null)  {
        enclosingFeatureInfos.pop();
      }
    }
  }

  /**
   * Parses the body either as a program or as a single expression, typed against the declared
   * return type; it reads the pre-compile data, so it must run before that data is dropped.
   */
  private IExpression parseProgram( ISymbolTable symbolTable, IScriptPartId scriptPartId, String body, boolean bStatement, Map<CaseInsensitiveCharSequence, Set<IFunctionSymbol>> declSymbols )
    throws ParseResultsException
  {

    // an expression containing a real "return" token is parsed as a program
    if( !bStatement && body.contains( "return" ) ) {
      try {
        // The contains check above is only a cheap prefilter; this token scan decides, stops at
        // the first match and compares case-insensitively, so RETURN also counts.
        ISourceCodeTokenizer tokenizer = GosuShop.createSourceCodeTokenizer(body);
        tokenizer.setCommentsSignificant( true );
        tokenizer.slashSlashComments( true );
        tokenizer.slashStarComments( true );

        int t = tokenizer.nextToken();
        while( t != -1 ) {
          if( t == -7 && tokenizer.getTokenAsString().equalsIgnoreCase( "return" ) ) {
            bStatement = true;
            break;
          }
          t = tokenizer.nextToken();
        }
      }
      catch( IOException ex ) {
        throw ExceptionUtil.convertToRuntimeException(ex);
      }
    }

    IGosuParser parser = GosuParserFactory.createParser(body, symbolTable, null, PCFClassMapImpl.getTypeUsesMap() );
    parser.setCaptureSymbolsForEval( true );
    parser.setDfsDeclInSetByName( declSymbols );

    Object result;
    if( bStatement ) {
      result = parser.parseProgram( scriptPartId, _preCompileData.returnType.get() );
    }
    else {
      result = parser.parseExp( scriptPartId, _preCompileData.returnType.get() );
    }
    return (IExpression) result;
  }

  // see IPCFIndexableFeature
  public PLXMLNode getPCFNode()
  {
    return _config.getXMLNode();
  }

  /**
   * May return null; then offsets and lengths pass through unchanged.
   */
  private BaseMethod getMethod() {
    return _config.getMethod( _attributeName );
  }

  public int translateOffset( int recordOffset ) {
    IOffsetTranslator trans = getMethod() == null
                      ? null
                      : getMethod().getOffsetTranslator();
    return trans == null ? recordOffset : trans.getOffset( recordOffset );
  }

  public int translateLength( int length ) {
    IOffsetTranslator trans = getMethod() == null
                      ? null
                      : getMethod().getOffsetTranslator();
    return trans == null ? length : trans.getLength( length );
  }

  public String getCodeValue( PLXMLNode node )
  {
    String code = node.getAttributeValue( _attributeName );
    return code;
  }

  public void setCodeValue( PLXMLNode node, String code )
  {
    node.setAttributeValue( _attributeName, code );
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  /**
   * Finds the nearest ancestor config that generates class code and has a scope, then adds the
   * method's argument symbols straight into that ancestor's decl-compile table without pushing a
   * scope. Returns null when there is no such ancestor. The arguments come from the generated
   * method, not the pre-compile data, so this still works after compile, provided getMethod is
   * non-null.
   */
  public ISymbolTable getDeclCompileSymbolTable()
  {
    // Need to find the parent scope gen class to find the symbol table...
    PCFElementConfig parent = _config;
    while( parent != null &&
           !(GeneratesClassCode.Util.hasCode( parent ) && ((GeneratesClassCode)parent).getScope() != null) ) {
      parent = parent.getParent();
    }

    if( parent != null )
    {
      ISymbolTable symbolTable = ((GeneratesClassCode) parent).getScope().getDeclCompileSymbolTable( true );
      CharSequence[] argNames = getMethod().getArgNames();
      CharSequence[] argTypes = getMethod().getArgTypes();
      if( argNames != null )
      {
        for( int i = 0; i < argNames.length; i++ )
        {
          CharSequence argName = argNames[i];
          CharSequence argType = argTypes[i];
          if( argName != null )
          {
            symbolTable.putSymbol( makeArgSymbol( i, argName, argType != null ? argType : "ErrorType", symbolTable ) );
          }
        }
      }
      return symbolTable;
    }

    return null;
  }

  public boolean isExpression()
  {
    // False before compile, after a failed parse, and for a display key executable.
    return _executable instanceof IExpression;
  }

  public IExpression getProgram()
  {
    // Throws ClassCastException for a display key executable, so isExpression is the guard.
    return (IExpression)_executable;
  }

  /**
   * Only valid before a successful compile, which nulls the pre-compile data.
   */
  public void setShouldParticipateInRefactor(boolean shouldParticipateInRefactor) {
    _preCompileData._shouldParticipateInRefactor = shouldParticipateInRefactor;
  }

  /**
   * Like setShouldParticipateInRefactor, this needs the pre-compile data to still be present.
   */
  public CharSequence[] getArgNames() {
    return _preCompileData.argNames;
  }

  public CharSequence[] getArgTypes() {
    return _preCompileData.argTypes;
  }
}
