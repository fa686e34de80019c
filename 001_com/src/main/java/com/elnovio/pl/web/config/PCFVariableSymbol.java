/*
 * Represents a variable declared in PCF configuration as a parser symbol with a lazily resolved
 * type. Reads and writes first resolve the current widget for the owning config. They then go
 * through an optional property accessor, or fall back to a by-name native property on that widget.
 * compile adds a declaration feature-info record for indexing and reports an unresolved type, but
 * only for symbols built with a VariableTypeConfig. Several ISymbol operations are no-ops or throw
 * UnsupportedOperationException.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.symbol.VariableTypeConfig;

import gw.lang.GosuShop;
import gw.lang.parser.BoxedValue;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.IBlockSymbol;
import gw.lang.parser.ICapturedSymbol;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.IFeatureInfoRecordFactory;
import gw.lang.tidb.IProvidesFeatureInfoId;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

public class PCFVariableSymbol implements ISymbol, IFunctionSymbol, IProvidesFeatureInfoId, IPCFIndexableFeature
{
  private PCFElementConfig _owningConfig;
  private CaseInsensitiveCharSequence _name;
  private LazyType _type;
  private boolean _writeable;
  private boolean _public;
  private IPropertyAccessor _accessor;
  private VariableTypeConfig _varConfig;
  /**
   * Stays empty unless the config-taking constructor sets it; getFeatureId builds the PROPERTY
   * feature id from this value alone.
   */
  private String _featureID = "";
  /**
   * When false, compile skips all feature-info records but still reports an unresolved type.
   */
  private boolean _shouldIndex = true;

  /**
   * Creates a writeable, non-public variable without a variable config.
   */
  public PCFVariableSymbol( PCFElementConfig parentConfig, CaseInsensitiveCharSequence name, LazyType type )
  {
    _name = name;
    _type = type;
    _writeable = true;
    _public = false;
    _owningConfig = parentConfig;
    _varConfig = null;
  }

  /**
   * Creates a variable that keeps its VariableTypeConfig, used for feature indexing
   * and type verification
   */
  public PCFVariableSymbol( PCFElementConfig parentConfig, VariableTypeConfig config, String featureID, CaseInsensitiveCharSequence name, LazyType type )
  {
    _featureID = featureID;
    _name = name;
    _type = type;
    _writeable = true;
    _public = false;
    _owningConfig = parentConfig;
    _varConfig = config;
  }

  /**
   * Leaves _varConfig null, so compile returns at once for symbols made this way. A null accessor
   * makes value access fall back to the widget's native property by name.
   */
  public PCFVariableSymbol( PCFElementConfig config, CaseInsensitiveCharSequence name, LazyType type, boolean writeable, boolean isPublic, IPropertyAccessor accessor )
  {
    _owningConfig = config;
    _name = name;
    _type = type;
    _writeable = writeable;
    _public = isPublic;
    _accessor = accessor;
  }

  public boolean isPublic()
  {
    return _public;
  }

  public void setShouldIndex(boolean shouldIndex) {
    _shouldIndex = shouldIndex;
  }

  public void compile(ISymbolTable symbolTable, Set<IFeatureInfoRecord> featureInfoRecords, Stack<IFeatureInfo> enclosingFeatureInfos, ArrayList<PCFParseException> parseErrors, ArrayList<PCFParseWarning> parseWarnings) {
    if(_varConfig == null)
      return;
    // getType resolves the lazy type here and yields the error type when _type is null, so the
    // check further down also catches a missing type.
    final IType type = getType();

    // A null stack turns indexing off. The stack's bottom element is used as the declaring type
    // info, so it must be an ITypeInfo, or the cast below fails.
    if (enclosingFeatureInfos != null && _shouldIndex) {
      IFeatureInfoRecordFactory featureInfoRecordFactory = GosuShop.getFeatureInfoRecordFactory();
      IFeatureInfoId featureId = getFeatureId(enclosingFeatureInfos);
      // The record starts at column 0 and spans the type name's length, for example 6 for a
      // six-character name, or 0 when there is no lazy type; the bottom and top of the stack are
      // passed as the outermost and immediate enclosing features.
      featureInfoRecords.add(
        featureInfoRecordFactory.create(
          featureId,
          enclosingFeatureInfos.firstElement(),
          enclosingFeatureInfos.peek(),
          (ITypeInfo) enclosingFeatureInfos.firstElement(),
          0,
          (_type == null) ? 0 : _type.getName().length(),
          1,
          0, //range doesn't make much sense here.
          IFeatureInfoRecord.DefUse.DECL,
          null
        )
      );
      // Pushing this variable's feature makes it the enclosing feature for records the type
      // expression adds; the finally block restores the stack even if parsing throws.
      enclosingFeatureInfos.push(new PCFFeatureInfo(featureId));
      try {
        //add the variable's type if it exists
        if (_type != null && !(_type.get() instanceof IErrorType)) {
          // The empty map supplies no extra type variables when the name is parsed.
          final ITypeLiteralExpression expression = TypeSystem.parseTypeExpression(_type.getName(), new HashMap<String, IType>());
          expression.addFeatureInfoRecords(featureInfoRecords, enclosingFeatureInfos);
        }
      } finally {
        enclosingFeatureInfos.pop();
      }
    }
    //now we have the type, let's add an error if we don't know what that type is
    if (type instanceof IErrorType) {
      ParseException parseException;
      // With a lazy type, the error names the variable and the unresolved type, and its length
      // covers that name. Without one, a zero-length expecting-type-name error is built instead.
      if(getLazyType() != null) {
        parseException = new ParseException(1, 0, 0, 0, getLazyType().getName().length(), symbolTable,
          Res.MSG_INVALID_TYPE_WITH_QUALIFIED_NAME, getName(),
          getLazyType().getName());
        parseException.setStateSource(getLazyType().getName());
      }
      else {
        parseException = new ParseException(1, 0, 0, 0, 0, symbolTable,
          Res.MSG_EXPECTING_TYPE_NAME);
      }
      // The error is kept only when the config declares the type explicitly, and it is tied to the
      // "type" attribute. The cast requires the VariableTypeConfig to also be a PCFElementConfig.
      if(_varConfig.hasExplicitType())
        PCFSymbolScope.translateParseException((PCFElementConfig) _varConfig, "type", 0, parseErrors, parseException);
    }
  }

  public String getName()
  {
    return _name == null ? null : _name.toString();
  }

  public String getDisplayName() {
    return getName();
  }

  public PCFElementConfig getConfig()
  {
    return _owningConfig;
  }

  public CaseInsensitiveCharSequence getCaseInsensitiveName()
  {
    return _name;
  }

  public LazyType getLazyType()
  {
    return _type;
  }

  public IType getType()
  {
    // A missing lazy type yields the error type rather than null.
    return (_type == null) ? TypeSystem.getErrorType() : _type.get();
  }

  public void setType( IType type )
  {
    // The type is fixed at construction; callers must not try to change it.
    throw new UnsupportedOperationException();
  }

  public Object getValue()
  {
    // Finds the widget for the owning config, starting from the widget currently peeked from
    // PCFType.
    PCFElement widget = PCFType.getWidget( _owningConfig, PCFType.peekWidget() );
    return getValue( widget );
  }

  Object getValue( PCFElement widget )
  {
    // The accessor takes precedence; without one, the widget must be a PCFNativePropertyProvider
    // or the cast throws.
    if( _accessor != null )
    {
      return _accessor.getValue( widget );
    }
    else
    {
      return ((PCFNativePropertyProvider)widget).getPropertyValue( _name.toString() );
    }
  }

  public void setValue( Object value )
  {
    PCFElement widget = PCFType.getWidget( _owningConfig, PCFType.peekWidget() );
    setValue( widget, value );
  }

  /**
   * Uses the same accessor-or-native-property choice as getValue, so reads and writes always hit
   * the same storage.
   */
  void setValue( PCFElement widget, Object value )
  {
    if( _accessor != null )
    {
      _accessor.setValue( widget, value );
    }
    else
    {
      ((PCFNativePropertyProvider)widget).setPropertyValue( _name.toString(), value );
    }
  }

  public void setDynamicSymbolTable( ISymbolTable symTable )
  {
  }

  public boolean hasDynamicSymbolTable()
  {
    return false;
  }

  public ISymbol getLightWeightReference()
  {
    return this;
  }

  public boolean isWritable()
  {
    return _writeable;
  }

  public void setValueIsBoxed( boolean b )
  {
    throw new UnsupportedOperationException();
  }

  public BoxedValue getBoxedValue()
  {
    throw new UnsupportedOperationException();
  }

  public int getIndex()
  {
    return 0;
  }

  public void initValue( Object initValue )
  {

  }

  public boolean canBeCaptured() {
    return true;
  }

  public ICapturedSymbol makeCapturedSymbol( CaseInsensitiveCharSequence strInsensitiveName, String strName, ISymbolTable symbolTable, IScope scope )
  {
    // The captured symbol wraps this symbol and its owning config, so captured access still
    // resolves through the widget.
    return new PCFCapturedSymbol( strName, strInsensitiveName, this, getConfig(), symbolTable, scope );
  }

  public Object invoke( Object[] args )
  {
    // The current value must be an IBlockSymbol; the call and its arguments are passed on to it
    // unchanged.
    IBlockSymbol value = (IBlockSymbol)getValue();
    return value.invoke( args );
  }

  public String getSignatureDescription()
  {
    return "";
  }

  public boolean isStackSymbol() {
    return false;
  }

  @Override
  public IFeatureInfoId getFeatureId(Stack<IFeatureInfo> enclosingFeatureInfos) {
    IFeatureInfoRecordFactory featureInfoRecordFactory = GosuShop.getFeatureInfoRecordFactory();
    // The enclosing features are ignored, so every symbol with the same _featureID gets an equal
    // id.
    return featureInfoRecordFactory.createID(IFeatureInfoId.FeatureType.PROPERTY, _featureID);
  }

  public IFeatureInfo getOwningFeatureInfo() {
    // The owning type reference's value is cast to IType, and its type info is returned.
    return ((IType)_owningConfig.getOwningTypeReference().get()).getTypeInfo();
  }

  @Override
  public PLXMLNode getPCFNode() {
    return _varConfig.getXMLNode();
  }

  @Override
  public int translateOffset(int recordOffset) {
    return recordOffset;
  }

  @Override
  public int translateLength(int recordLength) {
    return recordLength;
  }

  /**
   * The code value is read from, and written to, the node's "type" attribute, matching
   * getAttributeName.
   */
  @Override
  public String getCodeValue(PLXMLNode plxmlNode) {
    return plxmlNode.getAttributeValue("type");
  }

  @Override
  public void setCodeValue(PLXMLNode targetNode, String value) {
    targetNode.setAttributeValue("type", value);
  }

  @Override
  public String getAttributeName() {
    return "type";
  }
}
