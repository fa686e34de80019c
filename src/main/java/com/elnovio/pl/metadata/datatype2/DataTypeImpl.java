/*
 * Builds a data type from a definition node and a map of string parameters. The constructor
 * creates the definition object through Java reflection or the Gosu type system. It parses each
 * supplied parameter string to its declared type and writes it into a matching definition
 * property, then keeps the definition's value, constraints, persistence and presentation handlers.
 * A missing handler is replaced by a default singleton. Callers reach the handler groups through
 * three wrapper objects, which test for handler subinterfaces before delegating. validate reports
 * parameter problems before the definition's own checks run, and equality depends only on name and
 * parameters.
 */
package com.elnovio.pl.metadata.datatype2;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.spatial.ISpatialPersistenceHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.Range;
import gw.api.util.TypeUtil;
import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationType;
import gw.datatype.DisplayCalendar;
import gw.datatype.GWJdbcType;
import gw.datatype.IConstrainedDataType;
import gw.datatype.IPersistentDataType;
import gw.datatype.IPresentableDataType;
import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.handler.IDatePresentationHandler;
import gw.datatype.handler.IDecimalConstraintsHandler;
import gw.datatype.handler.IDecimalPersistenceHandler;
import gw.datatype.handler.IDelayedConstraintsHandler;
import gw.datatype.handler.IEncryptablePersistenceHandler;
import gw.datatype.handler.IMoneyConstraintsHandler;
import gw.datatype.handler.INumberConstraintsHandler;
import gw.datatype.handler.IPrimaryKeyPersistenceHandler;
import gw.datatype.handler.IStringConstraintsHandler;
import gw.datatype.handler.IStringPresentationHandler;
import gw.datatype.handler.IVarcharPersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;
import gw.plugin.util.IEncryption;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import typekey.Currency;

/**
 * IDataType implementation.
 */
class DataTypeImpl implements IDataTypeInternal
{
  private final String _name;
  private final IType _valueType;
  /**
   * Immutable copy of the raw parameter strings as supplied; it may hold names with no definition,
   * which only validate reports.
   */
  private final ImmutableMap<String, String> _parameters;
  private final PersistentDataTypeImpl _persistentDataType;
  private final ConstrainedDataTypeImpl _constrainedDataType;
  private final PresentableDataTypeImpl _presentableDataType;
  private final IDataTypeValueHandler _valueHandler;
  /**
   * Definition instance whose properties have already been set from the parsed parameters.
   */
  private final IDataTypeDef _def;
  /**
   * Parameter definitions keyed by name, filled from the definition node before the definition
   * object is built.
   */
  private final ImmutableMap<String, DataTypeParameter> _parameterDefs;

  /**
   * Constructs a new DataTypeImpl.
   *
   * @param name the name of the data type
   * @param defNode the definition of the data type
   * @param parameters the parameters for the data type
   */
  public DataTypeImpl( String name, DataTypeDefNode defNode, Map<? extends String, ? extends String> parameters )
  {
    _name = name;
    _parameters = ImmutableMap.copyOf( parameters );
    _valueType = defNode.getValueType();
    // Must run before constructDataTypeDef, which iterates _parameterDefs and reads _parameters;
    // swapping the two lines would leave _parameterDefs null there.
    _parameterDefs = constructParameterDefs( defNode );
    _def = constructDataTypeDef( defNode );

    IDataTypeValueHandler valueHandler = _def.getValueHandler();
    // A null value handler becomes DefaultValueHandler.INSTANCE, so parseValue can delegate
    // without checking the handler.
    _valueHandler = valueHandler == null ? DefaultValueHandler.INSTANCE : valueHandler;
    // Each wrapper substitutes its own default singleton when the definition returns a null
    // handler.
    _constrainedDataType = new ConstrainedDataTypeImpl( _def.getConstraintsHandler() );
    _persistentDataType = new PersistentDataTypeImpl( _def.getPersistenceHandler() );
    _presentableDataType = new PresentableDataTypeImpl( _def.getPresentationHandler() );
  }

  /**
   * ImmutableMap.Builder.build rejects duplicate keys, so two parameter definitions with the same
   * name make construction fail with IllegalArgumentException.
   */
  private ImmutableMap<String, DataTypeParameter> constructParameterDefs( DataTypeDefNode defNode )
  {
    ImmutableMap.Builder<String, DataTypeParameter> parameterDefs = ImmutableMap.builder();
    for( ParameterDefNode parameterDefNode : defNode.getParameterDefs() )
    {
      parameterDefs.put( parameterDefNode.getName(), new DataTypeParameter( parameterDefNode ) );
    }
    return parameterDefs.build();
  }
  /**
   * Maps a wrapper class to its primitive, e.g. Integer.class becomes int.class; any other class,
   * such as String, is returned unchanged. getSetter uses it so a setter taking a primitive
   * matches a parsed boxed value.
   */
  public static Class unbox(Class c)
  {
    if (c.equals(Boolean.class))
    {
      return boolean.class;
    }
    if (c.equals(Byte.class))
    {
      return byte.class;
    }
    if (c.equals(Character.class))
    {
      return char.class;
    }
    if (c.equals(Double.class))
    {
      return double.class;
    }
    if (c.equals(Float.class))
    {
      return float.class;
    }
    if (c.equals(Integer.class))
    {
      return int.class;
    }
    if (c.equals(Long.class))
    {
      return long.class;
    }
    if (c.equals(Short.class))
    {
      return short.class;
    }
    return c;
  }

  /**
   * Java types are loaded by name and built with their no-argument constructor, and any reflection
   * failure is rethrown as RuntimeException; other types go through the type info's default
   * constructor.
   */
  private IDataTypeDef constructDataTypeDef( DataTypeDefNode defNode )
  {
    IType defType = defNode.getType();

    IDataTypeDef def;
    if( defType instanceof IJavaType )
    {
      try
      {
        Class clazz = Class.forName( defType.getName() );
        def = (IDataTypeDef)clazz.newInstance();
      }
      catch( Exception e )
      {
        throw new RuntimeException( e );
      }
    }
    else
    {
      def = (IDataTypeDef)defType.getTypeInfo().getConstructor().getConstructor().newInstance();
    }

    // Only parameters present in _parameters are applied, so absent ones keep the definition's
    // defaults; supplied names without a definition are never looked at here.
    for( Iterator<Map.Entry<String, DataTypeParameter>> iterator = _parameterDefs.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry<String, DataTypeParameter> entry = iterator.next();
      String name = entry.getKey();
      DataTypeParameter parameterDef = entry.getValue();

      String strValue = _parameters.get( name );
      if( strValue != null )
      {
        // The string is converted to the parameter's declared type before it is assigned, so
        // setters receive typed values rather than text.
        Object value = parseParameter( parameterDef.getType(), strValue );

        if( defType instanceof IJavaType )
        {
          // Matching needs the setter's parameter class to equal the value's class or its
          // primitive, e.g. parameter "length" parsed to Integer matches setLength(int) or
          // setLength(Integer) but not setLength(long).
          Method propertySetter = getSetter( def.getClass(), name, value );
          if( propertySetter == null )
          {
            throw new IllegalArgumentException( "No property setter named \"" + name + "\" found on type " + defType );
          }
          try
          {
            propertySetter.invoke( def, value );
          }
          catch( Exception e )
          {
            throw new RuntimeException( e );
          }
        }
        else
        {
          // Non-Java definitions are written through property info, which must both exist and be
          // writable.
          IPropertyInfo property = findProperty( defType, name );
          if( property == null )
          {
            throw new IllegalArgumentException( "No property named \"" + name + "\" found on type " + defType );
          }
          if( !property.isWritable() )
          {
            throw new IllegalArgumentException( "Property \"" + name + "\" on type " + defType + " is not writable" );
          }
          property.getAccessor().setValue( def, value );
        }
      }
    }
    return def;
  }


  /**
   * Exact property lookup comes first; only if that fails does a case-insensitive scan return the
   * first property in getProperties order whose name matches.
   */
  private IPropertyInfo findProperty( IType defType, String name )
  {
    IPropertyInfo prop = defType.getTypeInfo().getProperty( name );
    if( prop == null )
    {
      for( IPropertyInfo pi : defType.getTypeInfo().getProperties() )
      {
        if( pi.getName().equalsIgnoreCase( name ) )
        {
          prop = pi;
          break;
        }
      }
    }
    return prop;
  }

  /**
   * Scans public methods, inherited ones included, for a one-argument method whose lowercased name
   * equals "set" plus the lowercased parameter name. The first match in getMethods order wins, so
   * with both setX(int) and setX(Integer) present either may be chosen.
   */
  private Method getSetter( Class c, String name, Object value )
  {
    for( Method m : c.getMethods() )
    {
      Class<?>[] paramTypes = m.getParameterTypes();
      if( paramTypes.length == 1 &&
        m.getName().toLowerCase().equals( "set" + name.toLowerCase() ) &&
        (paramTypes[0].equals( value.getClass() ) || paramTypes[0].equals( unbox( value.getClass() ) ))
        )
      {
        return m;
      }
    }
    return null;
  }

  /**
   * Three strategies in turn. If the declared type accepts a String, the raw text is used as is.
   * Java types prefer a static valueOf(String) and otherwise use a public String constructor;
   * other types do the same through type info. Example: type Integer with "10" goes to
   * Integer.valueOf("10") and yields 10.
   */
  private Object parseParameter( IType parameterType, String strValue )
  {
    Object value;
    if( TypeUtil.isNominallyOrStructurallyAssignable( parameterType, JavaTypes.STRING() ) )
    {
      value = strValue;
    }
    else if( parameterType instanceof IJavaType )
    {
      try
      {
        Class<?> cls = Class.forName( parameterType.getName() );
        Method valueOfMethod;
        try
        {
          // getMethod finds only public methods, inherited ones included; a missing valueOf is not
          // an error here because the constructor path is tried next.
          valueOfMethod = cls.getMethod( "valueOf", String.class );
        }
        catch( NoSuchMethodException e )
        {
          // fall back to the String constructor
          valueOfMethod = null;
        }
        // A valueOf that exists but is not static is skipped in favour of the constructor.
        if( valueOfMethod != null && Modifier.isStatic( valueOfMethod.getModifiers() ) )
        {
          value = valueOfMethod.invoke( null, strValue );
        }
        else
        {
          Constructor ctor = cls.getConstructor( String.class );
          if( ctor == null )
          {
            throw new IllegalStateException( "Parameter type " + parameterType +
                                             " has neither a static valueOf(String) method nor a String constructor. Cannot parse value \"" +
                                             strValue + "\"" );
          }
          value = ctor.newInstance( strValue );
        }
      }
      catch( Exception e )
      {
        // Reflection failures and exceptions thrown while parsing the string, such as a
        // NumberFormatException arriving inside InvocationTargetException, all surface as
        // RuntimeException.
        throw new RuntimeException( e );
      }
    }
    else
    {
      // Type-info lookup returns null when there is no match, which leads to the constructor
      // lookup below and to IllegalStateException if that also fails.
      IMethodInfo valueOfMethod = parameterType.getTypeInfo().getMethod( "valueOf", new IType[]{JavaTypes.STRING()} );
      if( valueOfMethod != null && valueOfMethod.isStatic() )
      {
        value = valueOfMethod.getCallHandler().handleCall( null, new Object[]{strValue} );
      }
      else
      {
        IConstructorInfo ctor = parameterType.getTypeInfo().getConstructor( new IType[]{JavaTypes.STRING()} );
        if( ctor == null )
        {
          throw new IllegalStateException( "Parameter type " + parameterType +
                                           " has neither a static valueOf(String) method nor a String constructor. Cannot parse value \"" +
                                           strValue + "\"" );
        }
        value = ctor.getConstructor().newInstance( strValue );
      }
    }
    return value;
  }

  @Override
  public IPersistentDataType asPersistentDataType()
  {
    return _persistentDataType;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  @Override
  public Map<String, String> getParameters()
  {
    return _parameters;
  }

  @Override
  public IType getValueType()
  {
    return _valueType;
  }

  @Override
  public Object parseValue( IPropertyInfo property, final String strValue )
  {
    // Null input is returned as null without reaching the value handler, so handlers only ever see
    // non-null strings.
    return strValue == null ? null : _valueHandler.parseValue( property, strValue );
  }

  @Override
  public String toString()
  {
    // Example: name "varchar" with parameters {size=30} gives "varchar {size=30}"; with no
    // parameters only the name is returned.
    String s;
    if( _parameters.isEmpty() )
    {
      s = _name;
    }
    else
    {
      s = _name + " " + _parameters;
    }
    return s;
  }

  /**
   * Wraps each predicate in parentheses and joins them with OR, e.g. "a IS NULL" and "b > 0" give
   * "(a IS NULL) OR (b > 0)"; no predicates give an empty string.
   */
  private String toDisjunctionString( Iterable<? extends CharSequence> predicates )
  {
    StringBuilder buf = new StringBuilder();
    for( CharSequence predicate : predicates )
    {
      if( buf.length() > 0 )
      {
        buf.append( " OR " );
      }
      buf.append( "(" ).append( predicate ).append( ")" );
    }
    return buf.toString();
  }

  @Override
  public IConstrainedDataType asConstrainedDataType()
  {
    return _constrainedDataType;
  }

  @Override
  public IPresentableDataType asPresentableDataType()
  {
    return _presentableDataType;
  }

  @Override
  public Collection<String> validate( final IPropertyInfo property )
  {
    // Errors collects messages from both this class and the definition, since it also implements
    // the definition's error interface.
    Errors errors = new Errors();
    validateParameters( errors );
    // The definition's own checks run only when the parameters are valid, because the definition
    // was built from those same parameters.
    if( errors.getErrors().isEmpty() )
    {
      _def.validate( property, errors );
    }
    return errors.getErrors();
  }

  private void validateParameters( Errors errors )
  {
    // Missing parameters are checked before unknown ones, so their message comes first in the
    // returned list.
    checkForMissingRequiredParameters( errors );
    checkForUnknownParameters( errors );
  }

  /**
   * Produces at most one message covering all unknown names, e.g. supplied {size, foo} against
   * definitions {size} gives "Unknown parameters specified: [foo]. Valid parameters: [size]".
   */
  private void checkForUnknownParameters( Errors errors )
  {
    ArrayList<String> unknownParameters = null;
    for( Iterator iterator = _parameters.keySet().iterator(); iterator.hasNext(); )
    {
      String name = (String)iterator.next();
      if( !_parameterDefs.containsKey( name ) )
      {
        if( unknownParameters == null )
        {
          unknownParameters = new ArrayList<String>();
        }
        unknownParameters.add( name );
      }
    }
    if( unknownParameters != null )
    {
      errors.addError( "Unknown parameters specified: " + unknownParameters + ". Valid parameters: " + _parameterDefs.keySet() );
    }
  }

  /**
   * A required parameter counts as supplied whenever its key is present, whatever its value; all
   * absent required names go into one message.
   */
  private void checkForMissingRequiredParameters( Errors errors )
  {
    ArrayList<String> missingParameters = null;
    for( Iterator<Map.Entry<String, DataTypeParameter>> iterator = _parameterDefs.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry<String, DataTypeParameter> entry = iterator.next();
      String name = entry.getKey();
      DataTypeParameter parameterDef = entry.getValue();
      if( parameterDef.isRequired() && !_parameters.containsKey( name ) )
      {
        if( missingParameters == null )
        {
          missingParameters = new ArrayList<String>();
        }
        missingParameters.add( name );
      }
    }
    if( missingParameters != null )
    {
      errors.addError( "Required parameters missing: " + missingParameters );
    }
  }

  /**
   * Package-level accessors return the underlying handlers, defaults included, bypassing the
   * wrappers' null checks and instanceof tests.
   */
  IDataTypeConstraintsHandler getConstraintsInfo()
  {
    return _constrainedDataType._constraintsHandler;
  }

  IDataTypePersistenceHandler getPersistenceInfo()
  {
    return _persistentDataType._persistenceHandler;
  }

  IDataTypePresentationHandler getPresentationInfo()
  {
    return _presentableDataType._presentationHandler;
  }

  /**
   * Holds only the persistence handler; conversion methods pass null straight through, so the
   * handler only converts non-null values.
   */
  private static final class PersistentDataTypeImpl implements IPersistentDataType
  {
    private final IDataTypePersistenceHandler _persistenceHandler;

    PersistentDataTypeImpl( IDataTypePersistenceHandler persistenceHandler )
    {
      _persistenceHandler = persistenceHandler == null ? DefaultPersistenceHandler.INSTANCE : persistenceHandler;
    }

    @Override
    public Object applicationToBean( Bean ctx, IEntityPropertyInfo property, Object applicationValue )
    {
      return applicationValue == null ? null : _persistenceHandler.applicationToBean( ctx, property, applicationValue );
    }

    @Override
    public Object beanToApplication( Bean ctx, IEntityPropertyInfo property, Object beanValue )
    {
      return beanValue == null ? null : _persistenceHandler.beanToApplication( ctx, property, beanValue );
    }

    @Override
    public int getScale()
    {
      // The cast throws ClassCastException unless the handler is a decimal handler; isDecimalBased
      // reports which case applies.
      return ((IDecimalPersistenceHandler)_persistenceHandler).getScale();
    }

    @Override
    public GWJdbcType getJdbcType()
    {
      return _persistenceHandler.getJdbcType();
    }

    @Override
    public int getSize( Object beanValue )
    {
      return _persistenceHandler.getSize( beanValue );
    }

    /**
     * Expects a varchar handler and adjusts its declared length for storage. Encryption takes
     * precedence over linguistic handling.
     */
    @Override
    public int getLength()
    {
      int length = ((IVarcharPersistenceHandler)_persistenceHandler).getLength();
      if( isEncrypted() )
      {
        if( PLDependencies.getEncryptionManager().isEncryptionSupported() )
        {
          // encryption support may be turned on, ensure the encrypted column has space for the encrypted value
          IEncryption encryption = PLDependencies.getEncryptionManager().getCurrentEncryption();
          if( encryption != null )
          {
            // Taking the maximum means the column never shrinks below the plain length, even if
            // the encrypted length is smaller.
            length = Math.max( length, encryption.getEncryptedLength( length ) );
          }
        }
      }
      else if( isLinguistic() )
      {
        if( DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport().isUseGwCreatedDbObjectsForDenorm() )
        {
          // if linguistic denormalization is enabled, double the column length to accommodate both normal and linguistic denorm string in the column
          length = length * 2;
        }
      }
      return length;
    }

    private boolean isLinguistic()
    {
      return _persistenceHandler instanceof IVarcharPersistenceHandler && ((IVarcharPersistenceHandler)_persistenceHandler).isLinguistic();
    }

    @Override
    public int getPrecision()
    {
      return ((IDecimalPersistenceHandler)_persistenceHandler).getPrecision();
    }

    @Override
    public boolean isCharacterBased()
    {
      return _persistenceHandler instanceof IVarcharPersistenceHandler;
    }

    @Override
    public boolean isDecimalBased()
    {
      return _persistenceHandler instanceof IDecimalPersistenceHandler;
    }

    @Override
    public boolean isEncrypted()
    {
      return _persistenceHandler instanceof IEncryptablePersistenceHandler && ((IEncryptablePersistenceHandler)_persistenceHandler).isEncrypted();
    }

    @Override
    public boolean isSpatial()
    {
      return _persistenceHandler instanceof ISpatialPersistenceHandler;
    }

    @Override
    public boolean createSpatialIndex()
    {
      return _persistenceHandler instanceof ISpatialPersistenceHandler && ((ISpatialPersistenceHandler)_persistenceHandler).createSpatialIndex();
    }

    @Override
    public boolean isPrimaryKey()
    {
      return _persistenceHandler instanceof IPrimaryKeyPersistenceHandler;
    }

    /**
     * Converts application to bean to JDBC value with no bean or property context, then lets the
     * database support format the literal for this type's JDBC type; a null value stays null along
     * the way.
     */
    @Override
    public String toSqlLiteral( Object applicationValue )
    {
      Object jdbcValue = beanToJdbc( null, applicationToBean( null, null, applicationValue ) );
      return DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue( jdbcValue, getJdbcType() );
    }

    @Override
    public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
    {
      return beanValue == null ? null : _persistenceHandler.beanToJdbc( property, beanValue );
    }

    @Override
    public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
    {
      return jdbcValue == null ? null : _persistenceHandler.jdbcToBean( property, jdbcValue );
    }
  }

  /**
   * Inner class because the predicate methods use the enclosing toDisjunctionString and
   * asPersistentDataType.
   */
  private class ConstrainedDataTypeImpl implements IConstrainedDataType
  {
    private final IDataTypeConstraintsHandler _constraintsHandler;

    ConstrainedDataTypeImpl( IDataTypeConstraintsHandler constraintsHandler )
    {
      _constraintsHandler = constraintsHandler == null ? DefaultConstraintsHandler.INSTANCE : constraintsHandler;
    }

    @Override
    public Integer getLength( Object ctx, IPropertyInfo property )
    {
      // Optional constraints return null unless the handler implements the matching subinterface,
      // here string constraints.
      return _constraintsHandler instanceof IStringConstraintsHandler ? ((IStringConstraintsHandler)_constraintsHandler).getLength( ctx, property ) : null;
    }

    @Override
    public Integer getPrecision( Object ctx, IPropertyInfo property )
    {
      return _constraintsHandler instanceof IDecimalConstraintsHandler ? ((IDecimalConstraintsHandler)_constraintsHandler).getPrecision( ctx, property ) : null;
    }

    @Override
    public @Nullable Integer getScale( Object ctx, IPropertyInfo property )
    {
      return _constraintsHandler instanceof IDecimalConstraintsHandler ? ((IDecimalConstraintsHandler)_constraintsHandler).getScale( ctx, property ) : null;
    }

    /**
     * Example: with scale 2 and HALF_UP, 1.005 becomes 1.01. A null scale, as for non-decimal
     * handlers, returns the input unchanged.
     */
    @Override
    public BigDecimal round( Object ctx, IPropertyInfo property, BigDecimal decimal, RoundingMode roundingMode )
    {
      Integer scale = getScale( ctx, property );
      if( scale != null )
      {
        decimal = decimal.setScale( scale, roundingMode );
      }
      return decimal;
    }

    @Override
    public boolean isMoneyBased()
    {
      return _constraintsHandler instanceof IMoneyConstraintsHandler;
    }

    @Override
    public Currency getCurrency( Object ctx, IPropertyInfo property )
    {
      return _constraintsHandler instanceof IMoneyConstraintsHandler ? ((IMoneyConstraintsHandler)_constraintsHandler).getCurrency( ctx, property ) : null;
    }

    @Override
    public Range<? extends Number> getRange( Object ctx, IPropertyInfo property )
    {
      return _constraintsHandler instanceof INumberConstraintsHandler ? ((INumberConstraintsHandler)_constraintsHandler).getRange( ctx, property ) : null;
    }

    @Override
    public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
    {
      //application-specific validation should be only if the value is not null, null is validated separately.
      if( strValue != null )
      {
        _constraintsHandler.validateUserInput( ctx, property, strValue );
      }
    }

    @Override
    public void validateValue( Object ctx, IPropertyInfo property, Object value )
    {
      if( value != null )
      {
        _constraintsHandler.validateValue( ctx, property, value );
      }
    }

    /**
     * Handlers marked as delayed turn off validation at assignment time; all others validate on
     * set.
     */
    @Override
    public boolean isValidateOnSet()
    {
      return !(_constraintsHandler instanceof IDelayedConstraintsHandler);
    }

    @Override
    public String getConsistencyCheckerPredicates( String columnName )
    {
      // Handler predicates come first, followed by the database's validation predicates for this
      // type's JDBC type, combined into one OR expression.
      return toDisjunctionString(
        Iterables.concat(
          _constraintsHandler.getConsistencyCheckerPredicates( columnName ),
          DatabaseDependencies.getDatabase().getDBSupport().getDataValidationPredicates( asPersistentDataType().getJdbcType(), columnName ) ) );
    }

    @Override
    public String getLoaderIntegrityCheckPredicates( String columnName )
    {
      return
        toDisjunctionString(
          Iterables.concat( _constraintsHandler.getLoaderValidationPredicates( columnName ),
            DatabaseDependencies.getDatabase().getDBSupport().getDataValidationPredicates( asPersistentDataType().getJdbcType(), columnName ) ) );
    }
  }

  /**
   * String and date features return null unless the handler implements the matching subinterface;
   * display format, Gosu handler and presentation type always delegate.
   */
  private class PresentableDataTypeImpl implements IPresentableDataType
  {
    private final IDataTypePresentationHandler _presentationHandler;

    PresentableDataTypeImpl( IDataTypePresentationHandler presentationHandler )
    {
      _presentationHandler = presentationHandler == null ? DefaultPresentationHandler.INSTANCE : presentationHandler;
    }

    @Override
    public String getInputMask( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler instanceof IStringPresentationHandler ? ((IStringPresentationHandler)_presentationHandler).getInputMask( ctx, property ) : null;
    }

    @Override
    public String getRegexPattern( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler instanceof IStringPresentationHandler ? ((IStringPresentationHandler)_presentationHandler).getRegexPattern( ctx, property ) : null;
    }

    @Override
    public String getPlaceholderChar( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler instanceof IStringPresentationHandler ? ((IStringPresentationHandler)_presentationHandler).getPlaceholderChar( ctx, property ) : null;
    }

    @Override
    public String getDisplayFormat( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler.getDisplayFormat( ctx, property );
    }

    @Override
    public IPresentationHandler getGosuPresentationHandler( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler.getGosuPresentationHandler( ctx, property );
    }

    @Override
    public PresentationType getPresentationType( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler.getPresentationType( ctx, property );
    }

    @Override
    public DisplayCalendar getCalendar( Object ctx, IPropertyInfo property )
    {
      return _presentationHandler instanceof IDatePresentationHandler ? ((IDatePresentationHandler)_presentationHandler).getCalendar( ctx, property ) : null;
    }
  }

  /**
   * Compares only name and parameter map, not the definition or handlers, matching hashCode so
   * equal types hash alike.
   */
  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( !(o instanceof DataTypeImpl) )
    {
      return false;
    }

    DataTypeImpl dataType = (DataTypeImpl)o;

    if( !_name.equals( dataType._name ) )
    {
      return false;
    }
    if( !_parameters.equals( dataType._parameters ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _name.hashCode();
    result = 31 * result + _parameters.hashCode();
    return result;
  }

  /**
   * The list is created on the first error. getErrors returns a shared empty list when there were
   * no errors, or otherwise the live list itself.
   */
  private static class Errors implements IDataTypeDefValidationErrors
  {
    private ArrayList<String> _errors;

    @Override
    public void addError( String error )
    {
      if( _errors == null )
      {
        _errors = new ArrayList<>();
      }
      _errors.add( error );
    }

    List<String> getErrors()
    {
      return _errors == null ? Collections.<String>emptyList() : _errors;
    }
  }
}
