/*
 * Builds a runtime data type from a parsed definition node plus string parameters, and exposes it
 * through persistence, constraint and presentation views. The constructor first records which
 * parameters the definition declares, then instantiates the definition type reflectively and sets
 * each supplied parameter on it as a property. The parameter strings are parsed by
 * `parseParameter`. The definition's value, persistence, constraints and presentation handlers are
 * then wrapped in inner view objects, and a shared default instance stands in for any handler the
 * definition leaves null. `validate` checks the supplied parameters against the declared ones
 * before delegating to the definition's own validation.
 */
package com.elnovio.pl.metadata.datatype2;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.Range;
import gw.datatype.DisplayCalendar;
import gw.datatype.IConstrainedDataType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.datatype.IPresentableDataType;
import gw.datatype.JdbcType;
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
import gw.plugin.util.IEncryption;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation of data type info, using the new data type API.
 */
class DataTypeImpl implements IDataType {

  /**
   * Name as given by the caller; `toString` combines it with the parameters.
   */
  private final String _name;
  private final IType _valueType;
  /**
   * Immutable copy of the caller's parameters, keyed by parameter name with raw, unparsed string
   * values.
   */
  private final Map<String, String> _parameters;
  private final PersistentDataTypeImpl _persistentDataType;
  private final ConstrainedDataTypeImpl _constrainedDataType;
  private final PresentableDataTypeImpl _presentableDataType;
  /**
   * Never null after construction, because `DefaultValueHandler.INSTANCE` replaces a missing
   * handler.
   */
  private final IDataTypeValueHandler _valueHandler;
  /**
   * Definition instance with every supplied, declared parameter already written into its
   * properties.
   */
  private final IDataTypeDef _def;
  /**
   * Declared parameters keyed by name; used both to populate `_def` and to find unknown or missing
   * parameters.
   */
  private final Map<String, DataTypeParameter> _parameterDefs;

  /**
   * Constructs a data type with the given name, parsed definition info, and parameters.
   *
   * @param name The name of the data type.
   * @param defNode A parsed representation of the <em>type</em> attribute of a data type definition.
   * @param parameters A map of parameter names to their string values.
   */
  public DataTypeImpl(String name, DataTypeDefNode defNode, Map<? extends String, ? extends String> parameters) {
    _name = name;
    // `ImmutableMap.copyOf` rejects null keys or values, so a parameter map containing nulls fails
    // here with an exception.
    _parameters = ImmutableMap.copyOf(parameters);
    _valueType = defNode.getValueType();
    // Must run before `constructDataTypeDef`, which iterates `_parameterDefs`; with the calls
    // swapped, that field would still be null.
    _parameterDefs = constructParameterDefs(defNode);
    _def = constructDataTypeDef(defNode);

    // Handlers are read only after the definition's properties have been set, so their values may
    // depend on the parameters.
    IDataTypeValueHandler valueHandler = _def.getValueHandler();
    _valueHandler = (valueHandler == null) ? DefaultValueHandler.INSTANCE : valueHandler;
    _constrainedDataType = new ConstrainedDataTypeImpl(_def.getConstraintsHandler());
    _persistentDataType = new PersistentDataTypeImpl(_def.getPersistenceHandler());
    _presentableDataType = new PresentableDataTypeImpl(_def.getPresentationHandler());
  }

  /**
   * Declared parameter names are unique keys; if two declarations share a name, the later one
   * overwrites the earlier in this map.
   */
  private Map<String, DataTypeParameter> constructParameterDefs(
      DataTypeDefNode defNode) {
    HashMap<String, DataTypeParameter> parameterDefs = new HashMap<String, DataTypeParameter>();
    for (ParameterDefNode parameterDefNode : defNode.getParameterDefs()) {
      parameterDefs.put(parameterDefNode.getName(), new DataTypeParameter(parameterDefNode));
    }
    return parameterDefs;
  }

  /**
   * Requires a no-argument constructor on the definition type. Only declared parameters that were
   * actually supplied are set, so unsupplied ones keep whatever value the new instance starts
   * with. Supplied but undeclared parameters are ignored here and reported by `validate`.
   */
  private IDataTypeDef constructDataTypeDef(DataTypeDefNode defNode) {
    IType defType = defNode.getType();
    IConstructorInfo constructor = defType.getTypeInfo().getConstructor();
    IDataTypeDef def = (IDataTypeDef) constructor.getConstructor().newInstance();

    for (Map.Entry<String, DataTypeParameter> entry : _parameterDefs.entrySet()) {
      String name = entry.getKey();
      DataTypeParameter parameterDef = entry.getValue();
      String strValue = _parameters.get(name);
      // A declared parameter without a supplied value is skipped; a missing required parameter is
      // caught later by `checkForMissingRequiredParameters`, not here.
      if (strValue != null) {
        Object value = parseParameter(parameterDef.getType(), strValue);
        IPropertyInfo property = defType.getTypeInfo().getProperty(name);
        // The declared parameter name must match a writable property on the definition type, or
        // construction fails with `IllegalArgumentException`.
        if (property == null) {
          throw new IllegalArgumentException(
              "No property named \"" + name + "\" found on type " + defType);
        }
        if (!property.isWritable()) {
          throw new IllegalArgumentException(
              "Property \"" + name + "\" on type " + defType + " is not writable");
        }
        property.getAccessor().setValue(def, value);
      }
    }

    return def;
  }

  /**
   * Tries three conversions in order: use the string itself, a static `valueOf(String)`, then a
   * `String` constructor. For example, a parameter typed `Integer` with value "10" goes through
   * `Integer.valueOf("10")` and yields 10. A parameter typed `String` skips conversion entirely.
   */
  private Object parseParameter(IType parameterType, String strValue) {
    Object value;
    // True when a `String` can be stored directly, for example when the parameter type is `String`
    // or a supertype of it.
    if (parameterType.isAssignableFrom(IJavaType.STRING)) {
      value = strValue;
    } else {
      IMethodInfo valueOfMethod =
          parameterType.getTypeInfo().getMethod("valueOf", IJavaType.STRING);
      // A non-static `valueOf` is passed over, because it is invoked with a null receiver.
      if (valueOfMethod != null && valueOfMethod.isStatic()) {
        value = valueOfMethod.getCallHandler().handleCall(null, strValue);
      } else {
        IConstructorInfo ctor =
            parameterType.getTypeInfo().getConstructor(IJavaType.STRING);
        if (ctor != null) {
          value = ctor.getConstructor().newInstance(strValue);
        } else {
          throw new IllegalStateException(
              "Parameter type " + parameterType + " has neither a static valueOf(String) "
                  + "method nor a String constructor. Cannot parse value \"" + strValue + "\"");
        }
      }
    }
    return value;
  }

  @Override
  public IPersistentDataType asPersistentDataType() {
    return _persistentDataType;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public Map<String, String> getParameters() {
    return _parameters;
  }

  @Override
  public IType getValueType() {
    return _valueType;
  }

  @Override
  public Object parseValue(IPropertyInfo property, String strValue) {
    // A null string is mapped to null without consulting the value handler, so handlers only ever
    // see non-null input.
    return (strValue == null) ? null : _valueHandler.parseValue(property, strValue);
  }

  @Override
  public String toString() {
    // Produces just the name when there are no parameters, otherwise the name followed by the
    // map's own `toString`, for example "varchar {size=60}".
    String s;
    if (_parameters.isEmpty()) {
      s = _name;
    } else {
      s = _name + " " + _parameters;
    }
    return s;
  }

  /**
   * Wraps each predicate in parentheses and joins them with OR: ["x > 0", "x < 9"] becomes "(x >
   * 0) OR (x < 9)". No predicates yield an empty string.
   */
  private String toDisjunctionString(Iterable<? extends CharSequence> predicates) {
    StringBuilder buf = new StringBuilder();
    for (CharSequence predicate : predicates) {
      if (buf.length() > 0) {
        buf.append(" OR ");
      }
      buf.append("(").append(predicate).append(")");
    }
    String disjoinedPredicates = buf.toString();
    return disjoinedPredicates;
  }

  @Override
  public IConstrainedDataType asConstrainedDataType() {
    return _constrainedDataType;
  }

  @Override
  public IPresentableDataType asPresentableDataType() {
    return _presentableDataType;
  }

  /**
   * Parameter errors short-circuit the definition's own validation, since a definition built from
   * bad parameters may not be meaningful to check. Returns an empty list when everything passes.
   */
  @Override
  public Collection<String> validate(IPropertyInfo property) {
    Errors errors = new Errors();
    validateParameters(errors);
    if (errors.getErrors().isEmpty()) {
      _def.validate(property, errors);
    }
    return errors.getErrors();
  }

  private void validateParameters(Errors errors) {
    checkForMissingRequiredParameters(errors);
    checkForUnknownParameters(errors);
  }

  /**
   * Lists, in one message, every supplied name that is not declared. The order follows the map's
   * iteration and is not sorted.
   */
  private void checkForUnknownParameters(Errors errors) {
    ArrayList<String> unknownParameters = null;
    for (String name : _parameters.keySet()) {
      if (!_parameterDefs.containsKey(name)) {
        if (unknownParameters == null) {
          unknownParameters = new ArrayList<String>();
        }
        unknownParameters.add(name);
      }
    }

    if (unknownParameters != null) {
      errors.addError("Unknown parameters specified: " +
          unknownParameters + ". Valid parameters: " + _parameterDefs.keySet());
    }
  }

  /**
   * Reports a required parameter as missing only when its name is absent from the map. Any
   * supplied string, including an empty one, counts as present.
   */
  private void checkForMissingRequiredParameters(Errors errors) {
    ArrayList<String> missingParameters = null;
    for (Map.Entry<String, DataTypeParameter> entry : _parameterDefs.entrySet()) {
      String name = entry.getKey();
      DataTypeParameter parameterDef = entry.getValue();
      if (parameterDef.isRequired() && !_parameters.containsKey(name)) {
        if (missingParameters == null) {
          missingParameters = new ArrayList<String>();
        }
        missingParameters.add(name);
      }
    }

    if (missingParameters != null) {
      errors.addError("Required parameters missing: " + missingParameters);
    }
  }

  /**
   * Package-private accessors that reach into the inner views to expose the effective handler,
   * which may be the default instance.
   */
  IDataTypeConstraintsHandler getConstraintsInfo() {
    return _constrainedDataType._constraintsHandler;
  }

  IDataTypePersistenceHandler getPersistenceInfo() {
    return _persistentDataType._persistenceHandler;
  }

  IDataTypePresentationHandler getPresentationInfo() {
    return _presentableDataType._presentationHandler;
  }

  /**
   * Null application, bean and JDBC values pass straight through as null in every conversion.
   * Handlers are only called with non-null values.
   */
  private class PersistentDataTypeImpl implements gw.datatype.IPersistentDataType {

    private final IDataTypePersistenceHandler _persistenceHandler;

    PersistentDataTypeImpl(IDataTypePersistenceHandler persistenceHandler) {
      _persistenceHandler = (persistenceHandler == null) ? DefaultPersistenceHandler.INSTANCE
          : persistenceHandler;
    }

    @Override
    public Object applicationToBean(Bean ctx, IEntityPropertyInfo property, Object applicationValue) {
      return (applicationValue == null) ? null :
          _persistenceHandler.applicationToBean(ctx, property, applicationValue);
    }

    @Override
    public Object beanToApplication(Bean ctx, IEntityPropertyInfo property, Object beanValue) {
      return (beanValue == null) ? null : _persistenceHandler.beanToApplication(ctx, property, beanValue);
    }

    /**
     * Precondition: the handler implements `IDecimalPersistenceHandler`, checked via
     * `isDecimalBased`; otherwise the cast throws `ClassCastException`.
     */
    @Override
    public int getScale() {
      return ((IDecimalPersistenceHandler) _persistenceHandler).getScale();
    }

    @Override
    public JdbcType getJdbcType() {
      return _persistenceHandler.getJdbcType();
    }

    @Override
    public int getSize(Object beanValue) {
      return _persistenceHandler.getSize(beanValue);
    }

    /**
     * Precondition: `hasLength` is true, or the cast throws. The declared length is widened for
     * storage needs. Encryption takes precedence: it yields the larger of the plain and encrypted
     * lengths when an encryption is available. Otherwise a linguistic column is doubled, so 60
     * becomes 120.
     */
    @Override
    public int getLength() {
      int length = ((IVarcharPersistenceHandler) _persistenceHandler).getLength();
      if (isEncrypted()) {
        // If encryption is not supported, or no current encryption exists, the declared length is
        // returned unchanged, even for an encrypted column.
        if (PLDependencies.getEncryptionManager().isEncryptionSupported()) {
          IEncryption encryption = PLDependencies.getEncryptionManager().getCurrentEncryption();
          if (encryption != null) {
            length = Math.max(length, encryption.getEncryptedLength(length));
          }
        }
      } else if (isLinguistic()) {
        length *= 2;
      }

      return length;
    }

    private boolean isLinguistic() {
      return _persistenceHandler instanceof IVarcharPersistenceHandler
          && ((IVarcharPersistenceHandler)_persistenceHandler).isLinguistic();
    }

    /**
     * Same precondition as `getScale`: a decimal handler is required or the cast fails.
     */
    @Override
    public int getPrecision() {
      return ((IDecimalPersistenceHandler) _persistenceHandler).getPrecision();
    }

    @Override
    public boolean hasLength() {
      return _persistenceHandler instanceof IVarcharPersistenceHandler;
    }

    @Override
    public boolean isDecimalBased() {
      return _persistenceHandler instanceof IDecimalPersistenceHandler;
    }

    @Override
    public boolean isEncrypted() {
      return _persistenceHandler instanceof IVarcharPersistenceHandler
          && ((IVarcharPersistenceHandler) _persistenceHandler).isEncrypted();
    }

    @Override
    public boolean isPrimaryKey() {
      return _persistenceHandler instanceof IPrimaryKeyPersistenceHandler;
    }

    @Override
    public String toSqlLiteral(Object applicationValue) {
      // Chains application-to-bean and bean-to-JDBC conversions with no bean context or property.
      // The database support then renders the value as a SQL literal for this type's JDBC type.
      Object jdbcValue = beanToJdbc(null, applicationToBean(null, null, applicationValue));
      return DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(jdbcValue, getJdbcType());
    }

    @Override
    public Object beanToJdbc(IEntityPropertyInfo property, Object beanValue) {
      return (beanValue == null) ? null : _persistenceHandler.beanToJdbc(property, beanValue);
    }

    @Override
    public Object jdbcToBean(IEntityPropertyInfo property, Object jdbcValue) {
      return (jdbcValue == null) ? null : _persistenceHandler.jdbcToBean(property, jdbcValue);
    }
  }

  /**
   * Non-static inner class, so its predicate methods can use the enclosing `toDisjunctionString`
   * and `asPersistentDataType`. Each optional capability returns null when the handler does not
   * implement the matching interface.
   */
  private class ConstrainedDataTypeImpl implements IConstrainedDataType {

    private final IDataTypeConstraintsHandler _constraintsHandler;

    ConstrainedDataTypeImpl(IDataTypeConstraintsHandler constraintsHandler) {
      _constraintsHandler = (constraintsHandler == null) ? DefaultConstraintsHandler.INSTANCE : constraintsHandler;
    }

    @Override
    public Integer getLength(Object ctx, IPropertyInfo property) {
      return (_constraintsHandler instanceof IStringConstraintsHandler)
          ? ((IStringConstraintsHandler) _constraintsHandler).getLength(ctx, property)
          : null;
    }

    @Override
    public Integer getPrecision(Object ctx, IPropertyInfo property) {
      return (_constraintsHandler instanceof IDecimalConstraintsHandler)
          ? ((IDecimalConstraintsHandler) _constraintsHandler).getPrecision(ctx, property)
          : null;
    }

    @Override
    public Integer getScale(Object ctx, IPropertyInfo property) {
      return (_constraintsHandler instanceof IDecimalConstraintsHandler)
          ? ((IDecimalConstraintsHandler) _constraintsHandler).getScale(ctx, property)
          : null;
    }

    /**
     * Rounds only when the handler supplies a scale. With scale 2 and `HALF_UP`, 1.235 becomes
     * 1.24. Without a scale the input is returned unchanged.
     */
    @Override
    public BigDecimal round(Object ctx, IPropertyInfo property, BigDecimal decimal, RoundingMode roundingMode) {
      Integer scale = getScale(ctx, property);
      if (scale != null) {
        decimal = decimal.setScale(scale, roundingMode);
      }
      return decimal;
    }

    @Override
    public boolean isMoneyBased() {
      return _constraintsHandler instanceof IMoneyConstraintsHandler;
    }

    @Override
    public Currency getCurrency(Object ctx, IPropertyInfo property) {
      return (_constraintsHandler instanceof IMoneyConstraintsHandler)
          ? ((IMoneyConstraintsHandler) _constraintsHandler).getCurrency(ctx, property)
          : null;
    }

    @Override
    public Range<? extends Number> getRange(Object ctx, IPropertyInfo property) {
      return (_constraintsHandler instanceof INumberConstraintsHandler)
          ? ((INumberConstraintsHandler) _constraintsHandler).getRange(ctx, property)
          : null;
    }

    @Override
    public void validateUserInput(Object ctx, IPropertyInfo property, String strValue) {
      // Null input skips validation entirely, so a constraints handler never receives a null
      // string or value.
      if (strValue != null) {
        _constraintsHandler.validateUserInput(ctx, property, strValue);
      }
    }

    @Override
    public void validateValue(Object ctx, IPropertyInfo property, Object value) {
      if (value != null) {
        _constraintsHandler.validateValue(ctx, property, value);
      }
    }

    @Override
    public boolean isValidateOnSet() {
      // Delayed constraints handlers are not validated on set
      return !(_constraintsHandler instanceof IDelayedConstraintsHandler);
    }

    /**
     * Predicates from the constraints handler come first, followed by the database's generic
     * validation predicates for this column's JDBC type. All of them are combined into one OR
     * expression.
     */
    @Override
    public String getConsistencyCheckerPredicates(String columnName) {
      return toDisjunctionString(
          Iterables.concat(
              _constraintsHandler.getConsistencyCheckerPredicates(columnName),
              DatabaseDependencies
                  .getDatabase()
                  .getDBSupport()
                  .getDataValidationPredicates(asPersistentDataType().getJdbcType(), columnName)));
    }

    /**
     * Same construction as the consistency-checker predicates, but starts from the handler's
     * loader validation predicates.
     */
    @Override
    public String getLoaderIntegrityCheckPredicates(String columnName) {
      return toDisjunctionString(
          Iterables.concat(
              _constraintsHandler.getLoaderValidationPredicates(columnName),
              DatabaseDependencies
                  .getDatabase()
                  .getDBSupport()
                  .getDataValidationPredicates(asPersistentDataType().getJdbcType(), columnName)));
    }
  }

  /**
   * Input mask, placeholder and calendar apply only to string or date presentation handlers and
   * are otherwise null. The display format is always delegated to the handler.
   */
  private class PresentableDataTypeImpl implements IPresentableDataType {

    private final IDataTypePresentationHandler _presentationHandler;

    PresentableDataTypeImpl(IDataTypePresentationHandler presentationHandler) {
      _presentationHandler = (presentationHandler == null) ? DefaultPresentationHandler.INSTANCE
          : presentationHandler;
    }

    @Override
    public String getInputMask(Object ctx, IPropertyInfo property) {
      return (_presentationHandler instanceof IStringPresentationHandler)
          ? ((IStringPresentationHandler) _presentationHandler).getInputMask(ctx, property)
          : null;
    }

    @Override
    public String getPlaceholderChar(Object ctx, IPropertyInfo property) {
      return (_presentationHandler instanceof IStringPresentationHandler)
          ? ((IStringPresentationHandler) _presentationHandler).getPlaceholderChar(ctx, property)
          : null;
    }

    @Override
    public String getDisplayFormat(Object ctx, IPropertyInfo property) {
      return _presentationHandler.getDisplayFormat(ctx, property);
    }

    @Override
    public DisplayCalendar getCalendar(Object ctx, IPropertyInfo property) {
      return (_presentationHandler instanceof IDatePresentationHandler)
          ? ((IDatePresentationHandler) _presentationHandler).getCalendar(ctx, property)
          : null;
    }
  }

  /**
   * Collects validation messages in insertion order. The list is created only on the first error,
   * so the error-free case allocates nothing.
   */
  private static class Errors implements IDataTypeDefValidationErrors {
    private ArrayList<String> _errors;

    @Override
    public void addError(String error) {
      if (_errors == null) {
        _errors = new ArrayList<String>();
      }
      _errors.add(error);
    }

    List<String> getErrors() {
      // Returns the live internal list once errors exist, so `validate` hands that same list to
      // its caller.
      return _errors == null ? Collections.<String>emptyList() : _errors;
    }
  }
}
