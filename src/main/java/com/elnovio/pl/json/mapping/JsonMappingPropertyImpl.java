/*
 * Represents one property of a mapper, holding each source string next to a GosuExpression
 * compiled from it: path always, and predicate, propertyKey and propertyValue only when given.
 * Callers evaluate or type-check these expressions against their own ISymbolTable. Key and value
 * expressions run inside a temporary scope that binds "value", whose type is computed lazily as
 * the element type of the path expression. The matching schema property is looked up once and
 * memoized together with any failure, so later calls reuse the result or the error. covariantPath
 * compares this property's path type with that of an older version.
 */
package com.elnovio.pl.json.mapping;

import com.google.common.base.Suppliers;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.system.expression.GosuExpression;

import gw.api.json.mapping.JsonMappingProperty;
import gw.api.util.TypeUtil;
import gw.internal.gosu.parser.Symbol;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.Pair;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

  public class JsonMappingPropertyImpl extends JsonBasePropertyImpl implements JsonMappingProperty
  {
    /**
     * Name under which key and value expressions see the current element during evaluation or type
     * checks.
     */
    public static final String VALUE_SYMBOL = "value";

    private final String _path;
    private final GosuExpression _pathExpression;
    private final String _predicate;
    private final GosuExpression _predicateExpression;
    private final Supplier<Pair<JsonSchemaPropertyImpl, Exception>> _schemaPropertySupplier;
    private final String _propertyKey;
    private final GosuExpression _propertyKeyExpression;
    private final String _propertyValue;
    private final GosuExpression _propertyValueExpression;
    private final boolean _additionalPropertiesProperty;
    private final Supplier<IType> _valueSymbolType;

    JsonMappingPropertyImpl( @NotNull String name,
                             @NotNull JsonParseObjectLocation location,
                             @Nullable String path,
                             @Nullable String mapper,
                             @Nullable String predicate,
                             @Nullable String propertyKey,
                             @Nullable String propertyValue,
                             boolean additionalPropertiesProperty )
    {
      super( location, name, mapper );

      _path = path;
      _pathExpression = new GosuExpression( _path );
      _predicate = predicate;
      _predicateExpression = _predicate == null? null : new GosuExpression( _predicate );
      // Guava memoize runs loadSchemaProperty at most once; because that method catches its
      // exceptions, a failure is cached too. The ::get adapts Guava's Supplier to
      // java.util.function.Supplier.
      _schemaPropertySupplier = Suppliers.memoize( this::loadSchemaProperty )::get;
      _propertyKey = propertyKey;
      _propertyKeyExpression = _propertyKey == null? null : new GosuExpression( _propertyKey );
      _propertyValue = propertyValue;
      _propertyValueExpression = _propertyValue == null? null : new GosuExpression( _propertyValue );
      _additionalPropertiesProperty = additionalPropertiesProperty;
      // The value symbol type is only set up for additionalProperties properties
      _valueSymbolType = _additionalPropertiesProperty? Suppliers.memoize( this::computeValueSymbolType ) : null;
    }

    @Nullable
    @Override
    public String getPath()
    {
      return _path;
    }

    @Nullable
    @Override
    public IType getPathExpressionIType( @NotNull ISymbolTable symbolTable )
    {
      return _pathExpression.getType( symbolTable );
    }

    @Nullable
    @Override
    public String getPredicate()
    {
      return _predicate;
    }

    @NotNull
    @Override
    public IType getPredicateExpressionIType( @NotNull ISymbolTable symbolTable )
    {
      return _predicateExpression.getType( symbolTable );
    }

    @Nullable
    @Override
    public String getPropertyKey()
    {
      return _propertyKey;
    }

    @NotNull
    @Override
    public IType getPropertyKeyExpressionIType( @NotNull ISymbolTable symbolTable )
    {
      // Type checking needs only the symbol's type, so the bound value is null.
      return wrapWithValueSymbol(symbolTable, null, _propertyKeyExpression::getType);
    }

    @Nullable
    @Override
    public String evaluatePropertyKey( @NotNull ISymbolTable symbolTable, @NotNull Object value )
    {
      // Without a key expression there is no computed key, and null is returned.
      if ( _propertyKeyExpression == null )
      {
        return null;
      }
      // The cast requires the key expression to produce a String.
      return (String) wrapWithValueSymbol(symbolTable, value, _propertyKeyExpression::execute);
    }

    @Nullable
    @Override
    public String getPropertyValue()
    {
      return _propertyValue;
    }

    @NotNull
    @Override
    public IType getPropertyValueExpressionIType( @NotNull ISymbolTable symbolTable )
    {
      return wrapWithValueSymbol(symbolTable, null, _propertyValueExpression::getType);
    }

    @Nullable
    @Override
    public Object evaluatePropertyValue( @NotNull ISymbolTable symbolTable, @NotNull Object value )
    {
      // Without a value expression the element passes through unchanged.
      if ( _propertyValueExpression == null )
      {
        return value;
      }
      return wrapWithValueSymbol(symbolTable, value, _propertyValueExpression::execute);
    }

    private <T> T wrapWithValueSymbol( @NotNull ISymbolTable symbolTable, @Nullable Object value,
                                       @NotNull Function<ISymbolTable, T> function )
    {
      // The pushed scope is popped in finally, so the caller's symbol table is back to its prior
      // depth even if the expression throws.
      IScope scope = symbolTable.pushScope();
      try
      {
        // The symbol type comes from the memoized computeValueSymbolType, so the path type is
        // worked out once per property.
        scope.put( VALUE_SYMBOL, new Symbol( VALUE_SYMBOL, _valueSymbolType.get(), value ) );
        return function.apply( symbolTable );
      }
      finally
      {
        symbolTable.popScope();
      }
    }

    public boolean isAdditionalPropertiesProperty()
    {
      return _additionalPropertiesProperty;
    }

    @NotNull
    @Override
    public JsonMapperImpl getContainerType()
    {
      return (JsonMapperImpl)super.getContainerType();
    }

    @Nullable
    public JsonMapperImpl getReferencedMapper()
    {
      return (JsonMapperImpl)super.getReferencedType();
    }

    @NotNull
    public JsonMapperImpl getRequiredReferencedMapper()
    {
      return (JsonMapperImpl)super.getRequiredReferencedType();
    }

    @Override
    protected String getContainerName()
    {
      // The parser reads additionalProperties outside the "properties" object, so such properties
      // report that section as their container.
      if ( isAdditionalPropertiesProperty() )
      {
        return "additionalProperties";
      }
      else
      {
        return "properties";
      }
    }

    @NotNull
    @Override
    public JsonSchemaPropertyImpl getSchemaProperty()
    {
      // Returns the cached property, or rethrows the cached failure on every call: runtime
      // exceptions as they are, checked ones wrapped in RuntimeException.
      Pair<JsonSchemaPropertyImpl, Exception> suppliedSchemaProperty = _schemaPropertySupplier.get();
      JsonSchemaPropertyImpl schemaProperty = suppliedSchemaProperty.getFirst();
      if (schemaProperty != null) {
        return schemaProperty;
      }

      Exception e = suppliedSchemaProperty.getSecond();
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }

    @NotNull
    public String getSchemaPropertyFullyQualifiedName()
    {
      // Joins the target schema name, the mapper's schema definition name and this property's name
      // with slashes; for schema "S", definition "D" and property "p" the result is "S/D/p".
      JsonMappingImpl mapping = getContainerType().getContainer();
      return mapping.getTargetSchemaName() +
        "/" +
        getContainerType().getSchemaDefinitionName() +
        "/" +
        getName();
    }

    @Nullable
    @Override
    public Object evaluatePath( @NotNull ISymbolTable symbolTable )
    {
      return _pathExpression.execute( symbolTable );
    }

    @Override
    public boolean evaluatePredicate( @NotNull ISymbolTable symbolTable )
    {
      // No predicate means the property always applies.
      if ( _predicate == null )
      {
        return true;
      }
      else
      {
        // The cast unboxes the result, so the predicate must evaluate to a Boolean.
        return (boolean)_predicateExpression.execute( symbolTable );
      }
    }

    @NotNull
    private Pair<JsonSchemaPropertyImpl, Exception> loadSchemaProperty()
    {
      try {
        JsonSchemaDefinitionImpl schemaDefinition = getContainerType().getSchemaDefinition();

        JsonSchemaPropertyImpl schemaProperty;
        // additionalProperties maps to the definition's default property, while named properties
        // fall back to that default through getPropertyOrDefault.
        if ( isAdditionalPropertiesProperty() ) {
          schemaProperty = schemaDefinition.getDefaultProperty();
        } else {
          schemaProperty = schemaDefinition.getPropertyOrDefault(getName());
        }

        // Null here means neither a named nor a default property exists; the validation exception
        // thrown is caught below and stored like any other failure.
        if ( schemaProperty == null ) {
          throw new JsonValidationException(
            schemaDefinition.getLocation(),
            "Java.Json.Schema.Comparison.MissingProperty", schemaDefinition.getName(), getName());
        }
        return new Pair<>(schemaProperty, null);
      } catch(Exception e) {
        return new Pair<>(null, e);
      }
    }

    @Nullable
    public Pair<String, String> covariantPath( @NotNull JsonMappingPropertyImpl olderProperty )
    {
      // For it to be covariant the path expressions need to evaluate to objects which are nominally or structurally assignable
      IType thisPathType = getPathExpressionTypeExceptionSafe();
      IType otherPathType = olderProperty.getPathExpressionTypeExceptionSafe();
      IType errorType = TypeSystem.getErrorType();

      // With two real types, the older path type is passed first and this one second; null means
      // compatible, otherwise the pair holds this type's name and then the older one's.
      if ( (!thisPathType.equals(errorType)) && (!otherPathType.equals(errorType)) )
      {
        // Neither type is an error
        return TypeUtil.isNominallyOrStructurallyAssignable(otherPathType, thisPathType) ? null : new Pair<>( thisPathType.getName(), otherPathType.getName() );
      }
      else
      {
        // At least one type is an error
        return Objects.equals( getPath(), olderProperty.getPath() ) ? null : new Pair<>( thisPathType.getName(), otherPathType.getName() );
      }
    }

    private IType getPathExpressionTypeExceptionSafe()
    {
      try
      {
        // Typed against a symbol table created by the containing mapper.
        return _pathExpression.getType( getContainerType().createSymbolTable( null ) );
      }
      catch( Exception e )
      {
        return TypeSystem.getErrorType();
      }
    }

    private IType computeValueSymbolType()
    {
      if (_pathExpression == null)
      {
        return TypeSystem.getErrorType();
      }

      try
      {
        // The path is typed against the parent mapper's symbol table; a failure there yields the
        // error type below.
        IType pathExpressionType = _pathExpression.getType(((JsonMapperImpl)getParent() ).createSymbolTable( null ) );
        IType componentType = getComponentType( pathExpressionType );
        // A path type that is neither an array nor a parameterized Iterable binds "value" as
        // Object.
        return componentType == null ? JavaTypes.OBJECT() : componentType;
      }
      catch ( Exception e )
      {
        return TypeSystem.getErrorType();
      }
    }

    @Nullable
    private IType getComponentType( @NotNull IType expressionType )
    {
      // A String[] path gives String, and a parameterized Iterable such as List<String> gives its
      // first type parameter, String; anything else gives null.
      if ( expressionType.isArray() )
      {
        return expressionType.getComponentType();
      }
      else if ( TypeUtil.isNominallyOrStructurallyAssignable( JavaTypes.ITERABLE(), expressionType ) && expressionType.isParameterizedType() )
      {
        return expressionType.getTypeParameters()[0];
      }
      else
      {
        return null;
      }
    }
  }
