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
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.Pair;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One property of a mapper. Its path and predicate are parsed into Gosu expressions at
 * construction. Its matching schema property is looked up only on first use, and that result is
 * kept.
 */
public class JsonMappingPropertyImpl extends JsonBasePropertyImpl implements JsonMappingProperty
{
  //===============================================================================================================================================================================
  // Fields.
  //===============================================================================================================================================================================

  /** The string representation of the path to the schema-data referenced by this property. */
  private final String _path;

  /** The parsed path expression for this property. */
  private final GosuExpression _pathExpression;

  /** The string representation of the property's predicate Gosu predicate expression. */
  private final String _predicate;

  /** The resulting Gosu predicate expression used to determine whether this target data property should exist - will be null when the predicate String is null (meaning that the default is to be included). */
  private final GosuExpression _predicateExpression;

  /** The schema property reference for this mapping property, which is lazy-loaded via the parent mapping's target schema. */
  private final Supplier<Pair<JsonSchemaPropertyImpl, Exception>> _schemaPropertySupplier;

  //===============================================================================================================================================================================
  // Constructors.
  //===============================================================================================================================================================================

  /**
   * Sole constructor.
   *
   * @param name The property name.
   * @param location The definition's location within the document file.
   * @param path The string representation of the path to schema-data referenced by this property.
   * @param mapper The name of an internal mapper belonging to the same mapping, which may be null.
   * @param predicate A string representation of the Gosu expression that can be evaluated on the source document's data (node), in order to determine whether this target data should be included
   *   or excluded.
   */
  JsonMappingPropertyImpl(@NotNull String name, @NotNull JsonParseObjectLocation location, @Nullable String path, @Nullable String mapper, @Nullable String predicate)
  {
    super(location, name, mapper);
    _path = path;
    // Built even when the path is null.
    _pathExpression = new GosuExpression(_path);

    _predicate = predicate;
    // A null predicate leaves no expression, which evaluatePredicate treats as always include.
    _predicateExpression = _predicate == null ? null : new GosuExpression(_predicate);

    // Memoized, so the lookup through the container mapper and target schema runs at most once.
    // Failures are cached too, so later calls rethrow the same exception instead of retrying.
    _schemaPropertySupplier = Suppliers.memoize(this::loadSchemaProperty)::get; // Create a lazy loader for the schema property.
  }

  //===============================================================================================================================================================================
  // Methods.
  //===============================================================================================================================================================================

  /**
   * @return The string representation of the path to the schema-data referenced by this property.
   */
  @Override
  @Nullable
  public String getPath() { return _path; }

  /**
   * @param symbolTable The Gosu symbol table to be used for JsonMapper evaluation.
   * @return The path expression's Gosu IType, which may conform to a Java mapped-type.
   */
  @Override
  @Nullable
  public IType getPathExpressionIType(@NotNull ISymbolTable symbolTable)
  {
    return _pathExpression.getType(symbolTable);
  }

  /**
   * @see gw.api.json.mapping.JsonMappingProperty#getPredicate()
   */
  @Override
  @Nullable
  public String getPredicate() { return _predicate; }

  /**
   * @param symbolTable The Gosu symbol table to be used for JsonMapper evaluation.
   * @return The predicate expression's Gosu IType, which conforms to a Java mapped-type.
   */
  @Override
  @NotNull
  public IType getPredicateExpressionIType(@NotNull ISymbolTable symbolTable)
  {
    return _predicateExpression.getType(symbolTable);
  }

  /**
   * Overrides the getContainerType() method of JsonBasePropertyImpl, largely to get covariant return values.  This also ensures that the containing mapper is not null.
   *
   * @return The container mapper, as a JsonMapperImpl that is guaranteed to be non-null.
   */
  @Override
  @NotNull
  public JsonMapperImpl getContainerType()
  {
    return (JsonMapperImpl)super.getContainerType();
  }

  /**
   * Wraps the getReferencedType() method of JsonBasePropertyImpl, simply to return the correct type.
   *
   * @return The referenced mapper instance, which may be null.
   */
  @Nullable
  public JsonMapperImpl getReferencedMapper()
  {
    return (JsonMapperImpl)super.getReferencedType();
  }

  /**
   * Wraps the getRequiredReferencedType() method of JsonBasePropertyImpl, simply to return the correct type and not be nullable.
   *
   * @return The referenced mapper instance, which guaranteed to be non-null.
   */
  @NotNull
  public JsonMapperImpl getRequiredReferencedMapper()
  {
    return (JsonMapperImpl)super.getRequiredReferencedType();
  }

  /**
   * Returns the corresponding JsonSchemaPropertyImpl for this mapping property definition.
   *
   * @return The schema property definition found within the containing mapping's target schema.
   * @throws RuntimeException If the schema property could not be loaded; runtime exceptions from loading are rethrown as they are, others are wrapped.
   */
  @Override
  @NotNull
  public JsonSchemaPropertyImpl getSchemaProperty()
  {
    // A pair with no schema property always carries the exception captured by loadSchemaProperty.
    Pair<JsonSchemaPropertyImpl, Exception> suppliedSchemaProperty = _schemaPropertySupplier.get();
    JsonSchemaPropertyImpl schemaProperty = suppliedSchemaProperty.getFirst();
    if (schemaProperty != null)
    {
      return schemaProperty;
    }

    Exception e = suppliedSchemaProperty.getSecond();
    // Runtime exceptions keep their own type; checked ones are wrapped below.
    if (e instanceof RuntimeException)
    {
      throw (RuntimeException)e;
    }
    throw new RuntimeException(e);
  }

  /**
   * A convenience method that returns a string representing the fully qualified name of the schema property associated with this mapping property.
   *
   * @return The fully qualified name string consisting of '<target-schema-name>/<schema-definition-name>/<property-name>'.
   */
  @NotNull
  public String getSchemaPropertyFullyQualifiedName()
  {
    JsonMappingImpl mapping = getContainerType().getContainer();
    // For example "Policy/Address/city": the target schema name, the mapper's schema definition
    // name, and this property's name.
    return mapping.getTargetSchemaName() + '/' + getContainerType().getSchemaDefinitionName() + '/' + getName();
  }

  /**
   * @param symbolTable The symbol-table.
   * @return The result of evaluating the property's path expression for the given symbol table.
   */
  @Override
  @Nullable
  public Object evaluatePath(@NotNull ISymbolTable symbolTable)
  {
    return _pathExpression.execute(symbolTable);
  }

  /**
   * @param symbolTable The symbol-table.
   * @return 'true' when there is no predicate, otherwise the result of evaluating the property's predicate expression for the given symbol table.
   */
  @Override
  public boolean evaluatePredicate(@NotNull ISymbolTable symbolTable)
  {
    if (_predicate == null)
    {
      return true;
    }
    // The cast unboxes, so a predicate yielding null throws NullPointerException, and a
    // non-boolean result throws ClassCastException.
    return (boolean)_predicateExpression.execute(symbolTable);
  }

  /**
   * This method is used to get the schema property definition associated with this mapping property.
   *
   * @return The schema property definition found within the containing mapping's target schema.  This always represents success or failure in the form of a pair.
   */
  @NotNull
  private Pair<JsonSchemaPropertyImpl, Exception> loadSchemaProperty()
  {
    try
    {
      JsonSchemaDefinitionImpl schemaDefinition = getContainerType().getSchemaDefinition();
      // A definition with no such property is reported as a validation error, which is then
      // captured below.
      JsonSchemaPropertyImpl schemaProperty = schemaDefinition.getPropertyOrDefault(getName());
      if (schemaProperty == null)
      {
        throw new JsonValidationException(schemaDefinition.getLocation(), "Java.Json.Schema.Comparison.MissingProperty", schemaDefinition.getName(), getName());
      }
      return new Pair<>(schemaProperty, null);
    }
    catch (Exception e)
    {
      // Every exception is returned rather than thrown, so the memoizing supplier caches the
      // failure as well as success.
      return new Pair<>(null, e);
    }
  }

  /**
   * This method performs the comparison of path types, for covariance rule-breaking.
   *
   * @param olderProperty The previous version's version of this property definition.
   * @return Null if the current path type is assignable to the older path type, or (when either type cannot be determined) the path strings match.  Otherwise, this returns a pair of the
   *   current and older path types' names.
   */
  @Nullable
  public Pair<String, String> covariantPath(@NotNull JsonMappingPropertyImpl olderProperty)
  {
    IType thisPathType = getPathExpressionTypeExceptionSafe();
    IType otherPathType = olderProperty.getPathExpressionTypeExceptionSafe();

    // If the path's type (or older path's type) could not be determined, fall back to comparing the path strings.
    IType errorType = TypeSystem.getErrorType();
    // Both types must be known for an assignability check to mean anything.
    if (!thisPathType.equals(errorType) && !otherPathType.equals(errorType))
    {
      // When the new type is not assignable to the older type, then it breaks path covariance.
      return TypeUtil.isNominallyOrStructurallyAssignable(otherPathType, thisPathType) ? null : new Pair<>(thisPathType.getName(), otherPathType.getName());
    }

    // Note: we'll only get to this point on bad types.
    return Objects.equals(getPath(), olderProperty.getPath()) ? null : new Pair<>(thisPathType.getName(), otherPathType.getName());
  }

  /**
   * @return The path expression's type when it can be determined, otherwise the error type.  This is intended for covariance checking.
   */
  private IType getPathExpressionTypeExceptionSafe()
  {
    try
    {
      // Any failure, including one in building the symbol table, becomes the error type, so
      // covariantPath falls back to comparing strings.
      return _pathExpression.getType(getContainerType().createSymbolTable(null));
    }
    catch (Exception e)
    {
      return TypeSystem.getErrorType();
    }
  }

  /**
   * @see JsonBasePropertyImpl#getContainerName()
   */
  @Override
  protected String getContainerName() { return "properties"; }
}
