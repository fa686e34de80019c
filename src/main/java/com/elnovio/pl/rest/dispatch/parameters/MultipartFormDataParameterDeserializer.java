/*
 * Turns one multipart/form-data part, received as a commons-fileupload FileItem, into the value
 * passed to an endpoint parameter, and records most failures as issues on the request's validation
 * result instead of throwing. deserializeFormDataParameter chooses one path from the Swagger
 * parameter type. String parts go through JSON handling when the part's Content-Type is
 * JSON-compatible; otherwise they are converted as a single value or passed on as raw bytes. File
 * parts become RestUploadFile objects, and other types are parsed as one value or a list,
 * depending on the collection format. Results are stored in the request context under the
 * parameter name, with configuration read from the fields the superclass constructor receives.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.fasterxml.jackson.core.JsonParseException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.runtime.JsonDeserializationException;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.rest.RestUploadFileImpl;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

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
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.FileItem;

/**
 * Deserializes parameter values supplied in multipart/form-data requests.
 * Delegates to JSON deserialization if the form-field specifies Content-Type header with JSON compatible value
 */
public class MultipartFormDataParameterDeserializer extends FormDataParameterDeserializer
{
  /**
   * Only forwards every setting to FormDataParameterDeserializer; this class adds no state of its
   * own.
   */
  protected MultipartFormDataParameterDeserializer(
    SwaggerOperationImpl operation,
    SwaggerParameterImpl parameter,
    SwaggerTypeFields.CollectionFormat collectionFormat,
    Object defaultValue,
    boolean allowEmptyValue,
    FormattedJsonType formattedJsonType,
    JsonDataConverter dataConverter,
    List<? extends ConstraintValidator> constraintValidators,
    List<? extends SwaggerParameterValidator> customValidators,
    IType parameterType,
    JsonSchemaDefinitionImpl schemaDefinition)
  {
    super(operation, parameter, collectionFormat, defaultValue, allowEmptyValue, formattedJsonType, dataConverter,
          constraintValidators, customValidators, parameterType, schemaDefinition);
  }

  /**
   * Entry point for one part. It stores a value only when deserialization produced a non-null
   * result, or null for an empty part.
   */
  @Override
  protected void deserializeFormDataParameter(RequestContextImpl requestContext,
                                              RequestValidationResult requestValidationResult,
                                              Object rawFormDataParameter)
  {
    // Assumes the caller passes a FileItem; any other object fails here with a ClassCastException.
    FileItem fileItem = (FileItem)rawFormDataParameter;

    // handle the case where empty form data parameters are present.
    if (fileItem.getSize() == 0L) {
      handleEmptyFormDataParameters(requestContext, requestValidationResult);
      return;
    }

    Object deserializedResult;
    // The string type is tested before the file type, so a parameter matching "string" never
    // reaches the file branch.
    if (isStringType()) {
      deserializedResult = deserializeStringTypeFormDataParameter(requestContext, requestValidationResult, fileItem, _schemaDefinition);
    }
    else if (isFileType()) {
      deserializedResult = deserializeFileContent(requestValidationResult, fileItem);
    }
    else {
      deserializedResult = deserializePrimitiveValue(requestContext, requestValidationResult, fileItem);
    }
    // A null result means an issue was recorded or the JSON was only validated, so the parameter
    // key is left absent rather than set to null.
    if (deserializedResult != null) {
      requestContext.putDeserializedFormDataParameter(_parameter.getName(), deserializedResult);
    }
  }

  /**
   * Chooses between JSON handling, plain single-value conversion and raw bytes; every failure path
   * leaves the result null.
   */
  private Object deserializeStringTypeFormDataParameter(RequestContextImpl requestContext, RequestValidationResult requestValidationResult,
                                                        FileItem fileItem, JsonSchemaDefinitionImpl schemaDefinition)
  {
    Object deserializedResult = null;
    String stringValue = getStringFromFileItem(fileItem);

    if (isContentTypeCompatibleWithJson(fileItem)) {
      try {
        deserializedResult = deserializeJsonCompatibleType(requestContext, requestValidationResult, fileItem, schemaDefinition);
      }
      catch (JsonDeserializationException e) {    //terminal error in json content validation
        // Terminal JSON errors are unwrapped and propagated, so they abort the request instead of
        // becoming a validation issue.
        throw e.getCause();
      }
      catch (RuntimeException e) {                //unexpected exception thrown during json validation
        // A Jackson parse error wrapped in a RuntimeException is reported with the parameter name
        // and the parser's message; any other exception reports only its own message.
        if (e.getCause() instanceof JsonParseException) {
          requestValidationResult.addIssue(new ParameterValidationIssue(_parameter.getName(),
                                                                        SwaggerParameter.ParameterLocation.formData,
                                                                        "Java.REST.Runtime.Validation.JsonParseErrorInFormDataParameter",
                                                                        _parameter.getName(), e.getCause().getMessage()));
        }
        else {
          requestValidationResult.addIssue(new ParameterValidationIssue(_parameter.getName(),
                                                                        SwaggerParameter.ParameterLocation.formData,
                                                                        "Java.REST.Runtime.Validation.ExceptionDuringFormParameterDeserialization", e.getMessage()));
        }
      }
    }
    else if (_parameterType != null && !JavaTypes.pBYTE().getArrayType().equals(_parameterType)) {
      deserializedResult = deserializeSingleValue(stringValue, requestValidationResult);
    }
    // An endpoint method parameter with JavaTypes.pBYTE.getArrayType() as its type means no deserialization of the content. We pass on the raw value as is to the method.
    else {
      deserializedResult = fileItem.get();
    }
    return deserializedResult;
  }

  /**
   * Picks the JSON strategy from the endpoint parameter type and gathers JSON issues in a separate
   * result, which is merged into the request result at the end.
   */
  private Object deserializeJsonCompatibleType(RequestContextImpl requestContext, RequestValidationResult requestValidationResult,
                                               FileItem fileItem, JsonSchemaDefinitionImpl schemaDefinition)
  {
    Object deserializedResult;
    JsonValidationResult jsonValidationResult = new JsonValidationResult();
    String jsonString = getStringFromFileItem(fileItem);

    // With no endpoint parameter type, the content is at most validated against the schema, and
    // null is returned so nothing is stored.
    if (_parameterType == null) {
      // just validate the raw JSON using the supplied schema
      if (schemaDefinition != null) {
        JsonObjectDeserializeUtil.validateOnly(jsonString, requestContext, jsonValidationResult, schemaDefinition);
      }
      deserializedResult = null;
    }
    else if (JSON_OBJECT.get().isAssignableFrom(_parameterType)) {
      if (schemaDefinition == null) {
        // A missing schema for a JSON object type is a configuration error, so it is thrown rather
        // than recorded against the request.
        throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.JsonFormDataParameterMustSpecifySchema"));
      }
      deserializedResult = JsonObjectDeserializeUtil.deserializeJsonObject(jsonString, requestContext, jsonValidationResult, schemaDefinition);
    }
    else if (JSON_WRAPPER.get().isAssignableFrom(_parameterType)) {
      if (schemaDefinition == null) {
        throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.JsonFormDataParameterMustSpecifySchema"));
      }
      // The wrapper type's method is looked up first and then used to build the wrapper from the
      // parsed JSON.
      IMethodInfo wrapperMethod = JsonObjectDeserializeUtil.findWrapperMethod(_parameterType);
      deserializedResult = JsonObjectDeserializeUtil.deserializeJsonWrapper(jsonString, requestContext,
                                                                            jsonValidationResult, schemaDefinition, wrapperMethod);
    }
    else if (JavaTypes.STRING().equals(_parameterType)) {
      if (schemaDefinition == null) {
        // Without a schema, a String parameter gets the plain conversion, whose issues go straight
        // into requestValidationResult rather than jsonValidationResult.
        deserializedResult = deserializeSingleValue(jsonString, requestValidationResult);
      }
      else {
        deserializedResult = JsonObjectDeserializeUtil.deserializeStringAndValidate(jsonString, requestContext, jsonValidationResult, schemaDefinition);
      }
    }
    else if (JavaTypes.pBYTE().getArrayType().equals(_parameterType)) {
      if (schemaDefinition == null) {
        deserializedResult = fileItem.get();
      }
      else {
        // With a schema, the bytes are validated as JSON but the byte content itself is what the
        // deserializer is given.
        deserializedResult = JsonObjectDeserializeUtil.deserializeBytesAndValidate(fileItem.get(), null, requestContext,
                                                                                   jsonValidationResult, schemaDefinition);
      }
    }
    else {
      // Only JSON object, JSON wrapper, String and byte[] targets are supported; any other type is
      // a configuration error.
      throw new IllegalArgumentException(
        DisplayKey.get("Java.REST.Configuration.Validation.CannotDeserializeJsonToType", _parameterType.getName()));
    }

    // Only Error-severity issues fail the parameter, and they are wrapped together into one
    // ParameterValidationIssue; lower-severity issues are only logged.
    List<? extends JsonValidationIssue> errorIssues = jsonValidationResult.getIssues(JsonValidationIssueSeverity.Error);
    if (errorIssues.size() > 0) {
      requestValidationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), SwaggerParameter.ParameterLocation.formData, jsonValidationResult));
    }
    else {
      jsonValidationResult.logIssues(requestContext.getLogger());
    }

    return deserializedResult;
  }

  private RestUploadFile deserializeFileContent(RequestValidationResult requestValidationResult, FileItem fileItem)
  {
    try {
      // Creating RestUploadFileImpl can throw IndividualFileSizeException when the part is larger
      // than the per-file limit.
      RestUploadFile uploadFile = new RestUploadFileImpl(fileItem);
      return uploadFile;
    }
    catch (RestUploadFileImpl.IndividualFileSizeException e) {  //terminal error in per-file size limit
      requestValidationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), SwaggerParameter.ParameterLocation.formData,
                                                                    "Java.REST.Runtime.Validation.FileExceedMaxSize", e.getSizeLimit()));
    }
    catch (RuntimeException e) {    //unexpected error while reading the uploaded file
      requestValidationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), SwaggerParameter.ParameterLocation.formData,
                                                                    "Java.REST.Runtime.Validation.ExceptionDuringFormParameterDeserialization", e.getMessage()));
    }
    // Reached only after an issue was recorded; the null tells the caller to store nothing.
    return null;
  }

  private Object deserializePrimitiveValue(RequestContextImpl requestContext, RequestValidationResult requestValidationResult,
                                           FileItem fileItem)
  {
    String stringValue = getStringFromFileItem(fileItem);
    Object value;
    // With no collection format, the whole part body is one value.
    if (_collectionFormat == null) {
      value = deserializeSingleValue(stringValue, requestValidationResult);
    }
    else if (_collectionFormat == SwaggerTypeFields.CollectionFormat.multi) {
      // For example, the body "files=a.txt&files=b.txt" yields [a.txt, b.txt] and the raw value
      // "a.txt,b.txt" used for validation.
      List<String> parameterValues = parseMultiCollectionFormat(stringValue);
      // create the raw parameter value, so it can be used by validation logic (which just works on raw parameter values)
      String rawParameterForValidation = parameterValues.stream().collect(Collectors.joining(","));
      value = deserializeListOfValues(rawParameterForValidation, parameterValues, requestValidationResult);
    }
    else {
      // Other collection formats are split by the inherited splitQueryString, while the unsplit
      // body is kept as the raw value.
      value = deserializeListOfValues(stringValue, splitQueryString(stringValue), requestValidationResult);
    }
    return value;
  }

  private String getStringFromFileItem(FileItem fileItem)
  {
    // Reads the whole part into memory as text, decoded with the charset handling of the FileItem.
    return fileItem.getString();
  }

  //e.g.: files=file1.txt&files=file2.txt&files=file3.txt
  private List<String> parseMultiCollectionFormat(String stringValue)
  {
    List<String> result = new ArrayList<>();
    String[] parameters = stringValue.split("&");
    for (String parameter : parameters) {
      // Java's split drops trailing empty strings, so "files=" gives one part and is skipped, and
      // "x=a=b" gives three and is also skipped. Names are not checked, so a value is kept
      // whatever its name.
      String[] parts = parameter.split("=");
      if (parts.length == 2) { //e.g.: files=file1.txt; entries without exactly one name and one value are skipped
        result.add(parts[1]);
      }
    }
    return result;
  }

  private boolean isContentTypeCompatibleWithJson(FileItem fileItem)
  {
    String contentType = fileItem.getContentType();
    // A part with no Content-Type is never treated as JSON.
    return contentType != null && MediaType.APPLICATION_JSON.isCompatible(MediaType.parse(contentType));
  }

  private boolean isStringType()
  {
    // Compares the Swagger type string with the name of the native JSON string type.
    return _parameter.getType().equals(NativeJsonType.string.getName());
  }

  private boolean isFileType()
  {
    // Matches the Swagger "file" type as a literal string.
    return _parameter.getType().equals("file");
  }

  private void handleEmptyFormDataParameters(RequestContextImpl requestContext, RequestValidationResult validationResult)
  {
    if (!_allowEmptyValue) {
      // The issue uses the parameter's declared location rather than a hard-coded formData
      // location.
      validationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), _parameter.getIn(),
                                                             "Java.REST.Runtime.Validation.FormDataParameterRequiresValue", _parameter.getName()));
    }
    // Null is stored even when an issue was added, so an empty part always leaves the key present
    // in the request context.
    requestContext.putDeserializedFormDataParameter(_parameter.getName(), null);
  }
}
