package com.elnovio.pl.json.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.util.Suppliers;

import gw.api.financials.CurrencyAmount;
import gw.api.json.JsonLocation;
import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.entity.TypeKey;
import gw.lang.Blob;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

/**
 * Abstract base class for JSON serialization delegates.
 * <p>
 * Use {@link #serializeJsonObject(JsonObject, JsonSchemaDefinitionImpl, JsonSchemaPropertyImpl, String, boolean)}
 * to perform serialization.
 */
public abstract class JsonObjectSerializerBase<C, A> {
  private final JsonValidationResult _validationResult;
  /**
   * Built once, on first use, and shared by all instances. The map is only read through
   * getITypeForValue.
   */
  private static Supplier<Map<Class, IType>> _defaultTypes = Suppliers.memoize(JsonObjectSerializerBase::defaultTypeMappings);
  @SuppressWarnings("WeakerAccess")
  protected final JsonSerializationOptions _jsonSerializationOptions;
  @NonNls
  private static final String BUNDLE = "locale.display";

  protected JsonObjectSerializerBase(JsonValidationResult validationResult,
                                  JsonSerializationOptions jsonSerializationOptions) {
    _validationResult = validationResult;
    _jsonSerializationOptions = jsonSerializationOptions != null
        ? jsonSerializationOptions
        : new JsonSerializationOptions();
  }

  /**
   * Create the data structure to hold the serialized data. The responsibility to create the root container
   * must be handled by the concrete implementation.
   *
   * @param definition The schema for the <code>JsonObject</code> to be serialized
   * @param containingSchemaProperty The containing schema property, if any
   * @param containingPropertyName The containing property name, if any
   * @param arrayElement Set to <code>true</code> if the object is an element of an array parent
   * @return New Serialization container object
   */
  protected abstract C createContainer(JsonSchemaDefinitionImpl definition, JsonSchemaPropertyImpl containingSchemaProperty,
                                       String containingPropertyName, boolean arrayElement);

  /**
   * Set a new child value in the parent container
   * @param container Parent container for the new value
   * @param propertyName Name of the property
   * @param schemaProperty Schema definition for the property
   * @param value Serialized value to set; may be <code>null</code>
   */
  protected abstract void setValue(C container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value);

  /**
   * Create a "List container", to hold individual elements of a list
   * @param arrayPropertySchema Schema property for the list
   * @param arrayPropertyName Name of the list property
   * @return The new List container
   */
  protected abstract A createListContainer(JsonSchemaPropertyImpl arrayPropertySchema, String arrayPropertyName);

  /**
   * Adds a serialized value to the list container
   * @param listContainer List in which to add the value
   * @param arrayPropertySchema Schema for the array property
   * @param arrayPropertyName Name of the array property
   * @param value Serialized value to add to the list; may be <code>null</code>
   */
  protected abstract void addListValue(A listContainer, JsonSchemaPropertyImpl arrayPropertySchema,
                                       String arrayPropertyName, Object value);

  /**
   * Checks whether or not a list has any values added to it
   * @param listContainer List to check
   * @return <code>true</code> if the list has no values
   */
  protected abstract boolean isListValueEmpty(A listContainer);

  protected C serializeJsonObject(JsonObject jsonObject, JsonSchemaDefinitionImpl definition, JsonSchemaPropertyImpl containingSchemaProperty,
                               String containingPropertyName, boolean arrayElement) {
    // The container is created before any property is serialized. Implementations can then set
    // per-object state, such as a root namespace, that child element names depend on.
    C resultNode = createContainer(definition, containingSchemaProperty, containingPropertyName, arrayElement);

    // Properties are serialized in sorted key order
    jsonObject.keySet().stream()
        .sorted()
        .forEach(key -> {
          // Without a definition, every property is serialized with no schema. Its scalar type
          // then comes from the value's runtime type. An unknown key under a definition is
          // reported but still serialized without schema checks.
          JsonSchemaPropertyImpl schemaProperty = null;
          if (definition != null) {
            schemaProperty = definition.getPropertyOrDefault(key);
            if (schemaProperty == null) {
              addValidationError("Java.REST.Runtime.Serialization.NoPropertyFound",
                  definition.getFullyQualifiedName(), key);
            }
          }
          Object rawValue = jsonObject.get(key);
          Object value = serializeValue(rawValue, schemaProperty, key, false);

          // Runs for every property, including ones whose serialized value came back null after an
          // error.
          JsonValidationUtils.validateSerializationConstraints(schemaProperty, rawValue, value, _jsonSerializationOptions, _validationResult);

          // A null serialized value is only written out when null properties are included and allowed
          if (value == null) {
            // Null properties are dropped unless the option is set; the option defaults to false.
            // When included, a null is written only if there is no schema or the property is
            // explicitly x-gw-nullable.
            if (_jsonSerializationOptions.getIncludeNullProperties(false)) {
              boolean allowNullValues = (schemaProperty == null) ||
                  Boolean.TRUE.equals(schemaProperty.getConstraints().getXGwNullable());
              if (allowNullValues) {
                setValue(resultNode, key, schemaProperty, value);
              } else {
                addValidationError("Java.REST.Runtime.Serialization.PropertyNotNullable", schemaProperty.getName());
              }
            }
          } else {
            setValue(resultNode, key, schemaProperty, value);
          }
        });

    // Output validation is off unless requested. It checks the source JsonObject, not the
    // serialized container.
    if (_jsonSerializationOptions.getValidateOutput(false)) {
      validateJsonObject(jsonObject, definition);
    }

    return resultNode;
  }

  private void validateJsonObject(JsonObject jsonObject, JsonSchemaDefinitionImpl schemaDefinition) {
    // With no definition there is nothing to check against, so validation is skipped.
    boolean hasCustomPropertyValidators = schemaDefinition != null && !schemaDefinition.getPropertiesWithCustomValidators().isEmpty();

    if (schemaDefinition != null) {
      // A required key that is present with a null value passes this check.
      for (String propertyName : schemaDefinition.getRequiredPropertyNames()) {
        if (!jsonObject.containsKey(propertyName)) {
          addValidationError("Java.REST.Runtime.Validation.Schema.MissingRequiredProperty", propertyName);
        }
      }

      // Not everything can be handled automatically, some properties might use custom validators.
      if (hasCustomPropertyValidators) {
        JsonValidationUtils.executeCustomPropertyValidators(schemaDefinition, jsonObject, null, null, Collections.emptySet(),
            _validationResult);
      }
      JsonValidationUtils.executeCustomObjectValidators(schemaDefinition, jsonObject, null, _validationResult);
    }
  }

  private Object serializeValue(Object value, JsonSchemaPropertyImpl property, String propertyName, boolean arrayElement) {
    if (value == null) {
      return null;
    }

    if (value instanceof JsonObject) {
      JsonSchemaDefinitionImpl objectDefinition = null;
      if (property != null) {
        // A JsonObject value is accepted only by an object property, or by an object-array
        // property when it is an array element. Any other schema shape is reported and the value
        // becomes null.
        if (property.isObject() && !arrayElement) {
          objectDefinition = property.getReferencedDefinition();
        } else if (property.isObjectArray() && arrayElement) {
          objectDefinition = property.getItems().getReferencedDefinition();
        } else {
          addWrongValueTypeErrorMessage(property, propertyName,value, arrayElement);
          return null;
        }
      }
      return serializeJsonObject((JsonObject) value, objectDefinition, property, propertyName, arrayElement);
    }

    if (value instanceof List) {
      // A List is accepted only at the top level of an array property. A list nested inside a list
      // (arrayElement true) is rejected.
      if (property != null
          && (arrayElement || property.isScalar()  || property.isObject())) {
        addWrongValueTypeErrorMessage(property, propertyName, value, arrayElement);
        return null;
      }
      //noinspection unchecked
      return serializeList((List) value, property, propertyName);
    }

    // Otherwise it is a scalar: first check that the expectations match what's in the schema, then convert it
    if (property != null
          && (property.isObject() || property.isObjectArray() || property.isScalarArray() != arrayElement)) {
      addWrongValueTypeErrorMessage(property, propertyName, value, arrayElement);
      return null;
    }
    return serializeScalar(value, property, propertyName, arrayElement);
  }

  @SuppressWarnings("rawtypes")
  private A serializeList(List list, JsonSchemaPropertyImpl property, String propertyName) {
    A listContents = createListContainer(property, propertyName);

    //noinspection unchecked
    for (Object element : list) {
      if (element == null) {
          // Null items are dropped unless the option is set; it defaults to false. They are kept
          // only with no schema or when the item schema is x-gw-nullable.
          if (_jsonSerializationOptions.getIncludeNullItems(false)) {
            boolean allowNullValues = (property == null) ||
                Boolean.TRUE.equals(property.getItems().getConstraints().getXGwNullable());
            if (allowNullValues) {
              addListValue(listContents, property, propertyName,
                  serializeValue(null, property, propertyName, true));
            } else {
              addValidationError("Java.REST.Runtime.Serialization.PropertyItemNotNullable", property.getName());
            }
          }
        } else {
        addListValue(listContents, property, propertyName,
            serializeValue(element, property, propertyName, true));
      }
    }

    // Empty arrays are kept by default. A list emptied because all its items were null or dropped
    // also counts as empty.
    return isListValueEmpty(listContents) && !_jsonSerializationOptions.getIncludeEmptyArrays(true)
        ? null
        : listContents;
  }

  private JsonNode serializeScalar(Object value, JsonSchemaPropertyImpl property, String propertyName, boolean arrayElement) {
    JsonDataConverter dataConverter;
    if (property != null) {
      // Array elements take their format from the items schema, not from the array property
      // itself.
      FormattedJsonType formattedJsonType = arrayElement
          ? property.getItems().getFormattedType()
          : property.getFormattedType();

      dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
      if (dataConverter == null) {
        addValidationError("Java.REST.Runtime.Serialization.NoSerializerForProperty",
            propertyName, property.getContainerType().getFullyQualifiedName(), formattedTypeName(formattedJsonType));
        return null;
      }

      if (!dataConverter.canAcceptValue(value)) {
        if (arrayElement) {
          addValidationError("Java.REST.Runtime.Serialization.BadElementType",
              propertyName, property.getContainerType().getFullyQualifiedName(),
              formattedTypeName(formattedJsonType),
              getITypeForValue(value).getName());
        } else {
          addValidationError("Java.REST.Runtime.Serialization.BadValueType",
              propertyName, property.getContainerType().getFullyQualifiedName(),
              formattedTypeName(formattedJsonType),
              getITypeForValue(value).getName());

        }
        return null;
      }
    } else {
      // With no schema, the converter is picked from the default JSON mapping of the value's type.
      // Unmappable types are reported rather than thrown.
      IType valueType = getITypeForValue(value);
      try {
        FormattedJsonType defaultType = JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType(valueType);
        dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(defaultType);
      } catch (JsonValidationException e) {
        addValidationError("Java.REST.Runtime.Serialization.CannotSerializeType", valueType.getName(),
            e.getMessage());
        return null;
      }
    }

    return dataConverter.objectToJson(value);
  }

  private IType getITypeForValue(Object value) {
    // TypeKey values are checked first so that they report their typelist type, not their
    // implementation class.
    if (value instanceof TypeKey) {
      return ((TypeKey) value).getIntrinsicType();
    }
    Class cls = value.getClass();
    // The lookup is by exact class, so subclasses of the listed classes fall through to
    // TypeSystem.getFromObject.
    IType type = _defaultTypes.get().get(cls);
    if (type != null) {
      return type;
    }
    return TypeSystem.getFromObject(value);
  }

  private static Map<Class, IType> defaultTypeMappings() {
    return ImmutableMap.<Class, IType>builder()
        .put(String.class, JavaTypes.STRING())
        .put(Boolean.class, JavaTypes.BOOLEAN())
        .put(Byte.class, JavaTypes.BYTE())
        .put(Short.class, JavaTypes.SHORT())
        .put(Integer.class, JavaTypes.INTEGER())
        .put(Long.class, JavaTypes.LONG())
        .put(Float.class, JavaTypes.FLOAT())
        .put(Double.class, JavaTypes.DOUBLE())
        .put(BigDecimal.class, JavaTypes.BIG_DECIMAL())
        .put(BigInteger.class, JavaTypes.BIG_INTEGER())
        .put(Date.class, JavaTypes.DATE())
        .put(CurrencyAmount.class, TypeSystem.get(CurrencyAmount.class))
        .put(MonetaryAmount.class, TypeSystem.get(MonetaryAmount.class))
        .put(byte[].class, JavaTypes.pBYTE().getArrayType())
        .put(Blob.class, TypeSystem.get(Blob.class))
        .put(LocalDate.class, TypeSystem.get(LocalDate.class))
        .put(LocalTime.class, TypeSystem.get(LocalTime.class))
        .build();
  }

  /**
   * Only called with a non-null property.
   */
  private void addWrongValueTypeErrorMessage(JsonSchemaPropertyImpl property, String propertyName, Object value, boolean arrayElement) {
    String expectedTypeName = null;
    if (property.isObjectArray()) {
      expectedTypeName = "List<JsonObject>";
    } else if (property.isScalarArray()) {
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(property.getItems().getFormattedType());
      if (dataConverter == null) {
        expectedTypeName = "List";
      } else {
        // Only the first accepted type is shown as the expected element type.
        expectedTypeName = "List<" + dataConverter.getAcceptedTypes()[0].getRelativeName() + ">";
      }
    } else if (property.isObject()) {
      expectedTypeName = "JsonObject";
    } else if (property.isScalar()) {
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(property.getFormattedType());
      if (dataConverter == null) {
        expectedTypeName = "scalar object";
      } else {
        expectedTypeName = dataConverter.getAcceptedTypes()[0].getRelativeName();
      }
    }

    if (arrayElement) {
      addValidationError("Java.REST.Runtime.Serialization.ArrayElementTypeMismatch",
          propertyName, property.getContainerType().getFullyQualifiedName(),
          expectedTypeName, getITypeForValue(value).getName());
    } else {
      addValidationError("Java.REST.Runtime.Serialization.ValueTypeMismatch",
          propertyName, property.getContainerType().getFullyQualifiedName(),
          expectedTypeName, getITypeForValue(value).getName());
    }

  }

  private String formattedTypeName(FormattedJsonType formattedJsonType) {
    return formattedJsonType.toString();
  }


  private void addValidationError(@PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    // With no result object, errors are silently dropped and serialization continues.
    if (_validationResult != null) {
      // No location information is available during serialization, so the location is left empty.
      _validationResult.addIssue(
          new JsonLocation((String) null, null),
          JsonValidationIssueSeverity.Error,
          messageKey, messageArgs);
    }
  }
}
