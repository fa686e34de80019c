/*
 * Holds one property of a parsed JSON schema definition. The constructor stores the declared type,
 * format, constraints, items and extensions, then derives a property kind (scalar, object,
 * objectArray, scalarArray or ambiguous). That kind drives the is* checks and decides whether a
 * FormattedJsonType exists. The converted default, the XML name, the constraint validators and the
 * custom validators are each built lazily by a memoized supplier on first access and reused
 * afterwards. Custom validators come from each factory in RestValidatorFactoryCache. Factory
 * exceptions are logged and recorded as errors rather than thrown.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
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

/**
 * A property definition of a JSON schema, together with its constraints and validators.
 */
public class JsonSchemaPropertyImpl extends JsonBasePropertyImpl implements JsonSchemaProperty {
  /**
   * Keeps the $ref string exactly as passed; the same value also goes to the superclass
   * constructor.
   */
  private final String _originalReferenceString;
  /**
   * The declared type, or object when only a $ref was given; null here leads to the ambiguous
   * kind.
   */
  private final NativeJsonType _type;
  private final String _format;
  private final String _xGwType;
  private final FormattedJsonType _formattedType;
  private final JsonSchemaPropertyType _propertyType;
  private final String _description;
  private final String _title;
  /**
   * The default as parsed from the schema, before any conversion to a runtime value.
   */
  private final Object _rawDefaultValue;
  /**
   * Either a memoized conversion of _rawDefaultValue or EMPTY_SUPPLIER when no default was
   * declared, so the conversion runs at most once.
   */
  private final Supplier<Object> _runtimeDefaultValue;
  private final JsonSchemaPropertyConstraints _constraints;
  private final JsonSchemaItemsImpl _items;
  private final Map<String, Object> _extensions;

  //internal lazy initialized values
  private final Supplier<ValidatorList<? extends ConstraintValidator>> _constraintValidators = Suppliers.memoize(this::buildConstraintValidators);
  /**
   * Both validator lists are built on first use and kept, so the constraint factory and the custom
   * factories are asked only once per property; issues raised while building stay with the list.
   */
  private final Supplier<ValidatorList<? extends JsonPropertyValidator>> _customValidators = Suppliers.memoize(this::buildCustomValidators);

  /**
   * One shared supplier for every property without a default, returning null without any
   * memoization or conversion.
   */
  private static final Supplier<Object> EMPTY_SUPPLIER = () -> null;

  /**
   * The order of the assignments matters: _type and _items must be set before
   * determinePropertyType reads them, and _propertyType must be set before _formattedType is
   * chosen.
   */
  JsonSchemaPropertyImpl(@NotNull JsonParseObjectLocation location,
                         @NotNull String name,
                         String ref,
                         NativeJsonType type,
                         String format,
                         String xGwType,
                         String title,
                         String description,
                         Object defaultValue,
                         @NotNull JsonSchemaPropertyConstraints constraints,
                         JsonSchemaItemsImpl items,
                         @NotNull Map<String, Object> extensions) {
    super(location, name, ref);

    _originalReferenceString = ref;

    // A property declared as a reference (using $ref) without a type is treated as an "object".
    _type = type == null && ref != null ? NativeJsonType.object : type;

    _format = format;
    _xGwType = xGwType;
    _title = title;
    _description = description;
    _rawDefaultValue = defaultValue;
    _constraints = constraints;
    // Items are stored before determinePropertyType runs, because array kinds depend on the item
    // type.
    _items = maybeSetParent(items);
    _extensions = deepCopyAllowNulls(extensions);
    _propertyType = determinePropertyType();

    // Only scalar properties get a FormattedJsonType; arrays, objects and ambiguous properties
    // keep null, which later makes convertDefaultValue return null.
    if (_propertyType == JsonSchemaPropertyType.scalar) {
      _formattedType = new FormattedJsonType(_type, _format, _xGwType);
    } else {
      _formattedType = null;
    }

    // Conversion is deferred until the first getRuntimeDefaultValue call, because the converter
    // lookup is not needed for properties whose default is never read.
    if (_rawDefaultValue != null) {
      _runtimeDefaultValue = Suppliers.memoize(this::convertDefaultValue);
    } else {
      _runtimeDefaultValue = EMPTY_SUPPLIER;
    }
  }

  /**
   * For example, type array with items of type string gives scalarArray, array with items of type
   * object gives objectArray, array without items gives ambiguous, and integer gives scalar. A
   * null type reaches here only when neither a type nor a $ref was given.
   */
  private JsonSchemaPropertyType determinePropertyType() {
    if (_type == null) {
      return JsonSchemaPropertyType.ambiguous;
    }

    if (_type == NativeJsonType.object) {
      return JsonSchemaPropertyType.object;
    } else if (_type == NativeJsonType.array) {
      if (_items == null || _items.getType() == null) {
        // Arrays whose item type is unknown are ambiguous.
        return JsonSchemaPropertyType.ambiguous;
      }

      if (_items.getType() == NativeJsonType.object) {
        return JsonSchemaPropertyType.objectArray;
      } else {
        return JsonSchemaPropertyType.scalarArray;
      }
    }

    // Any other non-null type, such as string, number, integer or boolean, counts as scalar.
    return JsonSchemaPropertyType.scalar;
  }

  @Override
  @Nullable
  public NativeJsonType getType() {
    return _type;
  }

  @Override
  @Nullable
  public String getFormat() {
    return _format;
  }

  @Override
  @Nullable
  public String getXGwType() {
    return _xGwType;
  }

  public String getOriginalReferenceString() {
    return _originalReferenceString;
  }

  @Override
  @Nullable
  public FormattedJsonType getFormattedType() {
    return _formattedType;
  }

  @Override
  public boolean isScalar() {
    return _propertyType == JsonSchemaPropertyType.scalar;
  }

  @Override
  public boolean isScalarArray() {
    return _propertyType == JsonSchemaPropertyType.scalarArray;
  }

  @Override
  public boolean isObject() {
    return _propertyType == JsonSchemaPropertyType.object;
  }

  @Override
  public boolean isObjectArray() {
    return _propertyType == JsonSchemaPropertyType.objectArray;
  }

  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getContainingDefinition() {
    // Same result as getContainerType, under the name the JsonSchemaProperty interface uses.
    return getContainerType();
  }

  @Override
  @NotNull
  public JsonSchemaDefinitionImpl getContainerType() {
    // Narrows the superclass container with a cast; a container of another class would throw
    // ClassCastException here.
    return (JsonSchemaDefinitionImpl) super.getContainerType();
  }

  @Override
  @Nullable
  public JsonSchemaDefinitionImpl getReferencedDefinition() {
    // Null when the property has no referenced type; casting null is allowed.
    return (JsonSchemaDefinitionImpl) super.getReferencedType();
  }

  @NotNull
  public JsonSchemaDefinitionImpl getRequiredReferencedDefinition() {
    return (JsonSchemaDefinitionImpl) super.getRequiredReferencedType();
  }

  @NotNull
  public JsonSchemaPropertyConstraints getConstraints() {
    return _constraints;
  }

  @NotNull
  public String getCalculatedXmlName() {
    // Encoded from getName with XmlUtil.encodeLocalName once, then reused.
    return _calculatedXmlName.get();
  }

  @NotNull
  private String calculateXmlName() {
    return XmlUtil.encodeLocalName(getName());
  }

  /**
   * Declared below its use, but field initializers run before the constructor body, so the
   * supplier exists before any method can call it.
   */
  private final Supplier<String> _calculatedXmlName = Suppliers.memoize(this::calculateXmlName);

  /**
   * The constraint accessors below pass through the values held in _constraints unchanged.
   */
  @Override
  public Boolean isExclusiveMaximum() {
    return _constraints.getExclusiveMaximum();
  }

  @Override
  public Boolean isExclusiveMinimum() {
    return _constraints.getExclusiveMinimum();
  }

  @Override
  public Integer getMaxItems() {
    return _constraints.getMaxItems();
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
  public Integer getMinItems() {
    return _constraints.getMinItems();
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
  public Boolean isUniqueItems() {
    return _constraints.getUniqueItems();
  }

  @Override
  public List<Object> getEnumValues() {
    return _constraints.getEnumValues();
  }

  @Override
  public Boolean isReadOnly() {
    return _constraints.getReadOnly();
  }

  @Override
  public Boolean isNullable() {
    // Nullability comes from the x-gw-nullable constraint, not from the JSON type.
    return _constraints.getXGwNullable();
  }

  @Nullable
  public Object getRawDefaultValue() {
    return _rawDefaultValue;
  }

  @Nullable
  public Object getRuntimeDefaultValue() {
    // Null when no default was declared, when the property is not scalar, or when conversion
    // throws.
    return _runtimeDefaultValue.get();
  }

  @Override
  @Nullable
  public JsonSchemaItemsImpl getItems() {
    return _items;
  }

  /**
   * Finds a converter for the formatted type and converts the raw default through
   * DefaultValueConverter. The issue callback discards every problem, and any exception becomes
   * null, so a bad default acts as no default at all.
   */
  private Object convertDefaultValue() {
    try {
      final FormattedJsonType formattedType = getFormattedType();

      if (formattedType == null) {
        return null;
      }

      final JsonDataConverter dataConverter =
        JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedType);

      return DefaultValueConverter.convertRawValueToRuntimeValue(
        _rawDefaultValue,
        dataConverter,
        formattedType,
        (value, type) -> {
          // issues with the default value are ignored
        });

    } catch (final Exception e) {
      // a default value that cannot be converted yields no default
      return null;
    }
  }

  public String getTitle() {
    return _title;
  }

  public String getDescription() {
    return _description;
  }

  public enum JsonSchemaPropertyType {
    scalar, object, objectArray, scalarArray, ambiguous
  }

  public JsonSchemaPropertyType getJsonSchemaPropertyType() {
    return _propertyType;
  }

  public List<? extends ConstraintValidator> getConstraintValidators() {
    // The first call triggers buildConstraintValidators; later calls reuse the same list.
    return _constraintValidators.get().getValidators();
  }

  public void validateConstraintValidators(final JsonValidationResult validationResult) {
    // Hands the caller's result to the memoized list, building the validators first if this is the
    // first access.
    _constraintValidators.get().addValidationIssues(validationResult);
  }

  public List<? extends JsonPropertyValidator> getCustomValidators() {
    return _customValidators.get().getValidators();
  }

  public void validateCustomValidators(final JsonValidationResult validationResult) {
    _customValidators.get().addValidationIssues(validationResult);
  }

  public boolean isRequired() {
    // Checks the container's required names on every call; the result is not cached.
    return getContainerType().getRequiredPropertyNames().contains(getName());
  }

  /**
   * A fresh result collects issues the constraint factory reports, and that result is kept inside
   * the returned list.
   */
  private ValidatorList<? extends ConstraintValidator> buildConstraintValidators() {
    final JsonValidationResult validationResult = new JsonValidationResult();

    final List<? extends ConstraintValidator> constraintValidators = JsonSchemaConstraintValidatorFactory.buildConstraintValidators(this, validationResult);

    return new ValidatorList<>(constraintValidators, validationResult);
  }

  /**
   * For each factory, property validators are always requested, while item validators are
   * requested only for arrays whose items declare a type. A RuntimeException from a factory is
   * logged and added as an error against the property or its items, and the loop goes on with the
   * next factory.
   */
  private ValidatorList<? extends JsonPropertyValidator> buildCustomValidators() {
    final JsonValidationResult validationResult = new JsonValidationResult();

    final ImmutableList.Builder<JsonPropertyValidator> propertyValidatorsBuilder = ImmutableList.builder();

    final ImmutableList.Builder<JsonPropertyValidator> itemValidatorsBuilder = ImmutableList.builder();

    for (final IRestValidatorFactory factoryPlugin : RestValidatorFactoryCache.getFactories()) {
      // Each factory gets its own wrapper, but all wrappers write to the same validationResult.
      final ValidatorFactoryValidationResult factoryValidationResult = new ValidatorFactoryValidationResult(validationResult);

      try {
        final List<? extends JsonPropertyValidator> propertyValidators =
          factoryPlugin.createPropertyValidators(this, factoryValidationResult);

        if (propertyValidators != null) {
          propertyValidatorsBuilder.addAll(propertyValidators);
        }
      } catch (final RuntimeException e) {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error(DisplayKey.get(
          "Java.Json.Schema.Validation.CustomValidatorFactoryException",
          getJsonPath().toJsonPathString(),
          factoryPlugin.getClass().getSimpleName(),
          e.getMessage()), e);

        factoryValidationResult.addError(this,
          "Java.Json.Schema.Validation.CustomValidatorFactoryException",
          new Object[]{getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()});
      }

      // Uses the same test as determinePropertyType's array branch, so untyped or missing items
      // never reach createItemValidators.
      if (_items != null && _type == NativeJsonType.array && _items.getType() != null) {
        try {
          final List<? extends JsonPropertyValidator> itemValidators = factoryPlugin.createItemValidators(_items, factoryValidationResult);

          if (itemValidators != null) {
            itemValidatorsBuilder.addAll(itemValidators);
          }
        } catch (final RuntimeException e) {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.error(DisplayKey.get(
            "Java.Json.Schema.Validation.CustomValidatorFactoryException",
            _items.getJsonPath().toJsonPathString(),
            factoryPlugin.getClass().getSimpleName(),
            e.getMessage()), e);

          factoryValidationResult.addError(_items,
            "Java.Json.Schema.Validation.CustomValidatorFactoryException",
            new Object[]{_items.getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()});
        }
      }
    }

    // Item validators from every factory are bundled into one CustomItemsValidator appended after
    // the property validators; with none, no wrapper is added.
    final List<JsonPropertyValidator> itemValidators = itemValidatorsBuilder.build();

    if (!itemValidators.isEmpty()) {
      propertyValidatorsBuilder.add(new CustomItemsValidator(_items, itemValidators));
    }

    return new ValidatorList<>(propertyValidatorsBuilder.build(), validationResult);
  }

  @Override
  protected String getContainerName() {
    // Compared by identity: the container's default property is reported under
    // additionalProperties, while named properties are reported under properties.
    if (getContainerType().getDefaultProperty() == this) {
      return "additionalProperties";
    } else {
      return "properties";
    }
  }

  @Override
  @NotNull public Map<String, Object> getExtensions() {
    return _extensions;
  }
}
