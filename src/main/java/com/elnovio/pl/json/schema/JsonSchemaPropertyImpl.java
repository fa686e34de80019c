/*
 * Models one parsed JSON schema property. It holds the property's declared type, format,
 * constraints, items and extensions, and classifies it once at construction as scalar, object,
 * object array, scalar array or ambiguous. That classification decides whether a FormattedJsonType
 * exists, and the FormattedJsonType in turn decides whether a default value can be converted.
 * Derived values are computed lazily through memoized suppliers the first time they are read: the
 * runtime default, the XML name, the constraint validators and the custom validators. Constraint
 * getters delegate to the JsonSchemaPropertyConstraints object, and deepClone rebuilds an
 * equivalent property under a new parent.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.JsonSchemaProperty;
import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.api.rest.validation.IRestValidatorFactory;
import gw.api.rest.validation.JsonPropertyValidator;
import gw.api.rest.validation.ValidatorFactoryValidationResult;
import gw.internal.xml.XmlUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaPropertyImpl
  extends JsonBasePropertyImpl
  implements JsonSchemaProperty
{
  private final String _originalReferenceString;
  private final NativeJsonType _type;
  private final String _format;
  private final String _xGwType;
  private final FormattedJsonType _formattedType;
  private final JsonSchemaPropertyType _propertyType;
  private final String _description;
  private final String _title;
  private final Object _rawDefaultValue;
  private final Supplier<Object> _runtimeDefaultValue;
  private final JsonSchemaPropertyConstraints _constraints;
  private final JsonSchemaItemsImpl _items;
  private final Map<String, Object> _extensions;
  /**
   * These field initializers run before the constructor body, but memoize defers
   * buildConstraintValidators and buildCustomValidators until the first get(), so the fields they
   * read are already assigned by then.
   */
  private final Supplier<ValidatorList<? extends ConstraintValidator>> _constraintValidators = Suppliers.memoize(this::buildConstraintValidators);
  private final Supplier<ValidatorList<? extends JsonPropertyValidator>> _customValidators = Suppliers.memoize(this::buildCustomValidators);
  /**
   * Shared by every property that has no raw default, so no memoizing wrapper is created for them.
   */
  private static final Supplier<Object> EMPTY_SUPPLIER = () -> null;
  private final Supplier<String> _calculatedXmlName = Suppliers.memoize(this::calculateXmlName);
  
  JsonSchemaPropertyImpl(@NotNull JsonParseObjectLocation location, @NotNull String name, String ref, NativeJsonType type, String format, String xGwType, String title, String description, Object defaultValue, @NotNull JsonSchemaPropertyConstraints constraints, JsonSchemaItemsImpl items, @NotNull Map<String, Object> extensions)
  {
    super(location, name, ref);
    _originalReferenceString = ref;
    // A property with a $ref and no type is treated as an object; for example {"$ref":
    // "#/definitions/Foo"} yields NativeJsonType.object here and later
    // JsonSchemaPropertyType.object.
    _type = (type == null && ref != null) ? NativeJsonType.object : type;
    _format = format;
    _xGwType = xGwType;
    _title = title;
    _description = description;
    _rawDefaultValue = defaultValue;
    _constraints = constraints;
    _items = maybeSetParent(items);
    _extensions = deepCopyAllowNulls(extensions);

    // This must run after _type and _items are assigned, because determinePropertyType reads both.
    _propertyType = determinePropertyType();
    // Only scalars get a FormattedJsonType; every other kind keeps null, which
    // getRequiredFormattedType and convertDefaultValue rely on.
    if(_propertyType == JsonSchemaPropertyType.scalar)
    {
      _formattedType = new FormattedJsonType(_type, _format, _xGwType);
    }
    else
    {
      _formattedType = null;
    }
    if(_rawDefaultValue != null)
    {
      _runtimeDefaultValue = Suppliers.memoize(this::convertDefaultValue);
    }
    else
    {
      _runtimeDefaultValue = EMPTY_SUPPLIER;
    }
  }
  
  /**
   * Worked cases: a null type gives ambiguous; object gives object; array with items of type
   * object gives objectArray; array with items of type string gives scalarArray; array with null
   * items or an untyped items gives ambiguous; boolean, integer, number or string gives scalar.
   */
  private JsonSchemaPropertyType determinePropertyType()
  {
    if(_type == null)
    {
      return JsonSchemaPropertyType.ambiguous;
    }
    if(_type == NativeJsonType.object)
    {
      return JsonSchemaPropertyType.object;
    }
    if(_type == NativeJsonType.array)
    {
      if(_items != null && _items.getType() != null)
      {
        if(_items.getType() == NativeJsonType.object)
        {
          return JsonSchemaPropertyType.objectArray;
        }
        else
        {
          return JsonSchemaPropertyType.scalarArray;
        }
      }
      else
      {
        return JsonSchemaPropertyType.ambiguous;
      }
    }
    return JsonSchemaPropertyType.scalar;
  }
  
  @Override
  @Nullable
  public NativeJsonType getType()
  {
    return _type;
  }
  
  @Override
  @Nullable
  public String getFormat()
  {
    return _format;
  }
  
  @Override
  @Nullable
  public String getXGwType()
  {
    return _xGwType;
  }
  
  public String getOriginalReferenceString()
  {
    return _originalReferenceString;
  }

  @Override
  @Nullable
  public FormattedJsonType getFormattedType()
  {
    return _formattedType;
  }
  
  /**
   * For callers that have already established the property is scalar; otherwise this throws rather
   * than returning null.
   */
  @NotNull
  public FormattedJsonType getRequiredFormattedType()
  {
    if(_formattedType == null)
    {
      throw new IllegalStateException("property has unexpected null formatted type");
    }
    return _formattedType;
  }
  
  @Override
  public boolean isScalar()
  {
    return _propertyType == JsonSchemaPropertyType.scalar;
  }
  
  @Override
  public boolean isScalarArray()
  {
    return _propertyType == JsonSchemaPropertyType.scalarArray;
  }
  
  @Override
  public boolean isObject()
  {
    return _propertyType == JsonSchemaPropertyType.object;
  }
  
  @Override
  public boolean isObjectArray()
  {
    return _propertyType == JsonSchemaPropertyType.objectArray;
  }
  
  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getContainingDefinition()
  {
    return getContainerType();
  }
  
  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getContainerType()
  {
    // The container is cast to JsonSchemaDefinitionImpl, so the parent set on this property is
    // expected to be a definition.
    return (JsonSchemaDefinitionImpl)super.getContainerType();
  }

  @Override
  @Nullable
  public JsonSchemaDefinitionImpl getReferencedDefinition()
  {
    return (JsonSchemaDefinitionImpl)super.getReferencedType();
  }
  
  @NotNull
  public JsonSchemaDefinitionImpl getRequiredReferencedDefinition()
  {
    return (JsonSchemaDefinitionImpl)super.getRequiredReferencedType();
  }
  
  @NotNull
  public JsonSchemaPropertyConstraints getConstraints()
  {
    return _constraints;
  }

  @NotNull
  public String getCalculatedXmlName()
  {
    return _calculatedXmlName.get();
  }
  
  @NotNull
  private String calculateXmlName()
  {
    return XmlUtil.encodeLocalName(getName());
  }
  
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
  public Integer getMaxItems()
  {
    return _constraints.getMaxItems();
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
  public Integer getMinItems()
  {
    return _constraints.getMinItems();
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
  public Boolean isUniqueItems()
  {
    return _constraints.getUniqueItems();
  }

  @Override
  public List<Object> getEnumValues()
  {
    return _constraints.getEnumValues();
  }

  @Override
  public Boolean isReadOnly()
  {
    return _constraints.getReadOnly();
  }

  @Override
  public Boolean isNullable()
  {
    return _constraints.getXGwNullable();
  }
  
  @Nullable
  public Object getRawDefaultValue()
  {
    return _rawDefaultValue;
  }
  
  @Nullable
  public Object getRuntimeDefaultValue()
  {
    return _runtimeDefaultValue.get();
  }
  
  @Override
  @Nullable
  public JsonSchemaItemsImpl getItems()
  {
    return _items;
  }
  
  @NotNull
  public JsonSchemaItemsImpl getRequiredItems()
  {
    if(_items == null)
    {
      throw new IllegalStateException("property has unexpected null items");
    }
    return _items;
  }
  
  /**
   * Gets a converter for the scalar's formatted type and turns the raw default into a runtime
   * value. Non-scalar properties and any exception both yield null. The final lambda passed to the
   * converter does nothing.
   */
  private Object convertDefaultValue()
  {
    try
    {
      FormattedJsonType formattedType = getFormattedType();
      if(formattedType == null)
      {
        // Not scalar
        return null;
      }
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedType);
      return DefaultValueConverter.convertRawValueToRuntimeValue(_rawDefaultValue, dataConverter, formattedType, (value, type) -> {});
    }
    catch(Exception e)
    {
      // A default value that cannot be converted yields null
      return null;
    }
  }
  
  public String getTitle()
  {
    return _title;
  }
  
  public String getDescription()
  {
    return _description;
  }
  
  public enum JsonSchemaPropertyType
  {
    scalar,
    object,
    objectArray,
    scalarArray,
    ambiguous
  }
  
  public JsonSchemaPropertyType getJsonSchemaPropertyType()
  {
    return _propertyType;
  }
  
  public List<? extends ConstraintValidator> getConstraintValidators()
  {
    return _constraintValidators.get().getValidators();
  }
  
  /**
   * The validators and their build-time issues are produced once. Each call hands those stored
   * issues to the given result through ValidatorList.
   */
  public void validateConstraintValidators(JsonValidationResult validationResult)
  {
    _constraintValidators.get().addValidationIssues(validationResult);
  }
  
  public List<? extends JsonPropertyValidator> getCustomValidators()
  {
    return _customValidators.get().getValidators();
  }
  
  public void validateCustomValidators(JsonValidationResult validationResult)
  {
    _customValidators.get().addValidationIssues(validationResult);
  }
  
  public boolean isRequired()
  {
    // A property is required when its name appears in the containing definition's required list.
    return getContainerType().getRequiredPropertyNames().contains(getName());
  }
  
  private ValidatorList<? extends ConstraintValidator> buildConstraintValidators()
  {
    JsonValidationResult validationResult = new JsonValidationResult();
    List<? extends ConstraintValidator> constraintValidators = JsonSchemaConstraintValidatorFactory.buildConstraintValidators(this, validationResult);
    return new ValidatorList<>(constraintValidators, validationResult);
  }
  
  /**
   * Iterates each factory from RestValidatorFactoryCache, collecting property-level validators
   * and, for arrays with typed items, item-level validators. A factory that throws a
   * RuntimeException is logged and recorded as an error, and the loop moves on to the next
   * factory. All item validators are wrapped into one CustomItemsValidator, which is appended
   * after the property validators.
   */
  private ValidatorList<? extends JsonPropertyValidator> buildCustomValidators()
  {
    JsonValidationResult validationResult = new JsonValidationResult();
    ImmutableList.Builder<JsonPropertyValidator> propertyValidatorsBuilder = ImmutableList.builder();
    ImmutableList.Builder<JsonPropertyValidator> itemValidatorsBuilder = ImmutableList.builder();
    for(IRestValidatorFactory factoryPlugin : RestValidatorFactoryCache.getFactories())
    {
      ValidatorFactoryValidationResult factoryValidationResult;

      //Property Level Validators
      factoryValidationResult = new ValidatorFactoryValidationResult(validationResult);
      try
      {
        List<? extends JsonPropertyValidator> propertyValidators = factoryPlugin.createPropertyValidators(this, factoryValidationResult);
        if(propertyValidators != null)
        {
          propertyValidatorsBuilder.addAll(propertyValidators);
        }
      }
      catch(RuntimeException e)
      {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error(DisplayKey.get("Java.Json.Schema.Validation.CustomValidatorFactoryException", getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()), e);
        factoryValidationResult.addError(this, "Java.Json.Schema.Validation.CustomValidatorFactoryException", new Object[]{getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()});
      }

      //Item Level Validators
      if(_items != null && _type == NativeJsonType.array && _items.getType() != null)
      {
        try
        {
          List<? extends JsonPropertyValidator> itemValidators = factoryPlugin.createItemValidators(_items, factoryValidationResult);
          if(itemValidators != null)
          {
            itemValidatorsBuilder.addAll(itemValidators);
          }
        }
        catch(RuntimeException e)
        {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.error(DisplayKey.get("Java.Json.Schema.Validation.CustomValidatorFactoryException", _items.getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()), e);
          factoryValidationResult.addError(_items, "Java.Json.Schema.Validation.CustomValidatorFactoryException", new Object[]{_items.getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()});
        }
      }
    }
    List<JsonPropertyValidator> itemValidators = itemValidatorsBuilder.build();
    // When no factory produced item validators, no CustomItemsValidator is added.
    if(! itemValidators.isEmpty())
    {
      propertyValidatorsBuilder.add(new CustomItemsValidator(_items, itemValidators));
    }
    return new ValidatorList<>(propertyValidatorsBuilder.build(), validationResult);
  }
  
  @Override
  protected String getContainerName()
  {
    // This compares by identity, so only the exact instance held as the container's default
    // property is labelled additionalProperties.
    if(getContainerType().getDefaultProperty() == this)
    {
      return "additionalProperties";
    }
    return "properties";
  }

  @Override
  @NotNull
  public Map<String, Object> getExtensions()
  {
    return _extensions;
  }
  
  public boolean isAdditionalPropertiesProperty()
  {
    return getContainingDefinition().getDefaultProperty() == this;
  }
  
  /**
   * Passes the already-defaulted type, so a $ref-only property stays an object. Constraints and
   * items are cloned, and the extensions go through the constructor's deepCopyAllowNulls again.
   */
  JsonSchemaPropertyImpl deepClone(BaseJsonParseObject newParent)
  {
    JsonSchemaPropertyImpl property = new JsonSchemaPropertyImpl(
      getLocation(),
      getName(),
      getOriginalReferenceString(),
      getType(),
      getFormat(),
      getXGwType(),
      getTitle(),
      getDescription(),
      getRawDefaultValue(),
      getConstraints().deepClone(),
      getItems() == null ? null : getItems().deepClone(),
      getExtensions());
    // The parent is attached after construction, so getContainerType and isRequired on the clone
    // resolve against newParent.
    property.setParent(newParent);
    return property;
  }
}
