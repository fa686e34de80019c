/*
 * Turns each Swagger parameter of one operation into a ParameterDeserializer, chosen by where the
 * parameter is carried: body, path, query, header or form data. Each builder checks the declared
 * type, items, collection format, default value and content types. It then loads a data converter,
 * builds constraint and custom validators and constructs the matching deserializer. Configuration
 * problems are not thrown to the caller; they become error issues in the JsonValidationResult
 * given to the constructor, and the parameter gets an ErrantParameterDeserializer so the remaining
 * parameters can still be built. Inside the class, helpers report a problem by recording the issue
 * and throwing a private stackless exception that the builders catch.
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
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;
import gw.api.rest.RestUploadFile;
import gw.api.rest.swagger.SwaggerParameter;
import gw.api.rest.validation.SwaggerParameterValidator;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Builds the deserializers for Swagger parameters.
 */
public class ParameterDeserializerFactory {
  private SwaggerOperationImpl _operation;
  private List<String> _consumes;
  private String _fqMethodName;
  /**
   * Maps a schema reference string to a loaded schema. It is only handed on to SchemaResolver, for
   * body schemas and for form-data x-gw schema refs.
   */
  private Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  /**
   * Shared sink for every configuration error found while building. It is appended to and never
   * cleared, so one result can gather issues from all parameters of the operation.
   */
  private JsonValidationResult _validationResult;

  public ParameterDeserializerFactory(SwaggerOperationImpl operation, List<String> consumes, String fqMethodName,
                                      Function<String, ? extends JsonSchemaWithValidation> schemaLoader, JsonValidationResult validationResult) {
    _operation = operation;
    _consumes = consumes;
    _fqMethodName = fqMethodName;
    _schemaLoader = schemaLoader;
    _validationResult = validationResult;
  }

  /**
   * Only the body and form-data builders use the consumes list and the Java parameter type; the
   * other locations ignore parameterType. An unknown location throws instead of producing an
   * errant deserializer.
   */
  public ParameterDeserializer createParameterDeserializer(SwaggerParameterImpl swaggerParameter, IType parameterType) {
    switch (swaggerParameter.getIn()) {
      case body:
        return createBodyParameterDeserializer(swaggerParameter, _consumes, parameterType);
      case path:
        return createPathParameterDeserializer(swaggerParameter);
      case query:
        return createQueryParameterDeserializer(swaggerParameter);
      case header:
        return createHeaderParameterDeserializer(swaggerParameter);
      case formData:
        return createFormDataParameterDeserializer(swaggerParameter, _consumes, parameterType);
      default:
        throw new IllegalArgumentException("Unexpected parameter location " + swaggerParameter.getIn());
    }
  }

  /**
   * The steps must run in this order: the formatted type needs the checked native type, the
   * converter needs the formatted type, and the default needs the converter. A
   * ParameterValidationException from any step has already logged its issue, so it only has to be
   * mapped to an errant deserializer.
   */
  private ParameterDeserializer createQueryParameterDeserializer(SwaggerParameterImpl parameter) {
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat = resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      Object defaultValue = convertDefaultValue(parameter, dataConverter, formattedJsonType, jsonType == NativeJsonType.array);
      IType elementType = dataConverter.getObjectType();
      // For arrays the converter works on single items, so the type seen by the constraint
      // validators is widened to a List of the converter's object type. For example, items of type
      // integer give a List parameterized by that object type.
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators = ParameterConstraintValidatorFactory.buildConstraintValidators(_operation, parameter, elementType, formattedJsonType, dataConverter, _validationResult);
      List<? extends SwaggerParameterValidator> customValidators = CustomValidatorFactory.buildCustomValidators(_operation, parameter, _validationResult);
      // A missing allowEmptyValue (null) counts as false, because only Boolean.TRUE passes the
      // equals check.
      return new QueryParameterDeserializer(_operation, parameter, collectionFormat, defaultValue, Boolean.TRUE.equals(parameter.getAllowEmptyValue()), formattedJsonType, dataConverter, constraintValidators, customValidators);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * Form data needs exactly one consumes entry, and it must parse and be compatible with
   * multipart/form-data. These checks come before any type parsing, so a bad consumes list is
   * reported once per parameter with nothing else.
   */
  private ParameterDeserializer createFormDataParameterDeserializer(SwaggerParameterImpl parameter, List<String> consumes, IType parameterType) {
    // An empty list or one with two entries (for example JSON plus multipart) is rejected here,
    // and the count is included in the message.
    if (consumes.size() != 1) {
      addObjectError(_operation, "Java.REST.Configuration.Validation.FormDataParameterWithUnexpectedConsumes", _operation.getOperationName(), parameter.getName(), consumes.size());
      return new ErrantParameterDeserializer(parameter);
    }
    String consume = consumes.get(0);
    try {
      MediaType mediaType = MediaType.parse(consume);
      if (!MediaType.MULTIPART_FORM_DATA.isCompatible(mediaType)) {
        addObjectError(_operation, "Java.REST.Configuration.Validation.FormDataParameterWithUnmatchedConsumes", _operation.getOperationName(), parameter.getName(), consume);
        return new ErrantParameterDeserializer(parameter);
      }
    } catch (IllegalArgumentException e) {
      addObjectError(_operation, "Java.REST.Configuration.Validation.FormDataParameterWithInvalidConsumes", _operation.getOperationName(), consume);
      return new ErrantParameterDeserializer(parameter);
    }

    // A primitive Java parameter cannot hold null. If the parameter is optional and declares no
    // default, there may be no value to pass, so the mapping is rejected. A default value, or
    // required set to true, avoids this.
    if (parameterType != null && parameterType.isPrimitive() &&
            parameter.getDefault() == null && parameter.getRequired() != Boolean.TRUE) {
      addObjectError(parameter, "Java.REST.Configuration.Validation.PrimitiveParameterError",
              _fqMethodName, parameter.getName(), parameterType.getName());
      return new ErrantParameterDeserializer(parameter);
    }

    // Built before the file branch, so file-typed parameters get custom validators as well.
    List<? extends SwaggerParameterValidator> customValidators = CustomValidatorFactory.buildCustomValidators(_operation, parameter, _validationResult);
    // The Swagger type file is not a JSON type and parseParameterType would reject it, so it is
    // sent down its own path first.
    if (parameter.getType().equals("file")) {
      return createFileTypeFormDataParameterDeserializer(parameter, parameterType, customValidators);
    }
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat = resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      Object defaultValue = convertDefaultValue(parameter, dataConverter, formattedJsonType, jsonType == NativeJsonType.array);
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators = ParameterConstraintValidatorFactory.buildConstraintValidators(_operation, parameter, elementType, formattedJsonType, dataConverter, _validationResult);
      // The x-gw schema ref is optional and gives the form field a JSON schema. If it is absent,
      // schemaDefinition stays null.
      String xGWSchemaRef = parameter.getXGwSchemaRef();
      JsonSchemaDefinitionImpl schemaDefinition = null;
      if (xGWSchemaRef != null) {
        SwaggerSchema xGWSchema = new SwaggerSchema(parameter.getLocation(), xGWSchemaRef, null );
        // A fresh result isolates the issues from this single resolution, so that hasIssues
        // reflects only this parameter. Those issues are then copied into the shared result.
        JsonValidationResult tempResult = new JsonValidationResult();
        schemaDefinition = SchemaResolver.resolveSchema(_operation.getRoot(), xGWSchema, parameter.getName(), _schemaLoader, tempResult);
        if (tempResult.hasIssues()) {
          _validationResult.addAll(tempResult);
          return new ErrantParameterDeserializer(parameter);
        }
      }
      return new MultipartFormDataParameterDeserializer(_operation, parameter, collectionFormat, defaultValue, Boolean.TRUE.equals(parameter.getAllowEmptyValue()), formattedJsonType, dataConverter, constraintValidators, customValidators, parameterType, schemaDefinition);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * When no Java type is known, the target falls back to RestUploadFile. Otherwise the declared
   * Java type must be nominally or structurally assignable to RestUploadFile.
   */
  private ParameterDeserializer createFileTypeFormDataParameterDeserializer(SwaggerParameterImpl parameter, IType parameterType, List<? extends SwaggerParameterValidator> customValidators) {
    if (parameterType == null) {
      parameterType = REST_UPLOAD_FILE.get();
    }
    else if (!TypeUtil.isNominallyOrStructurallyAssignable(parameterType, TypeSystem.get(RestUploadFile.class))) {
      addObjectError(parameter, "Java.REST.Configuration.Validation.FormDataParameterWithUnexpectedRuntimeType", parameter.getName(), parameterType.getName(), RestUploadFile.class.getName());
      return new ErrantParameterDeserializer(parameter);
    }

    // Files are not converted from strings, so no collection format, default, formatted type,
    // converter, constraint validators or schema are supplied. Only the custom validators and the
    // target type are passed.
    return new MultipartFormDataParameterDeserializer(_operation, parameter, null, null, Boolean.TRUE.equals(parameter.getAllowEmptyValue()), null, null, null, customValidators, parameterType, null);
  }

  /**
   * Supplies the RestUploadFile type used as the fallback target for file fields that have no Java
   * type. It is static, so it is shared by all factory instances.
   */
  private static Supplier<IType> REST_UPLOAD_FILE = Suppliers.memoize(() -> TypeSystem.get(RestUploadFile.class));

  /**
   * Unlike query and header, this builder never converts the default value and never reads
   * allowEmptyValue. Only the type, collection format, converter and validators reach
   * PathParameterDeserializer.
   */
  private ParameterDeserializer createPathParameterDeserializer(SwaggerParameterImpl parameter) {
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat = resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators = ParameterConstraintValidatorFactory.buildConstraintValidators(_operation, parameter, elementType, formattedJsonType, dataConverter, _validationResult);
      List<? extends SwaggerParameterValidator> customValidators = CustomValidatorFactory.buildCustomValidators(_operation, parameter, _validationResult);
      return new PathParameterDeserializer(_operation, parameter, collectionFormat, formattedJsonType, dataConverter, constraintValidators, customValidators);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * Same pipeline as query parameters, including the converted default. The difference is that
   * allowEmptyValue is not passed on.
   */
  private ParameterDeserializer createHeaderParameterDeserializer(SwaggerParameterImpl parameter) {
    try {
      NativeJsonType jsonType = parseParameterType(parameter);
      FormattedJsonType formattedJsonType = constructFormattedType(parameter, jsonType);
      SwaggerTypeFields.CollectionFormat collectionFormat = resolveCollectionFormat(parameter, jsonType);
      JsonDataConverter dataConverter = loadDataConverter(parameter, formattedJsonType);
      Object defaultValue = convertDefaultValue(parameter, dataConverter, formattedJsonType, jsonType == NativeJsonType.array);
      IType elementType = dataConverter.getObjectType();
      if (jsonType == NativeJsonType.array) {
        elementType = JavaTypes.LIST().getParameterizedType(elementType);
      }
      List<? extends ConstraintValidator> constraintValidators = ParameterConstraintValidatorFactory.buildConstraintValidators(_operation, parameter, elementType, formattedJsonType, dataConverter, _validationResult);
      List<? extends SwaggerParameterValidator> customValidators = CustomValidatorFactory.buildCustomValidators(_operation, parameter, _validationResult);
      return new HeaderParameterDeserializer(_operation, parameter, collectionFormat, defaultValue, formattedJsonType, dataConverter, constraintValidators, customValidators);
    } catch (ParameterValidationException e) {
      return new ErrantParameterDeserializer(parameter);
    }
  }

  /**
   * Accepts only scalar JSON types and array. An unknown name (byName returned null), object and
   * the null type are rejected, and the error is attached to the type property.
   */
  private NativeJsonType parseParameterType(SwaggerParameterImpl parameter) {
    String typeString = parameter.getType();
    NativeJsonType jsonType = NativeJsonType.byName(typeString);
    if (jsonType == null || jsonType == NativeJsonType.object || jsonType == NativeJsonType.null_type) {
      throw throwablePropertyError(parameter, "type", "Java.REST.Configuration.Validation.InvalidParameterType", _operation.getOperationName(), parameter.getName(), typeString);
    }
    return jsonType;
  }

  /**
   * For arrays the formatted type describes the items rather than the array, because values are
   * converted element by element. Nested arrays, object items and unknown item types are rejected
   * against the items object's type property.
   */
  private FormattedJsonType constructFormattedType(SwaggerParameterImpl parameter, NativeJsonType jsonType) {
    if (jsonType == NativeJsonType.array) {
      NativeJsonType itemsType = NativeJsonType.byName(parameter.getItems().getType());
      if (itemsType == null || itemsType == NativeJsonType.array || itemsType == NativeJsonType.null_type || itemsType == NativeJsonType.object) {
        throw throwablePropertyError(parameter.getItems(), "type", "Java.REST.Configuration.Validation.InvalidItemsType", _operation.getOperationName(), parameter.getName(), parameter.getItems().getType());
      }
      return new FormattedJsonType(itemsType, parameter.getItems().getFormat(), parameter.getItems().getXGwType());
    }
    return new FormattedJsonType(jsonType, parameter.getFormat(), parameter.getXGwType());
  }

  /**
   * Returns null for non-array types. Arrays default to csv when nothing is declared. multi is
   * only allowed in query and formData; for example, a header array declared multi raises
   * MultiCollectionFormatNotAllowed.
   */
  private SwaggerTypeFields.CollectionFormat resolveCollectionFormat(SwaggerParameterImpl parameter, NativeJsonType jsonType) {
    SwaggerTypeFields.CollectionFormat declaredCollectionFormat = parameter.getCollectionFormat();
    if (jsonType == NativeJsonType.array) {
      if (declaredCollectionFormat == SwaggerTypeFields.CollectionFormat.multi && (parameter.getIn() != SwaggerParameter.ParameterLocation.query && parameter.getIn() != SwaggerParameter.ParameterLocation.formData)) {
        throw throwablePropertyError(parameter, "collectionFormat", "Java.REST.Configuration.Validation.MultiCollectionFormatNotAllowed", _operation.getOperationName(), parameter.getName());
      }
      return declaredCollectionFormat == null ? SwaggerTypeFields.CollectionFormat.csv : declaredCollectionFormat;

    }
    else {
      return null;
    }
  }

  /**
   * Any RuntimeException from the converter factory becomes an object error naming the formatted
   * type, and is then rethrown as ParameterValidationException.
   */
  private JsonDataConverter loadDataConverter(SwaggerParameterImpl parameter, FormattedJsonType formattedJsonType) {
    try {
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    } catch (RuntimeException e) {
      throw throwableObjectError(parameter, "Java.REST.Configuration.Validation.NoJsonDataConverter", _operation.getOperationName(), parameter.getName(), formattedJsonType.toString());
    }
  }

  /**
   * A missing default returns null. An array default must already be a List, and each element is
   * converted on its own. For example, [1, 2] for integer items turns 1 and 2 into the strings "1"
   * and "2" and passes each to the converter.
   */
  private Object convertDefaultValue(SwaggerParameterImpl parameter, JsonDataConverter dataConverter, FormattedJsonType elementType, boolean isArray) {
    Object defaultValue = parameter.getDefault();
    if (defaultValue == null) {
      return null;
    }

    if (isArray) {
      if (!(defaultValue instanceof List)) {
        throw throwablePropertyError(parameter, "default", "Java.REST.Configuration.Validation.DefaultValueShouldBeAnArray", _operation.getOperationName(), defaultValue.toString());
      }
      List defaultValueList = (List) defaultValue;
      List<Object> convertedList = new ArrayList<>();
      for (Object element : defaultValueList) {
        convertedList.add(convertSingleElement(parameter, element, dataConverter, elementType, true));
      }
      return convertedList;
    }
    else {
      return convertSingleElement(parameter, defaultValue, dataConverter, elementType, false);
    }
  }

  /**
   * Defaults are converted by way of their string form, so the same converter that parses request
   * strings also checks defaults. Anything other than String, Boolean, Integer, Double or
   * BigDecimal is rejected, including maps, lists and a null element inside an array default.
   */
  private Object convertSingleElement(SwaggerParameterImpl parameter, Object value, JsonDataConverter dataConverter, FormattedJsonType elementType, boolean arrayElement) {
    String stringDefaultValue;
    if (value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Double) {
      stringDefaultValue = value.toString();
    }
    else if (value instanceof BigDecimal) {
      // toPlainString avoids exponent notation: a BigDecimal of 1E+3 becomes "1000", which a
      // numeric converter can parse like a request value.
      stringDefaultValue = ((BigDecimal) value).toPlainString();
    }
    else {
      if (arrayElement) {
        throw throwablePropertyError(parameter, "default", "Java.REST.Configuration.Validation.DefaultValueElementShouldBeAScalar", _operation.getOperationName());
      }
      else {
        throw throwablePropertyError(parameter, "default", "Java.REST.Configuration.Validation.DefaultValueShouldBeAScalar", _operation.getOperationName());
      }
    }
    try {
      // A converter failure is reported with the offending string and the expected formatted type,
      // and the message differs for array elements.
      return dataConverter.stringToObject(stringDefaultValue);
    } catch (RuntimeException e) {
      if (arrayElement) {
        throw throwablePropertyError(parameter, "default", "Java.REST.Configuration.Validation.BadDefaultElementValue", _operation.getOperationName(), stringDefaultValue, elementType);
      }
      else {
        throw throwablePropertyError(parameter, "default", "Java.REST.Configuration.Validation.BadDefaultValue", _operation.getOperationName(), stringDefaultValue, elementType);
      }
    }
  }

  /**
   * A body schema must exist and have exactly one of $ref or type. After it is resolved, each
   * consumes entry gets its own deserializer. The checks run in order and the first failure stops
   * the method, so at most one of these issues is logged per body parameter.
   */
  private ParameterDeserializer createBodyParameterDeserializer(SwaggerParameterImpl parameter, List<String> consumes, IType bodyParameterType) {
    SwaggerSchema parameterSchema = parameter.getSchema();
    if (parameterSchema == null) {
      addObjectError(parameter, "Java.REST.Configuration.Validation.BodyParameterWithNoSchema", _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    } else if (parameterSchema.get$ref() == null && parameterSchema.getType() == null) {
      addObjectError(parameterSchema, "Java.REST.Configuration.Validation.BodyParameterWithNoSchema", _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    } else if (parameterSchema.get$ref() != null && parameterSchema.getType() != null) {
      addObjectError(parameterSchema, "Java.REST.Configuration.Validation.BodyParameterWithSchemaRefAndType", _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    }
    // A localized label combining the parameter and operation names, used by SchemaResolver in its
    // messages.
    String parameterName = DisplayKey.get("Java.REST.Configuration.Validation.ParameterName", parameter.getName(), _operation.getOperationName());
    JsonValidationResult tempResult = new JsonValidationResult();
    JsonSchemaDefinitionImpl schemaDefinition = SchemaResolver.resolveSchema(_operation.getRoot(), parameter.getSchema(), parameterName, _schemaLoader, tempResult);
    if (tempResult.hasIssues()) {
      _validationResult.addAll(tempResult);
      return new ErrantParameterDeserializer(parameter);
    }
    // This comes after schema resolution, so schema problems are reported first and a missing
    // consumes list only shows up once the schema is sound.
    if (consumes.size() == 0) {
      addObjectError(_operation, "Java.REST.Configuration.Validation.BodyParameterWithNoConsumes", _operation.getOperationName());
      return new ErrantParameterDeserializer(parameter);
    }
    // Keyed by the parsed MediaType. A later consumes entry whose parsed type equals an earlier
    // one replaces it in the map.
    Map<MediaType, RequestBodyDeserializer> deserializersByContentType = new HashMap<>();
    for (String contentTypeString : consumes) {
      try {
        MediaType contentType = MediaType.parse(contentTypeString);
        RequestBodyDeserializer deserializer = RequestBodyDeserializers.getExplicitDeserializer(contentType, bodyParameterType, parameterSchema, schemaDefinition);
        deserializersByContentType.put(contentType, deserializer);
      } catch (IllegalArgumentException e) {
        addObjectError(parameter, "Java.REST.Configuration.Validation.NoBodyDeserializer", _operation.getOperationName(), e.getMessage());
        return new ErrantParameterDeserializer(parameter);
      }
    }
    return new BodyParameterDeserializer(parameter, bodyParameterType, deserializersByContentType);
  }

  /**
   * Resource bundle named by the PropertyKey annotations below, so message keys can be checked
   * against it.
   */
  @NonNls public static final String BUNDLE = "locale.display";

  /**
   * Locates the issue at one named property of the object (such as type, default or
   * collectionFormat) instead of at the whole object.
   */
  private void addPropertyError(BaseSwaggerObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle=BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(propertyName), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addObjectError(BaseSwaggerObject contextObject, @NotNull @PropertyKey(resourceBundle=BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  /**
   * Records the issue and then returns the exception instead of throwing it. Callers write throw
   * throwableObjectError(...), so the compiler sees that the path ends.
   */
  private ParameterValidationException throwableObjectError(BaseSwaggerObject contextObject, @NotNull @PropertyKey(resourceBundle=BUNDLE) String messageKey, Object... messageArgs) {
    addObjectError(contextObject, messageKey, messageArgs);
    return new ParameterValidationException();
  }

  private ParameterValidationException throwablePropertyError(BaseSwaggerObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle=BUNDLE) String messageKey, Object... messageArgs) {
    addPropertyError(contextObject, propertyName, messageKey, messageArgs);
    return new ParameterValidationException();
  }

  /**
   * Used only for control flow inside the builders, which always catch it after the issue has been
   * logged. Returning this from fillInStackTrace skips capturing a stack trace.
   */
  private static class ParameterValidationException extends RuntimeException {
    @Override
    public synchronized Throwable fillInStackTrace() {
      return this;
    }
  }
}
