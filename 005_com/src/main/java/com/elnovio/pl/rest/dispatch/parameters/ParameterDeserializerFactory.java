/*
 * Builds the deserializer for each Swagger parameter of one operation, choosing the build path by
 * the parameter's location. For path, query and header parameters it runs a fixed chain: parse the
 * declared type, build the formatted element type, resolve the collection format, load a data
 * converter, convert any default value, then build constraint and custom validators. Body
 * parameters instead resolve a schema and pick one request-body deserializer per consumed media
 * type. Every configuration problem is added as an Error issue to the shared JsonValidationResult,
 * and the factory then returns an ErrantParameterDeserializer rather than failing. The throwable
 * helpers record an issue and return a private exception, which the create methods catch to stop
 * the chain at the first bad step.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.rest.dispatch.SchemaResolver;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ParameterConstraintValidatorFactory;
import com.elnovio.pl.rest.dispatch.validation.CustomValidatorFactory;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;
import gw.api.rest.swagger.SwaggerParameter;
import gw.api.rest.validation.SwaggerParameterValidator;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class ParameterDeserializerFactory {
  /**
   * Used for the operation name in every message, for its location in the no-consumes error and
   * for its root when resolving body schemas.
   */
  private SwaggerOperationImpl _operation;
  /**
   * Media types the operation accepts; only the body path reads them.
   */
  private List<String> _consumes;
  /**
   * Passed through to SchemaResolver so that body schemas can be loaded by name.
   */
  private Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  /**
   * Shared sink for configuration issues, also handed to the validator factories; this class only
   * adds to it.
   */
  private JsonValidationResult _validationResult;

  public ParameterDeserializerFactory(
      SwaggerOperationImpl operation,
      List<String> consumes,
      Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
      JsonValidationResult validationResult) {
    _operation = operation;
    _consumes = consumes;
    _schemaLoader = schemaLoader;
    _validationResult = validationResult;
  }

  /**
   * The body parameter type is used only for body parameters. A formData parameter is recorded as
   * unsupported and gets an errant deserializer. The default branch throws instead of recording an
   * issue, because it is reached only for a location value the switch does not know.
   */
  public ParameterDeserializer createParameterDeserializer(
      SwaggerParameterImpl swaggerParameter, IType bodyParameterType) {
    switch (swaggerParameter.getIn()) {
      case body:
        return createBodyParameterDeserializer(swaggerParameter, _consumes, bodyParameterType);
      case path:
        return createPathParameterDeserializer(swaggerParameter);
      case query:
        return createQueryParameterDeserializer(swaggerParameter);
      case header:
        return createHeaderParameterDeserializer(swaggerParameter);
      case formData:
        addObjectError(
            swaggerParameter,
            "Java.REST.Configuration.Validation.FormParametersNotSupported",
            _operation.getOperationName());
        return new ErrantParameterDeserializer(swaggerParameter);
      default:
        throw new IllegalArgumentException(
            "Unexpected parameter location " + swaggerParameter.getIn());
    }
  }

  private ParameterDeserializer createQueryParameterDeserializer(SwaggerParameterImpl parameter) {
    try {
      // The steps run in this order because each one needs the results before it: the formatted
      // type and collection format need the native type, and default conversion needs the
      // converter.
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat =
          resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      // The last argument tells the converter whether the default must be a JSON array; for
      // arrays, each element is converted with the element converter.
      Object defaultValue =
          convertDefaultValue(
              parameter, dataConverter, formattedJsonType, jsonType == NativeJsonType.array);
      // The converter works on single elements, so for array parameters the Java type is widened
      // to a List of that element type. For example, an array of integers becomes a List of
      // whatever object type the integer converter yields.
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators =
          ParameterConstraintValidatorFactory.buildConstraintValidators(
              _operation, parameter, elementType, formattedJsonType, dataConverter,
              _validationResult);
      List<? extends SwaggerParameterValidator> customValidators =
          CustomValidatorFactory.buildCustomValidators(
              _operation, parameter, _validationResult);
      return new QueryParameterDeserializer(
          _operation,
          parameter,
          collectionFormat,
          defaultValue,
          Boolean.TRUE.equals(parameter.getAllowEmptyValue()),
          formattedJsonType,
          dataConverter,
          constraintValidators,
          customValidators);
    } catch (ParameterValidationException e) {
      // The failing step has already recorded its issue, so the exception itself carries nothing
      // and is dropped.
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * Follows the same chain as the query builder but converts no default value, and the constructor
   * takes none.
   */
  private ParameterDeserializer createPathParameterDeserializer(SwaggerParameterImpl parameter) {
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat =
          resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators =
          ParameterConstraintValidatorFactory.buildConstraintValidators(
              _operation, parameter, elementType, formattedJsonType, dataConverter,
              _validationResult);
      List<? extends SwaggerParameterValidator> customValidators =
          CustomValidatorFactory.buildCustomValidators(
              _operation, parameter, _validationResult);

      return new PathParameterDeserializer(
          _operation,
          parameter,
          collectionFormat,
          formattedJsonType,
          dataConverter,
          constraintValidators,
          customValidators);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * Follows the same chain as the query builder, including the default value, but it has no
   * allowEmptyValue flag.
   */
  private ParameterDeserializer createHeaderParameterDeserializer(
      SwaggerParameterImpl parameter) {
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat =
          resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      Object defaultValue =
          convertDefaultValue(
              parameter, dataConverter, formattedJsonType, jsonType == NativeJsonType.array);
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators =
          ParameterConstraintValidatorFactory.buildConstraintValidators(
              _operation, parameter, elementType, formattedJsonType, dataConverter,
              _validationResult);
      List<? extends SwaggerParameterValidator> customValidators =
          CustomValidatorFactory.buildCustomValidators(
              _operation, parameter, _validationResult);

      return new HeaderParameterDeserializer(
          _operation,
          parameter,
          collectionFormat,
          defaultValue,
          formattedJsonType,
          dataConverter,
          constraintValidators,
          customValidators);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * A type name that byName maps to null is rejected, and so are object and null. Only scalar
   * types and array pass. The issue is attached to the parameter's "type" property.
   */
  private NativeJsonType parseParameterType(SwaggerParameterImpl parameter) {
    String typeString = parameter.getType();
    NativeJsonType jsonType = NativeJsonType.byName(typeString);
    if (
        jsonType == null ||
        jsonType == NativeJsonType.object ||
        jsonType == NativeJsonType.null_type) {
      throw throwablePropertyError(
          parameter,
          "type",
          "Java.REST.Configuration.Validation.InvalidParameterType",
          _operation.getOperationName(),
          parameter.getName(),
          typeString);
    }
    return jsonType;
  }

  private FormattedJsonType constructFormattedType(
      SwaggerParameterImpl parameter, NativeJsonType jsonType) {
    // Array items must be a scalar type, so nested arrays are rejected as well as object and null.
    // The format and x-gw-type are then taken from the items rather than from the parameter.
    if (jsonType == NativeJsonType.array) {
      NativeJsonType itemsType = NativeJsonType.byName(parameter.getItems().getType());
      if (itemsType == null ||
          itemsType == NativeJsonType.array ||
          itemsType == NativeJsonType.null_type ||
          itemsType == NativeJsonType.object) {
        throw throwablePropertyError(
            parameter.getItems(),
            "type",
            "Java.REST.Configuration.Validation.InvalidItemsType",
            _operation.getOperationName(),
            parameter.getName(),
            parameter.getItems().getType());
      }
      return new FormattedJsonType(
          itemsType, parameter.getItems().getFormat(), parameter.getItems().getXGwType());
    } else {
      // For a non-array parameter, the parameter's own format and x-gw-type define the element.
      return new FormattedJsonType(jsonType, parameter.getFormat(), parameter.getXGwType());
    }
  }

  private SwaggerTypeFields.CollectionFormat resolveCollectionFormat(
      SwaggerParameterImpl parameter, NativeJsonType jsonType) {
    SwaggerTypeFields.CollectionFormat declaredCollectionFormat = parameter.getCollectionFormat();
    // A non-array parameter gets null, and the deserializers treat that as a single value. An
    // array with no declared format defaults to csv. The multi format, which repeats the
    // parameter, is rejected unless the parameter is in query or formData, so a path or header
    // array declared as multi records an error on "collectionFormat".
    if (jsonType == NativeJsonType.array) {
      if (
          declaredCollectionFormat == SwaggerTypeFields.CollectionFormat.multi &&
          parameter.getIn() != SwaggerParameter.ParameterLocation.query &&
          parameter.getIn() != SwaggerParameter.ParameterLocation.formData) {
        throw throwablePropertyError(
            parameter,
            "collectionFormat",
            "Java.REST.Configuration.Validation.MultiCollectionFormatNotAllowed",
            _operation.getOperationName(),
            parameter.getName());
      }
      return declaredCollectionFormat == null
             ? SwaggerTypeFields.CollectionFormat.csv
             : declaredCollectionFormat;
    } else {
      return null;
    }
  }

  private JsonDataConverter loadDataConverter(
      SwaggerParameterImpl parameter, FormattedJsonType formattedJsonType) {
    // Any RuntimeException from the converter lookup is turned into a NoJsonDataConverter issue on
    // the parameter object, and the formatted type's string form is included in the message.
    try {
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    } catch (RuntimeException e) {
      throw throwableObjectError(
          parameter,
          "Java.REST.Configuration.Validation.NoJsonDataConverter",
          _operation.getOperationName(),
          parameter.getName(),
          formattedJsonType.toString());
    }
  }

  /**
   * A missing default yields null. An array parameter must have a List default, and each element
   * is converted in order into a new list. For example, a default of [1, 2] with integer items
   * converts "1" and then "2". An empty list yields an empty converted list.
   */
  private Object convertDefaultValue(
      SwaggerParameterImpl parameter, JsonDataConverter dataConverter,
      FormattedJsonType elementType, boolean isArray) {
    Object defaultValue = parameter.getDefault();
    if (defaultValue == null) {
      return null;
    } else if (isArray) {
      if (!(defaultValue instanceof List)) {
        throw throwablePropertyError(
            parameter,
            "default",
            "Java.REST.Configuration.Validation.DefaultValueShouldBeAnArray",
            _operation.getOperationName(),
            defaultValue.toString());
      }
      List defaultValueList = (List) defaultValue;
      List<Object> convertedList = new ArrayList<>();
      for (Object element : defaultValueList) {
        convertedList.add(convertSingleElement(parameter, element, dataConverter, elementType,
                                               true));
      }
      return convertedList;
    } else {
      return convertSingleElement(parameter, defaultValue, dataConverter, elementType, false);
    }
  }

  /**
   * Each scalar goes through the converter's string form, so it is parsed the same way a request
   * string would be. BigDecimal uses toPlainString, so a value of 1E+3 becomes "1000" instead of
   * scientific notation. Any other type, such as a nested list or a map, is rejected, with a
   * different message key for an array element than for a single default.
   */
  private Object convertSingleElement(
      SwaggerParameterImpl parameter, Object value, JsonDataConverter dataConverter,
      FormattedJsonType elementType, boolean arrayElement) {
    String stringDefaultValue;
    if (value instanceof String || value instanceof Boolean || value instanceof Integer ||
        value instanceof Double) {
      stringDefaultValue = value.toString();
    } else if (value instanceof BigDecimal) {
      stringDefaultValue = ((BigDecimal) value).toPlainString();
    } else if (arrayElement) {
      throw throwablePropertyError(
          parameter,
          "default",
          "Java.REST.Configuration.Validation.DefaultValueElementShouldBeAScalar",
          _operation.getOperationName());
    } else {
      throw throwablePropertyError(
          parameter,
          "default",
          "Java.REST.Configuration.Validation.DefaultValueShouldBeAScalar",
          _operation.getOperationName());
    }
    try {
      // A converter failure is reported with the string that was tried and the expected element
      // type.
      return dataConverter.stringToObject(stringDefaultValue);
    } catch (RuntimeException e) {
      if (arrayElement) {
        throw throwablePropertyError(
            parameter,
            "default",
            "Java.REST.Configuration.Validation.BadDefaultElementValue",
            _operation.getOperationName(),
            stringDefaultValue,
            elementType);
      } else {
        throw throwablePropertyError(
            parameter,
            "default",
            "Java.REST.Configuration.Validation.BadDefaultValue",
            _operation.getOperationName(),
            stringDefaultValue,
            elementType);
      }
    }
  }

  private ParameterDeserializer createBodyParameterDeserializer(
      SwaggerParameterImpl parameter, List<String> consumes, IType bodyParameterType) {

    // Resolve the schema
    SwaggerSchema parameterSchema = parameter.getSchema();
    // A body parameter needs a schema with exactly one of $ref or type. A missing schema is
    // reported on the parameter, while a schema with neither or both is reported on the schema
    // object.
    if (parameterSchema == null) {
      addObjectError(
          parameter,
          "Java.REST.Configuration.Validation.BodyParameterWithNoSchema",
          _operation.getOperationName()
      );
      return new ErrantParameterDeserializer(parameter);
    }
    if (parameterSchema.get$ref() == null && parameterSchema.getType() == null) {
      addObjectError(
          parameterSchema,
          "Java.REST.Configuration.Validation.BodyParameterWithNoSchema",
          _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    }
    if (parameterSchema.get$ref() != null && parameterSchema.getType() != null) {
      addObjectError(
          parameterSchema,
          "Java.REST.Configuration.Validation.BodyParameterWithSchemaRefAndType",
          _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    }
    // Localized label used by SchemaResolver when it reports issues for this parameter.
    String parameterName =
        DisplayKey.get(
            "Java.REST.Configuration.Validation.ParameterName",
            parameter.getName(), _operation.getOperationName());
    // Resolving into a fresh result lets only this schema's issues decide failure. Issues already
    // in the shared result from other parameters must not make this body parameter errant.
    JsonValidationResult tempResult = new JsonValidationResult();
    JsonSchemaDefinitionImpl schemaDefinition =
        SchemaResolver.resolveSchema(
            _operation.getRoot(), parameter.getSchema(), parameterName, _schemaLoader, tempResult);
    if (tempResult.hasIssues()) {
      _validationResult.addAll(tempResult);
      return new ErrantParameterDeserializer(parameter);
    }

    // Having no consumed media types leaves no way to read a body, so the error is attached to the
    // operation rather than to the parameter.
    if (consumes.size() == 0) {
      addObjectError(
          _operation,
          "Java.REST.Configuration.Validation.BodyParameterWithNoConsumes",
          _operation.getOperationName());
      return  new ErrantParameterDeserializer(parameter);
    }

    // Maps each consumed media type to its own deserializer. An IllegalArgumentException from
    // parsing the type or from finding a deserializer aborts the whole parameter at the first bad
    // entry, and its message is passed into the issue.
    Map<MediaType, RequestBodyDeserializer> deserializersByContentType = new HashMap<>();
    for (String contentTypeString : consumes) {
      try {
        MediaType contentType = MediaType.parse(contentTypeString);
        RequestBodyDeserializer deserializer =
            RequestBodyDeserializers.getExplicitDeserializer(
                contentType, bodyParameterType, parameterSchema, schemaDefinition);
        deserializersByContentType.put(contentType, deserializer);
      } catch (IllegalArgumentException e) {
        addObjectError(
            parameter,
            "Java.REST.Configuration.Validation.NoBodyDeserializer",
            _operation.getOperationName(),
            e.getMessage());
        return new ErrantParameterDeserializer(parameter);
      }
    }

    return new BodyParameterDeserializer(parameter, bodyParameterType, deserializersByContentType);
  }

  /**
   * Points the issue at one named property of the object, such as "type" or "default".
   */
  private void addPropertyError(
      BaseSwaggerObject contextObject,
      String propertyName,
      @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey,
      Object... messageArgs) {
    _validationResult.addIssue(
        new JsonValidationIssue(
            contextObject.getLocation().getPropertyLocations(propertyName),
            JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  /**
   * Points the issue at the object as a whole.
   */
  private void addObjectError(
      BaseSwaggerObject contextObject,
      @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey,
      Object... messageArgs) {
    _validationResult.addIssue(
        new JsonValidationIssue(
            contextObject.getLocation().getObjectLocations(),
            JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  /**
   * Returns the exception instead of throwing it, so callers can write "throw
   * throwableObjectError(...)" and the compiler sees that the path ends there.
   */
  private ParameterValidationException throwableObjectError(
      BaseSwaggerObject contextObject,
      @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey,
      Object... messageArgs) {
    addObjectError(contextObject, messageKey, messageArgs);
    return new ParameterValidationException();
  }

  private ParameterValidationException throwablePropertyError(
      BaseSwaggerObject contextObject,
      String propertyName,
      @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey,
      Object... messageArgs) {
    addPropertyError(contextObject, propertyName, messageKey, messageArgs);
    return new ParameterValidationException();
  }

  // Used internally to abort on configuration errors; captures no stack trace.
  private static class ParameterValidationException extends RuntimeException {
    @Override
    public synchronized Throwable fillInStackTrace() {
      return this;
    }
  }
  @NonNls
  public static final String BUNDLE = "locale.display";
}
