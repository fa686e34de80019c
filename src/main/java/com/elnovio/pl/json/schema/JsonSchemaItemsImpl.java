/*
 * Models the "items" sub-schema of an array property read from a JSON schema: its native type,
 * format, x-gw-type, $ref, constraints and extensions. The constructor settles the effective type
 * and builds the formatted type at once. The referenced definition and the XML name are computed
 * on first request through Suppliers.memoize suppliers. Resolving the reference walks from the
 * containing property, through its container type, to the owning schema, so the parent link must
 * be in place before the first lookup. A failed resolution is kept as an exception and rethrown
 * only by getRequiredReferencedDefinition.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.util.Suppliers;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.NativeJsonType;
import gw.util.Pair;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaItemsImpl
  extends BaseJsonParseObject
  implements JsonSchemaItems
{
  private final NativeJsonType _type;
  private final String _format;
  private final String _xGwType;
  private final String _ref;
  private final JsonSchemaPropertyConstraints _constraints;
  private Map<String, Object> _extensions;
  private final FormattedJsonType _formattedJsonType;
  /**
   * loadReference yields null when there is no $ref; otherwise it yields a pair holding either the
   * resolved definition or the RuntimeException thrown while resolving it.
   */
  private final Supplier<Pair<JsonSchemaDefinitionImpl, RuntimeException>> _resolvedReference = Suppliers.memoize( this::loadReference );
  private final Supplier<String> _calculatedXmlName = Suppliers.memoize( this::calculateXmlName );

  @SuppressWarnings("unused")
  JsonSchemaItemsImpl( @NotNull JsonParseObjectLocation location, NativeJsonType type, String format, String xGwType, String ref,
                       @NotNull JsonSchemaPropertyConstraints constraints,
                       @NotNull Map<String, Object> extensions )
  {
    super( location );
    // An item with a $ref but no type is treated as object. For example
    // {"$ref":"#/definitions/Foo"} becomes object, while an item with neither type nor $ref keeps
    // a null type.
    _type = type == null && ref != null ? NativeJsonType.object : type;
    _format = format;
    _xGwType = xGwType;
    _ref = ref;
    _constraints = constraints;
    _extensions = deepCopyAllowNulls( extensions );
    // Object and untyped items get no formatted type, so getFormattedType returns null for them
    // and getRequiredFormattedType throws.
    if( _type == null || _type == NativeJsonType.object )
    {
      _formattedJsonType = null;
    }
    else
    {
      _formattedJsonType = new FormattedJsonType( _type, _format, _xGwType );
    }
  }

  @Override
  public NativeJsonType getType()
  {
    return _type;
  }

  @Override
  public String getFormat()
  {
    return _format;
  }

  @Override
  public String getXGwType()
  {
    return _xGwType;
  }

  @Override
  @Nullable
  public FormattedJsonType getFormattedType()
  {
    return _formattedJsonType;
  }

  /**
   * Precondition: the item has a non-object native type; for object or untyped items this throws
   * IllegalStateException.
   */
  @NotNull
  public FormattedJsonType getRequiredFormattedType()
  {
    if( _formattedJsonType == null )
    {
      throw new IllegalStateException( "items have unexpected null formatted json type" );
    }
    return _formattedJsonType;
  }

  @Override
  public String getRef()
  {
    return _ref;
  }

  @Override
  @Nullable
  public JsonSchemaDefinitionImpl getReferencedDefinition()
  {
    Pair<JsonSchemaDefinitionImpl, RuntimeException> suppliedReference = _resolvedReference.get();
    // no reference is loaded when there is no $ref
    return suppliedReference == null ? null : suppliedReference.getFirst();
  }

  private Pair<JsonSchemaDefinitionImpl, RuntimeException> loadReference()
  {
    if( _ref == null )
    {
      return null;
    }
    // getContainingProperty casts getParent() to JsonSchemaPropertyImpl, so this fails if the
    // parent is unset or of another type.
    JsonSchemaImpl schema = getContainingProperty().getContainerType().getContainer();
    try
    {
      return new Pair<>( schema.resolveDefinitionReference( _ref ), null );
    }
    catch( RuntimeException e )
    {
      return new Pair<>( null, e );
    }
  }

  public JsonSchemaPropertyConstraints getConstraints()
  {
    return _constraints;
  }

  /**
   * These getters forward to _constraints. maxItems, minItems, uniqueItems, readOnly and the XML
   * settings can be reached only through getConstraints().
   */
  @Override
  public Boolean isExclusiveMaximum()
  {
    return _constraints.getExclusiveMaximum();
  }

  @Override
  public Boolean isExclusiveMinimum()
  {
    return _constraints.getExclusiveMinimum();
  }

  @Override
  public Integer getMaxLength()
  {
    return _constraints.getMaxLength();
  }

  @Override
  public BigDecimal getMaximum()
  {
    return _constraints.getMaximum();
  }

  @Override
  public Integer getMinLength()
  {
    return _constraints.getMinLength();
  }

  @Override
  public BigDecimal getMinimum()
  {
    return _constraints.getMinimum();
  }

  @Override
  public BigDecimal getMultipleOf()
  {
    return _constraints.getMultipleOf();
  }

  @Override
  public String getPattern()
  {
    return _constraints.getPattern();
  }

  @Override
  @Nullable
  public List<Object> getEnumValues()
  {
    return _constraints.getEnumValues();
  }

  /**
   * Nullability comes from the x-gw-nullable keyword and stays null when that keyword is absent.
   */
  @Override
  public Boolean isNullable()
  {
    return _constraints.getXGwNullable();
  }

  @Override
  @NotNull
  public Map<String, Object> getExtensions()
  {
    return _extensions;
  }

  @Override
  @NotNull
  public JsonSchemaPropertyImpl getContainingProperty()
  {
    return (JsonSchemaPropertyImpl) getParent();
  }

  @Override
  protected String getContainerName()
  {
    return "items";
  }

  @NotNull
  public String getCalculatedXmlName()
  {
    return _calculatedXmlName.get();
  }

  /**
   * Precedence is an explicit x-gw-xml name first; for objectArray properties, the referenced
   * definition's XML name next; otherwise the containing property's XML name.
   */
  @NotNull
  private String calculateXmlName()
  {
    String xmlName = getConstraints().getXmlName();
    if( xmlName != null )
    {
      return xmlName;
    }
    JsonSchemaPropertyImpl containingProperty = getContainingProperty();
    if( containingProperty.getJsonSchemaPropertyType() == JsonSchemaPropertyImpl.JsonSchemaPropertyType.objectArray )
    {
      // The $ref must resolve here; a resolution failure is rethrown as the original
      // RuntimeException.
      return getRequiredReferencedDefinition().getCalculatedXmlName();
    }
    return containingProperty.getCalculatedXmlName();
  }

  @NotNull
  public JsonSchemaDefinitionImpl getRequiredReferencedDefinition()
  {
    // Precondition: _ref is non-null, because with no $ref the supplied pair is null.
    Pair<JsonSchemaDefinitionImpl, RuntimeException> suppliedReference = _resolvedReference.get();
    JsonSchemaDefinitionImpl referencedType = suppliedReference.getFirst();
    if( referencedType != null )
    {
      return referencedType;
    }
    throw suppliedReference.getSecond();
  }

  /**
   * getType() already holds the normalized type, so a clone of a $ref-only item keeps object. The
   * constraints are cloned, while the extensions go through the constructor again.
   */
  JsonSchemaItemsImpl deepClone()
  {
    return new JsonSchemaItemsImpl( getLocation(), getType(), getFormat(), getXGwType(), getRef(), getConstraints().deepClone(), getExtensions() );
  }
}
