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
 * Base serializer from a JsonObject to a container representation of type <code>C</code>.
 */
public abstract class JsonObjectSerializerBase<C, A>
{
  private final JsonValidationResult _validationResult;
  protected final JsonSerializationOptions _jsonSerializationOptions;

  /**
   * Constructor
   * @param validationResult the existing validation result to add issues to along the way
   * @param jsonSerializationOptions Options for how JSON should be serialized
   */
  protected JsonObjectSerializerBase(JsonValidationResult validationResult, JsonSerializationOptions jsonSerializationOptions)
  {
    _validationResult = validationResult;
    // A null options argument is replaced with a default instance, so the rest of the class reads
    // options without null checks.
    _jsonSerializationOptions = jsonSerializationOptions != null ? jsonSerializationOptions : new JsonSerializationOptions();
  }

  /**
   * Create a new container object that represents a JSON object with the given schema.  For internal use only.
   * @param schemaDefinition  The JSON schema definition for the new object
   * @param containingSchemaProperty  The schema definition for property being serialized
   * @param containingPropertyName  The name of the property or element being serialized
   * @param arrayElement  If true, the value being serialized is the contents of an array
   * @return a new container object with the given schema
   */
  protected abstract C createContainer(
    JsonSchemaDefinitionImpl schemaDefinition,
    JsonSchemaPropertyImpl containingSchemaProperty, String containingPropertyName, boolean arrayElement);

  /**
   * Set a property on a container <code>C</code> (obtained via {@link #createContainer(JsonSchemaDefinitionImpl, JsonSchemaPropertyImpl, String, boolean)})
   * @param container a container of type <code>C</code> obtained via {@link #createContainer(JsonSchemaDefinitionImpl, JsonSchemaPropertyImpl, String, boolean)}.
   * @param propertyName the name of the property to set
   * @param propertySchema the schema of the property
   * @param value the value to set on the container
   */
  protected abstract void setValue(C container, String propertyName, JsonSchemaPropertyImpl propertySchema, Object value);

  /**
   * Create a value to serve as the contents of an array being serialized
   * @param propertySchema  The schema property for the value
   * @param propertyName  The name of the property or element being serialized
   * @return  A new array value
   */
  protected abstract A createListContainer(
    JsonSchemaPropertyImpl propertySchema,
    String propertyName);

  /**
   * Add a value to the contents of an array being serialized
   * @param listContents  The array value
   * @param propertySchema  The schema definition for the array value
   * @param propertyName  The name of the property or element being serialized
   * @param value  The serialized value to add
   */
  protected abstract void addListValue(
    A listContents,
    JsonSchemaPropertyImpl propertySchema,
    String propertyName,
    Object value);

  /**
   * Returns true if the array value is now empty, meaning no elements were successfully added
   * @param listContents  The array to check
   * @return True if the array is empty
   */
  protected abstract boolean isListValueEmpty(A listContents);

  /**
   * Converts a JsonObject into a container value.
   * <p/>
   * The <code>schemaDefinition</code> parameter is used to validate the JsonObject's properties and values
   * but is not required. If null is passed as the schemaDefinition parameter, values are serialized using
   * the default mappings for their types.
   * <p/>
   * If <code>schemaDefinition</code> is specified, any values which cannot be expressed in the schema, such as:
   * <ul>
   *   <li>properties not found in the schema</li>
   *   <li>properties set to <code>null</code> when null properties are included and the schema doesn't allow null</li>
   *   <li>values set that cannot be reasonably interpreted as the type specified in the schema</li>
   *   <li>array values set to null when the array items are not allowed to be null</li>
   * </ul>
   * will cause validation errors.  Detailed information about how each value is serialized is available in the comments for
   * {@link #serializeScalar(Object, JsonSchemaPropertyImpl, String, boolean)}.
   * <p/>
   *
   * @param jsonObject  The JsonObject to convert.
   * @param schemaDefinition  The JSON schema definition to use when mapping properties of the JsonObject.
   * @param containingSchemaProperty  The containing schema property for the value being serialized
   * @param containingPropertyName  The name of the property being serialized
   * @param arrayElement  If true, the value being serialized is the contents of an array
   * @return A container representing the contents of the JsonObject
   *
   * @see #serializeScalar(Object, JsonSchemaPropertyImpl, String, boolean)
   */
  protected C serializeJsonObject(JsonObject jsonObject, JsonSchemaDefinitionImpl schemaDefinition,
                                  JsonSchemaPropertyImpl containingSchemaProperty, String containingPropertyName, boolean arrayElement)
  {
    C resultNode = createContainer(schemaDefinition, containingSchemaProperty, containingPropertyName, arrayElement);

    // Keys are visited in sorted order so the output property order and the order of validation
    // issues are the same whatever order the JsonObject iterates in.
    jsonObject
      .keySet()
      .stream()
      .sorted()
      .forEach(key -> {

        JsonSchemaPropertyImpl schemaProperty = null;
        if (schemaDefinition != null) {
          schemaProperty = schemaDefinition.getPropertyOrDefault(key);
          if (schemaProperty == null) {
            // A property was specified that isn't part of the schema
            addValidationError("Java.REST.Runtime.Serialization.NoPropertyFound", schemaDefinition.getFullyQualifiedName(), key);
          }
        }

        Object rawValue = jsonObject.get(key);
        Object value = serializeValue(rawValue, schemaProperty, key, false);

        // Perform serialization-specific constraint validation of the value
        JsonValidationUtils.validateSerializationConstraints(schemaProperty, rawValue, value, _jsonSerializationOptions, _validationResult);

        // A value that failed to serialize also arrives here as null, because serializeValue
        // returns null after recording its error. It is handled exactly like a property explicitly
        // set to null.
        if (value == null) {
          // Processing of null properties is based on opt-in value of IncludeNullProperties option
          if (_jsonSerializationOptions.getIncludeNullProperties(false)) {
            // Nullable is the rule when there is no schema property; otherwise the property must be marked nullable
            boolean allowNullValues = schemaProperty == null || Boolean.TRUE.equals(schemaProperty.getConstraints().getXGwNullable());

            if (allowNullValues) {
              // Note: schema property can be null with IncludeNullProperties property for generic
              // payload serialization without a schema definition
              setValue(resultNode, key, schemaProperty, null);
            }
            else {
              // schemaProperty is non-null here, because allowNullValues can only be false when a
              // schema property exists.
              addValidationError("Java.REST.Runtime.Serialization.PropertyNotNullable", schemaProperty.getName());
            }
          }
        }
        else {
          setValue(resultNode, key, schemaProperty, value);
        }

      });

    // Output validation is opt-in and runs only after every property has been serialized, so it
    // checks the source JsonObject rather than the container.
    if (_jsonSerializationOptions.getValidateOutput(false)) {
      validateJsonObject(jsonObject, schemaDefinition);
    }
    return resultNode;
  }

  /**
   * Validates a JsonObject after value serialization is done, checking required properties and running the
   * custom validators of the schema definition.
   * @param jsonObject  The JsonObject to validate
   * @param schemaDefinition  The schema definition used to serialize the JsonObject
   */
  private void validateJsonObject(JsonObject jsonObject, JsonSchemaDefinitionImpl schemaDefinition)
  {
    // Only worth taking the time to execute custom property validators if some exist
    boolean hasCustomPropertyValidators = schemaDefinition != null && !schemaDefinition.getPropertiesWithCustomValidators().isEmpty();
    if (schemaDefinition != null) {
      for (String propertyName : schemaDefinition.getRequiredPropertyNames()) {
        // Only the presence of the key is checked, so a required property that is present with a
        // null value passes this check.
        if (!jsonObject.containsKey(propertyName)) {
          addValidationError("Java.REST.Runtime.Validation.Schema.MissingRequiredProperty", propertyName);
        }
      }
      if (hasCustomPropertyValidators) {
        JsonValidationUtils.executeCustomPropertyValidators(schemaDefinition, jsonObject, null, null, Collections.emptySet(), _validationResult);
      }
      JsonValidationUtils.executeCustomObjectValidators(schemaDefinition, jsonObject, null, _validationResult);
    }
  }

  /**
   * Serialize an individual object value based on its <code>propertyName</code> and <code>property</code>.
   * <p/>
   * If it's a complex type, such as an {@link gw.api.json.JsonObject} or List, further recursion is done, using the definition based on the given
   * <code>property</code> as needed.
   *
   * @param value  The object value
   * @param property  The property schema definition for the object value.
   * @param arrayElement  true if the <code>value</code> is part of an array
   * @param propertyName  The name of object value
   * @return The serialized value for <code>value</code>, or null if the value couldn't be serialized.
   */
  private Object serializeValue(Object value, JsonSchemaPropertyImpl property, String propertyName,
                                boolean arrayElement)
  {
    if (value == null) {
      return null;
    }
    else if (value instanceof JsonObject) {
      JsonSchemaDefinitionImpl objectDefinition = null;
      if (property != null) {
        // Verify that there's an object at the expected nesting level in the schema
        if (property.isObject() && !arrayElement) {
          objectDefinition = property.getReferencedDefinition();
        }
        else if (property.isObjectArray() && arrayElement) {
          objectDefinition = property.getRequiredItems().getReferencedDefinition();
        }
        else {
          addWrongValueTypeErrorMessage(property, propertyName, value, arrayElement);
          return null;
        }
      }

      // With no schema property, objectDefinition stays null and the nested object is serialized
      // with default type mappings.
      return serializeJsonObject((JsonObject) value, objectDefinition, property, propertyName, arrayElement);
    }
    else if (value instanceof List) {
      // When a schema exists, a List is accepted only as the value of an array property. A list
      // inside an array (arrayElement true) is rejected, so nested arrays are never accepted
      // against a schema. Without a schema, nested lists are serialized.
      if (property != null && (arrayElement || property.isScalar() || property.isObject())) {
        addWrongValueTypeErrorMessage(property, propertyName, value, arrayElement);
        return null;
      }
      // serializeList passes arrayElement=true for each element, which makes the element checks
      // below apply to the item schema.
      return serializeList((List) value, property, propertyName);
    }
    else {
      // Any value which isn't a JsonObject or List instance is treated as a scalar value
      if (property != null) {
        // A scalar array property requires the value to be an element, and a plain scalar property
        // requires it not to be. For example, a bare String set on a scalar array property, or a
        // String inside a list for a plain scalar property, is reported as a mismatch.
        if (property.isObject() || property.isObjectArray() || property.isScalarArray() != arrayElement) {
          addWrongValueTypeErrorMessage(property, propertyName, value, arrayElement);
          return null;
        }
      }

      return serializeScalar(value, property, propertyName, arrayElement);
    }
  }

  /**
   * Builds the array contents element by element. It returns null when the array ends up empty and
   * empty arrays are excluded, and the caller then treats the property as null.
   */
  private A serializeList(List list, JsonSchemaPropertyImpl property, String propertyName)
  {
    A listContents = createListContainer(property, propertyName);
    for (Object listValue : (List<?>) list) {
      if (listValue == null) {
        // Processing of null items depends on IncludeNullItems option
        if (_jsonSerializationOptions.getIncludeNullItems(false)) {
          // property is an array property here, because serializeValue rejects lists for scalar
          // and object properties before calling this method.
          boolean allowNullItems = property == null ||
                                   Boolean.TRUE.equals(property.getRequiredItems().getConstraints().getXGwNullable());

          if (allowNullItems) {
            // serializeValue(null, ...) always returns null, so this adds an explicit null item.
            addListValue(listContents, property, propertyName, serializeValue(null, property, propertyName, true));
          }
          else {
            addValidationError("Java.REST.Runtime.Serialization.PropertyItemNotNullable",
                               property.getName());
          }
        }
      }
      else {
        // An element that fails to serialize is passed to addListValue as null, after its error
        // has been recorded.
        addListValue(listContents, property, propertyName, serializeValue(listValue, property, propertyName, true));
      }
    }

    // An empty array is omitted unless the IncludeEmptyArrays option allows it
    if (isListValueEmpty(listContents) && !_jsonSerializationOptions.getIncludeEmptyArrays(true)) {
      return null;
    }
    else {
      return listContents;
    }

  }

  /**
   * Serialize a scalar value (one which does not have a corresponding nested schema definition, such as a String or
   * BigDecimal) based on the property schema.
   * <p/>
   * The value will be serialized based on the following rules:
   * <ul>
   *   <li>If a property schema was provided, the value will be matched against the data converter for the
   *       formatted type of the property.  If it can't be matched, a validation error is added.</li>
   *   <li>If no property schema was provided, the data converter for the default mapping of the value's type
   *       is used.</li>
   *   <li>In the case that no property schema was provided and the type has no default mapping,
   *       a validation error is added.</li>
   * </ul>
   * <p/>
   *
   * @param value  The value to serialize as a simple type.
   * @param property  An optional schema definition for the object.
   * @param propertyName  An optional property name to use in the validation error if the value cannot be serialized
   * @param arrayElement  true if <code>value</code> is an array element
   * @return the JsonNode value for the scalar <code>value</code> or <code>null</code> if the value could not be serialized for any reason
   */
  private JsonNode serializeScalar(Object value, JsonSchemaPropertyImpl property, String propertyName, boolean arrayElement)
  {
    FormattedJsonType formattedJsonType;
    JsonDataConverter dataConverter;

    if (property != null) {
      if (arrayElement) {
        // For array elements the expected type comes from the item schema, not from the array
        // property itself.
        formattedJsonType = property.getRequiredItems().getRequiredFormattedType();
      }
      else {
        formattedJsonType = property.getRequiredFormattedType();
      }

      // With a schema, the converter is chosen by the schema's formatted type, not by the value's
      // class. canAcceptValue then decides whether the value fits that type.
      dataConverter =  JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
      if (dataConverter == null) {
        addValidationError("Java.REST.Runtime.Serialization.NoSerializerForProperty",
                           propertyName,
                           property.getContainerType().getFullyQualifiedName(),
                           formattedTypeName(formattedJsonType));
        return null;
      }
      else if (!dataConverter.canAcceptValue(value)) {
        if (arrayElement) {
          addValidationError("Java.REST.Runtime.Serialization.BadElementType",
                             propertyName,
                             property.getContainerType().getFullyQualifiedName(),
                             formattedTypeName(formattedJsonType),
                             getITypeForValue(value).getName());
        }
        else {
          addValidationError("Java.REST.Runtime.Serialization.BadValueType",
                             propertyName,
                             property.getContainerType().getFullyQualifiedName(),
                             formattedTypeName(formattedJsonType),
                             getITypeForValue(value).getName());
        }
        return null;
      }
    }
    else {
      // Without a schema, the JSON type is inferred from the value's type. A type with no default
      // mapping is reported and yields null.
      IType valueType = getITypeForValue(value);
      try {
        formattedJsonType = JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType(valueType);
      }
      catch (JsonValidationException e) {
        addValidationError("Java.REST.Runtime.Serialization.CannotSerializeType",
                           valueType.getName(), e.getMessage());
        return null;
      }

      dataConverter =  JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    }
    return dataConverter.objectToJson(value);
  }

  /**
   * Detects the IType corresponding to <code>value</code>.  This uses the default class mappings of this serializer
   * and falls back to {@link gw.lang.reflect.TypeSystem#getFromObject(Object)} in case
   * the class isn't mapped to anything.
   *
   * @param value  The object value to retrieve a corresponding IType for.
   * @return The IType corresponding to the underlying Java/Gosu type of <code>value</code>
   */
  private IType getITypeForValue(Object value)
  {
    // A TypeKey is mapped through its intrinsic type rather than its Java class.
    if (value instanceof TypeKey) {
      return ((TypeKey) value).getIntrinsicType();
    }
    else {
      Class cls = value.getClass();

      // The lookup uses the exact class, so a subclass of a mapped class (for example a subclass
      // of Date) is not found here. It falls through to TypeSystem.getFromObject instead.
      IType type = _defaultTypes.get().get(cls);
      if (type != null) {
        return type;
      }
      return TypeSystem.getFromObject(value);
    }
  }

  /**
   * The mapping table is built through a memoizing supplier rather than eagerly in the field
   * initializer.
   */
  private static Supplier<Map<Class, IType>> _defaultTypes = Suppliers.memoize(JsonObjectSerializerBase::defaultTypeMappings);

  private static Map<Class, IType> defaultTypeMappings()
  {
    // Keys are wrapper classes because primitive values stored in a JsonObject arrive boxed.
    // byte[] maps to the array type of primitive byte.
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
  
  private void addWrongValueTypeErrorMessage(JsonSchemaPropertyImpl property, String propertyName,
                                             Object value, boolean arrayElement)
  {
    // If the property matches none of the four kinds below, the expected type name is passed to
    // the message as null.
    String expectedTypeName = null;
    // Array kinds are tested before object and scalar kinds, and the first matching kind
    // determines the reported expected type.
    if (property.isObjectArray()) {
      expectedTypeName = "List<JsonObject>";
    }
    else if (property.isScalarArray()) {
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(property.getRequiredItems().getFormattedType());
      if (dataConverter == null) {
        expectedTypeName = "List";
      }
      else {
        // Only the first accepted type of the item converter is named, so the message shows a
        // single element type, such as List<String>.
        expectedTypeName = "List<" + dataConverter.getAcceptedTypes()[0].getRelativeName() + ">";
      }
    }
    else if (property.isObject()) {
      expectedTypeName = "JsonObject";
    }
    else if (property.isScalar()) {
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(property.getFormattedType());
      if (dataConverter == null) {
        expectedTypeName = "scalar object";
      }
      else {
        // A converter may accept more than one type; the first one is reported to keep the message readable
        expectedTypeName = dataConverter.getAcceptedTypes()[0].getRelativeName();
      }
    }

    if (arrayElement) {
      addValidationError("Java.REST.Runtime.Serialization.ArrayElementTypeMismatch",
                         propertyName, property.getContainerType().getFullyQualifiedName(),
                         expectedTypeName, getITypeForValue(value).getName());
    }
    else {
      addValidationError("Java.REST.Runtime.Serialization.ValueTypeMismatch",
                         propertyName, property.getContainerType().getFullyQualifiedName(),
                         expectedTypeName, getITypeForValue(value).getName());
    }
  }

  private String formattedTypeName(FormattedJsonType formattedJsonType)
  {
    return formattedJsonType.toString();
  }

  private void addValidationError(@PropertyKey(resourceBundle = BUNDLE) String key, Object... args)
  {
    // Without a validation result, errors are silently dropped, and the failing values still come
    // back as null.
    if (_validationResult != null) {
      // Issues carry an empty location; the property and type names in the arguments are the only
      // way to identify where the issue occurred.
      _validationResult.addIssue(new JsonLocation((String) null, null), JsonValidationIssueSeverity.Error, key, args);
    }
  }

  @NonNls
  private static final String BUNDLE = "locale.display";
}
