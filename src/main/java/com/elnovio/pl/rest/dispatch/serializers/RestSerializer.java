package com.elnovio.pl.rest.dispatch.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.mapping.TransformResultImpl;
import com.elnovio.pl.json.runtime.ObjectNodeJsonObjectSerializer;
import com.elnovio.pl.json.util.ArrayNodeCollector;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.handler.ResponseSchema;
import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import gw.api.exception.ErrorInfo;
import gw.api.exception.Property;
import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonWrapper;
import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.MediaType;
import gw.api.rest.Response;
import gw.lang.reflect.TypeSystem;
import gw.xml.XmlElement;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Turns response values into RestSerializables, both entity bodies and header values, and builds
 * error responses.
 */
public class RestSerializer {
  /**
   * Returns a RestSerializable that can be used as the entity body in a REST response.
   */
  @NotNull
  public static RestSerializable makeSerializable(Object value, @NotNull MediaType contentType,
                                                  ResponseSchema responseSchema, JsonSerializationOptions jsonSerializationOptions) {
    // The order of these checks matters. Bytes, streams and strings pass through whatever the
    // content type, so a String is never JSON-quoted, even for application/json.
    if (value == null) {
      return NullRestSerializable.INSTANCE;
    } else if (value instanceof byte[]) {
      return new ByteArrayRestSerializable((byte[]) value);
    } else if (value instanceof InputStream) {
      return new InputStreamRestSerializable((InputStream) value);
    } else if (value instanceof String) {
      return new StringRestSerializable((String) value);
    } else if (isXmlType(contentType) && isXmlObject(value)) {
      return new XmlElementRestSerializable(convertValueToXml(value, responseSchema, jsonSerializationOptions));
    } else if(isJsonObject(value) || (contentType.isCompatible(MediaType.APPLICATION_JSON) && isStreamable(value))){
      return new JsonNodeRestSerializable(convertValueToJson(value, responseSchema, jsonSerializationOptions));
    } else if (value instanceof XmlElement) {
      // An XmlElement under a non-XML content type is still written as XML.
      return new XmlElementRestSerializable((XmlElement) value);
    } else {
      // Everything else becomes text, including collections under non-JSON content types. For
      // example, [1, 2, 3] becomes "1,2,3".
      return new StringRestSerializable(convertValueToPlainText(value, responseSchema, jsonSerializationOptions));
    }
  }

  /**
   * Converts the value to a JsonNode and then serializes it to a string
   */
  private static String serializeJsonToString(Object value, ResponseSchema responseSchema,
      JsonSerializationOptions jsonSerializationOptions) {
    try {
      return JsonUtils.getStandardObjectMapper().writeValueAsString(convertValueToJson(value, responseSchema, jsonSerializationOptions));
    } catch (JsonProcessingException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Converts a value to its plain text representation.
   * @param value the value to convert
   * @param responseSchema the ResponseSchema, which will be applied when converting the value to Json
   */
  private static String convertValueToPlainText(Object value, ResponseSchema responseSchema, JsonSerializationOptions jsonSerializationOptions) {
    // When null items are kept, each one appears in the joined text as null.
    if (value == null) {
      return null;
    } else if (isJsonObject(value)) {
      return serializeJsonToString(value, responseSchema, jsonSerializationOptions);
    } else if (isStreamable(value)) {
      return stream(value)
          .filter(item -> filterNullItems(item, jsonSerializationOptions))
          .map(item -> convertValueToPlainText(item, responseSchema, jsonSerializationOptions))
          .collect(Collectors.joining(","));
    } else {
      // if a format is defined, convert to a string that represents the format
      FormattedJsonType formattedJsonType = responseSchema == null ? null : responseSchema.getFormattedJsonType();
      // A converter is used only when the schema names a format or a Gosu type. A bare JSON type
      // falls back to toString().
      if (formattedJsonType != null && (formattedJsonType.getFormat() != null || formattedJsonType.getGwType() != null)) {
        JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
        // asText() gives the converted value without JSON quotes.
        return dataConverter.objectToJson(value).asText();
      } else {
        // otherwise, just get the default Java string representation
        return value.toString();
      }
    }
  }

  /**
   * Converts a value to its JsonNode representation.
   * @param value the value to convert
   * @param responseSchema the ResponseSchema, which will be applied when converting the value
   */
  private static JsonNode convertValueToJson(Object value, ResponseSchema responseSchema,
      JsonSerializationOptions jsonSerializationOptions) {
    // The schema definition is passed only when a response schema exists. Otherwise serialization
    // is unschematized.
    if (value instanceof JsonObject) {
      // this is a JsonObject that hasn't yet been converted to a JsonNode
      return ObjectNodeJsonObjectSerializer.serializeObject(
          (JsonObject) value, responseSchema != null ? responseSchema.getSchemaDefinition() : null, jsonSerializationOptions);

    } else if (value instanceof JsonWrapper) {
      // this is a JsonWrapper that hasn't yet been converted to a JsonNode
      return ObjectNodeJsonObjectSerializer.serializeObject(
          ((JsonWrapper) value).unwrap(), responseSchema != null ? responseSchema.getSchemaDefinition() : null, jsonSerializationOptions);

    } else if (value instanceof JsonNode) {
      // already a JsonNode
      return (JsonNode) value;

    } else if (value instanceof TransformResultImpl) {
      // Conversion of this type to a JsonNode represents the "raw JSON" representation.
      return ((TransformResultImpl) value).toObjectNode(jsonSerializationOptions);

    } else if (isStreamable(value)) {
      // Every element is converted with the whole response's schema. Null elements are dropped
      // unless the options keep them.
      return stream(value)
          .filter(item -> filterNullItems(item, jsonSerializationOptions))
          .map(v -> convertValueToJson(v, responseSchema, jsonSerializationOptions))
          .collect(new ArrayNodeCollector());

    } else {
      // Null arrives here only as a kept collection item, because makeSerializable handles a
      // top-level null. It becomes JSON null.
      if (value == null) {
        return NullNode.getInstance();
      }
      return getJsonNodeForScalar(value, responseSchema);
    }
  }

  /**
   * Interpret the specified non-JSON scalar as JSON.
   * <p>
   * Use the supplied ResponseSchema's format if it is set.
   * <p>
   * Or use the Gosu type's default JSON mapping.
   */
  private static JsonNode getJsonNodeForScalar(Object value, ResponseSchema responseSchema) {
    JsonDataConverterFactoryImpl jsonDataConverterFactory = new JsonDataConverterFactoryImpl();

    FormattedJsonType formattedJsonType;
    // The schema's format is used only if it names a JSON type. Otherwise the default mapping for
    // the value's runtime Gosu type applies.
    if (responseSchema != null && responseSchema.getFormattedJsonType() != null && responseSchema.getFormattedJsonType().getJsonType() != null) {
      formattedJsonType = responseSchema.getFormattedJsonType();
    } else {
      formattedJsonType = jsonDataConverterFactory.getDefaultMappingForITypeIfValid(TypeSystem.getFromObject(value));
    }

    JsonDataConverter converter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);

    return converter.objectToJson(value);
  }

  private static boolean filterNullItems(Object item, JsonSerializationOptions jsonSerializationOptions) {
    // Missing options mean null items are dropped.
    if(jsonSerializationOptions != null && jsonSerializationOptions.getIncludeNullItems(false)){
      return true;
    } else {
      return Objects.nonNull(item);
    }
  }

  /**
   * Converts a value to its XmlElement representation.
   * @param value the value to convert
   * @param responseSchema the ResponseSchema, which will be applied when converting the value to XML
   */
  private static XmlElement convertValueToXml(Object value, ResponseSchema responseSchema,
      JsonSerializationOptions jsonSerializationOptions) {
    if (value instanceof XmlElement) {
      return (XmlElement) value;
    } else if (value instanceof JsonObject) {
      return ((JsonObject) value).toXmlElement(
          responseSchema != null ? responseSchema.getSchemaDefinition() : null, jsonSerializationOptions);
    } else if (value instanceof JsonWrapper) {
      return ((JsonWrapper) value).unwrap().toXmlElement(
          responseSchema != null ? responseSchema.getSchemaDefinition() : null, jsonSerializationOptions);
    } else if (value instanceof TransformResultImpl) {
      // Conversion of this type to an XmlElement represents the "raw XML" representation.
      return ((TransformResultImpl) value).toXmlElement();
    } else {
      // makeSerializable passes only isXmlObject values here, so this branch is not reached from
      // that path.
      throw new IllegalStateException("Cannot convert a value of type " + value.getClass().getName() + " to an XmlElement");
    }
  }

  /**
   * The error body is XML only when the requested response type is XML. In every other case it is
   * JSON labelled application/json, regardless of what was requested. Properties marked for header
   * handling are also sent as response headers.
   */
  public static Response createErrorResponse(RequestContextImpl requestContext, ErrorInfo errorInfo) {
    Response.ResponseBuilder responseBuilder = Response.status(errorInfo.getHttpStatus());
    MediaType responseContentType = requestContext.getResponseContentType();
    if(isXmlType(responseContentType)) {
      // The requested XML type, application/xml or text/xml, is kept as the response type.
      responseBuilder.entity(new XmlElementRestSerializable(ErrorInfoSerializer.toXmlElement(errorInfo))).type(responseContentType);
    } else {
      responseBuilder.entity(new JsonNodeRestSerializable(ErrorInfoSerializer.toJsonObject(errorInfo))).type(MediaType.APPLICATION_JSON);
    }
    errorInfo.getProperties().stream()
    .filter(prop -> prop.getSpecialHandling().equals(Property.SpecialHandling.header))
    .forEach(prop -> responseBuilder.header(prop.getName(), prop.rewritePropertyValue()));

    return responseBuilder.build();
  }

  private static boolean isXmlType(MediaType responseContentType) {
    // A null content type counts as non-XML.
    return responseContentType != null && (MediaType.APPLICATION_XML.isCompatible(responseContentType)
        || MediaType.TEXT_XML.isCompatible(responseContentType));
  }

  /**
   * Given the ResponseSchema and Response built from a rule-defined Response, produce a corresponding
   * Response object with serialized headers and entity, which can be used in the servlet response.
   */
  public static Response serializeResponse(RequestContextImpl requestContext, Response response) {
    // The response is rebuilt from scratch, so only the status, headers and entity carry over.
    Response.ResponseBuilder responseBuilder = Response.status(response.getStatus());

    // set the headers
    response.getHeaders().forEach(((header, values) -> {
      values.forEach(v -> {
        // Header values are serialized as text/plain with no schema. Collections become
        // comma-joined text, and byte[] or InputStream values throw UnsupportedOperationException.
        String value = makeSerializable(v, MediaType.TEXT_PLAIN, null, null).asHeaderValue();
        // null or empty header values are skipped
        if (value != null && !value.isEmpty()) {
          responseBuilder.header(header, value);
        }
      });
    }));

    // set an entity, if there is one
    if (response.getEntity() != null) {
      // An entity needs a media type, because the media type decides how the entity is serialized.
      if (response.getMediaType() == null) {
        throw new IllegalStateException("A response entity was set, but the response has no associated media type");
      }

      // request and response content types may differ; serialize based on response content type
      RestSerializable serializedEntity = RestSerializer.makeSerializable(
          response.getEntity(), response.getMediaType(), requestContext.getResponseSchema(), requestContext.getJsonSerializationOptions());
      responseBuilder.type(response.getMediaType());
      responseBuilder.entity(serializedEntity);
    }

    return responseBuilder.build();
  }

  /**
   * Returns true if the specified object should be converted to an XML representation.
   */
  private static boolean isXmlObject(Object value) {
    return value instanceof JsonObject ||
            value instanceof JsonWrapper ||
            value instanceof XmlElement ||
            value instanceof TransformResultImpl;
  }

  /**
   * Returns true if the specified object should be converted to a JSON representation.
   */
  private static boolean isJsonObject(Object value) {
    return value instanceof JsonObject ||
            value instanceof JsonWrapper ||
            value instanceof JsonNode ||
            value instanceof TransformResultImpl;
  }

  private static boolean isStreamable(Object value) {
    // Iterable covers every Collection. Only object arrays qualify, so primitive arrays such as
    // int[] are not streamed.
    return value instanceof Stream || value instanceof Iterable || value instanceof Object[];
  }

  private static Stream<?> stream(Object value) {
    if (value instanceof Stream) {
      // A Stream can be consumed only once, so a Stream value serializes only once.
      return (Stream) value;
    } else if (value instanceof Iterable) {
      return StreamSupport.stream(((Iterable<?>) value).spliterator(), false);
    } else if (value instanceof Object[]) {
      return Arrays.stream((Object[]) value);
    } else {
      throw new IllegalArgumentException("Unable to create a stream for type " + value.getClass());
    }
  }
}
