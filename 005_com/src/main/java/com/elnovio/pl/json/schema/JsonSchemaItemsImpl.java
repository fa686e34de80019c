/*
 * Represents the "items" entry of an array property in a JSON schema. It is either a native type
 * with an optional format and x-gw type, or a $ref to a definition; a $ref with no type is treated
 * as an object. Constraint getters delegate to JsonSchemaPropertyConstraints. The reference is
 * resolved on first use by walking up to the containing schema, and any RuntimeException is kept
 * alongside the result so it can be rethrown later. The XML name also depends on the parent
 * property, which must be a JsonSchemaPropertyImpl.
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

public class JsonSchemaItemsImpl extends BaseJsonParseObject implements JsonSchemaItems {
  private final NativeJsonType _type;
  private final String _format;
  private final String _xGwType;
  private final String _ref;
  private final JsonSchemaPropertyConstraints _constraints;
  private Map<String, Object> _extensions;
  private final FormattedJsonType _formattedJsonType;

  /**
   * Holds either the resolved definition or the RuntimeException that resolution threw, so a
   * failed lookup is reported by rethrowing that exception instead of resolving again.
   */
  private final Supplier<Pair<JsonSchemaDefinitionImpl, RuntimeException>> _resolvedReference = Suppliers.memoize(this::loadReference);
  private final Supplier<String> _calculatedXmlName = Suppliers.memoize(this::calculateXmlName);

  JsonSchemaItemsImpl(
          @NotNull JsonParseObjectLocation location,
          NativeJsonType type, String format, String xGwType, String ref,
          @NotNull JsonSchemaPropertyConstraints constraints,
          @NotNull Map<String, Object> extensions
  ) {
    super(location);
    // Example: type null with ref "#/definitions/Address" gives object; type null with ref null
    // stays null; an explicit type is kept even when a ref is present.
    _type = (type == null && ref != null) ? NativeJsonType.object : type;
    _format = format;
    _xGwType = xGwType;
    _ref = ref;
    _constraints = constraints;
    _extensions = deepCopyAllowNulls(extensions);
    // Only non-object native types get a FormattedJsonType; for object or a null type,
    // getFormattedType returns null.
    if (_type != null && _type != NativeJsonType.object) {
      _formattedJsonType = new FormattedJsonType(_type, _format, _xGwType);
    } else {
      _formattedJsonType = null;
    }
  }

  @Override
  public NativeJsonType getType() {
    return _type;
  }

  @Override
  public String getFormat() {
    return _format;
  }

  @Override
  public String getXGwType() {
    return _xGwType;
  }

  @Override
  public FormattedJsonType getFormattedType() {
    return _formattedJsonType;
  }

  @Override
  public String getRef() {
    return _ref;
  }

  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getReferencedDefinition() {
    // When resolution threw, the first element is null and the exception is kept in the second.
    return _resolvedReference.get().getFirst();
  }

  private Pair<JsonSchemaDefinitionImpl, RuntimeException> loadReference() {
    if (_ref == null) {
      return null;
    } else {
      // Walks from these items to the containing property, then to that property's container type,
      // then to the schema that owns it; this requires the parent chain to be set before first
      // use.
      JsonSchemaImpl schema = getContainingProperty().getContainerType().getContainer();
      try {
        return new Pair<>(schema.resolveDefinitionReference(_ref), null);
      } catch (RuntimeException e) {
        // Catching here keeps one failure per instance, and getRequiredReferencedDefinition
        // rethrows that same exception object on every call.
        return new Pair<>(null, e);
      }
    }
  }

  public JsonSchemaPropertyConstraints getConstraints() {
    return _constraints;
  }

  @Override
  public Boolean isExclusiveMaximum() {
    return _constraints.getExclusiveMaximum();
  }

  @Override
  public Boolean isExclusiveMinimum() {
    return _constraints.getExclusiveMinimum();
  }

  @Override
  public Integer getMaxLength() {
    return _constraints.getMaxLength();
  }

  @Override
  public BigDecimal getMaximum() {
    return _constraints.getMaximum();
  }

  @Override
  public Integer getMinLength() {
    return _constraints.getMinLength();
  }

  @Override
  public BigDecimal getMinimum() {
    return _constraints.getMinimum();
  }

  @Override
  public BigDecimal getMultipleOf() {
    return _constraints.getMultipleOf();
  }

  @Override
  public String getPattern() {
    return _constraints.getPattern();
  }

  @Override
  public List<Object> getEnumValues() {
    return _constraints.getEnumValues();
  }

  @Override
  public Boolean isNullable() {
    return _constraints.getXGwNullable();
  }

  @Override
  @NotNull
  public Map<String, Object> getExtensions() {
    return _extensions;
  }

  @Override
  @NotNull
  public JsonSchemaPropertyImpl getContainingProperty() {
    // The parent must be a JsonSchemaPropertyImpl, or this cast throws.
    return (JsonSchemaPropertyImpl) getParent();
  }

  @Override
  protected String getContainerName() {
    return "items";
  }

  /**
   * Derives xml name to use to serialize this object into.
   *
   * @return xml name
   */
  @NotNull
  public String getCalculatedXmlName() {
    return _calculatedXmlName.get();
  }

  @NotNull
  private String calculateXmlName() {
      // Order of precedence: the xmlName constraint first, then, for an object array, the
      // referenced definition's name, otherwise the containing property's name.
      String xmlName = getConstraints().getXmlName();
      if (xmlName != null) {
        return xmlName;
      }
      JsonSchemaPropertyImpl containingProperty = getContainingProperty();
      if (containingProperty.getJsonSchemaPropertyType() == JsonSchemaPropertyImpl.JsonSchemaPropertyType.objectArray) {
        // Throws the stored resolution exception if the reference could not be resolved.
        return getRequiredReferencedDefinition().getCalculatedXmlName();
      } else {
        return containingProperty.getCalculatedXmlName();
      }
  }

  /**
   * Returns referenced definition, throwing if invalid or missing.
   *
   * @return non-null: referenced definition
   */
  @NotNull
  public JsonSchemaDefinitionImpl getRequiredReferencedDefinition() {
    Pair<JsonSchemaDefinitionImpl, RuntimeException> suppliedReference = _resolvedReference.get();
    JsonSchemaDefinitionImpl referencedType = suppliedReference.getFirst();
    if (referencedType != null) {
      return referencedType;
    }

    // Rethrows the exception stored when the reference was first resolved.
    throw suppliedReference.getSecond();
  }
}
