/*
 * Chooses a RequestBodyDeserializer, a function from the request context and validation result to
 * the value given to the handler's body parameter. When the consumed media type is compatible with
 * JSON, the choice depends on the target type. JsonObject and JsonWrapper targets need a schema
 * definition. String and byte[] targets validate against a schema definition only when one is
 * given. With no target type, the body is only validated, or null is returned. Other media types
 * allow only raw bytes or String. Any combination that is not supported throws
 * IllegalArgumentException with a localized message when the deserializer is built, not when a
 * request arrives.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonObject;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.function.Supplier;

public class RequestBodyDeserializers
{
  /**
   * Both lookups are memoized and are used only for assignability checks, so subtypes of
   * JsonObject or JsonWrapper take those branches.
   */
  private static Supplier<IType> JSON_OBJECT = Suppliers.memoize( ( ) -> TypeSystem.get( JsonObject.class ) );
  private static Supplier<IType> JSON_WRAPPER = Suppliers.memoize( ( ) -> TypeSystem.get( JsonWrapper.class ) );

  /**
   * Builds a deserializer for the request body based on the consumed media type and the target type.
   */
  public static RequestBodyDeserializer getExplicitDeserializer( MediaType consumes, IType objectType, SwaggerSchema bodySchema, JsonSchemaDefinitionImpl bodySchemaDefinition )
  {
    // The consumed type is tested against application/json, so related JSON media types also take
    // the JSON branches, and the target type is ignored when the body is not JSON.
    if( MediaType.APPLICATION_JSON.isCompatible( consumes ) )
    {
      if( objectType == null )
      {
        // No target type: only validate against the schema definition if there is one, otherwise produce null
        return bodySchemaDefinition != null
               ? ( RequestContextImpl requestContext, JsonValidationResult validationResult ) -> JsonObjectDeserializeUtil.validateOnly( requestContext.getBodyAsString(), requestContext, validationResult, bodySchemaDefinition )
               : ( requestContext, validationResult ) -> null;
      }
      else if( JSON_OBJECT.get().isAssignableFrom( objectType ) )
      {
        // A JsonObject target cannot be built without a schema definition, so a missing definition
        // fails at configuration time.
        if( bodySchemaDefinition == null )
        {
          throw new IllegalArgumentException( DisplayKey.get( "Java.REST.Configuration.Validation.JsonBodyMustSpecifySchema" ));
        }
        return ( RequestContextImpl input, JsonValidationResult validationResult ) -> JsonObjectDeserializeUtil.deserializeJsonObject( input.getBodyAsString(), input, validationResult, bodySchemaDefinition );
      }
      else if( JSON_WRAPPER.get().isAssignableFrom( objectType ) )
      {
        if( bodySchemaDefinition == null )
        {
          throw new IllegalArgumentException( DisplayKey.get( "Java.REST.Configuration.Validation.JsonBodyMustSpecifySchema" ));
        }
        // The wrapper's factory method is resolved once, here, and each request reuses the
        // captured IMethodInfo.
        IMethodInfo wrapperMethod = JsonObjectDeserializeUtil.findWrapperMethod( objectType );
        return ( RequestContextImpl input, JsonValidationResult validationResult ) -> JsonObjectDeserializeUtil.deserializeJsonWrapper( input.getBodyAsString(), input, validationResult, bodySchemaDefinition, wrapperMethod );
      }
      else if( JavaTypes.STRING().equals( objectType ) )
      {
        // With no schema definition the raw text is passed through unchecked. With a definition,
        // the text is also validated before it is returned.
        if( bodySchemaDefinition == null )
        {
          return ( requestContext, validationResult ) -> requestContext.getBodyAsString();
        }
        else
        {
          return ( requestContext, validationResult ) ->
            JsonObjectDeserializeUtil.deserializeStringAndValidate( requestContext.getBodyAsString(), requestContext, validationResult, bodySchemaDefinition );
        }
      }
      else if( JavaTypes.pBYTE().getArrayType().equals( objectType ) )
      {
        // The raw bytes are always returned as-is. When a schema definition is given, the string
        // form of the body is also read so it can be validated.
        if( bodySchemaDefinition == null)
        {
          return ( requestContext, validationResult ) -> requestContext.getBodyAsBytes();
        }
        else
        {
          return ( requestContext, validationResult ) ->
            JsonObjectDeserializeUtil.deserializeBytesAndValidate( requestContext.getBodyAsBytes(), requestContext.getBodyAsString(), requestContext, validationResult, bodySchemaDefinition );
        }
      }
      else
      {
        throw new IllegalArgumentException( DisplayKey.get( "Java.REST.Configuration.Validation.CannotDeserializeJsonToType", objectType.getName() ) );
      }
    }
    else if( objectType == null || JavaTypes.pBYTE().getArrayType().equals( objectType ) )
    {
      // For non-JSON media, a missing target type still yields the raw bytes instead of null,
      // unlike the JSON branch.
      return ( requestContext, validationResult ) -> requestContext.getBodyAsBytes();
    }
    else if( JavaTypes.STRING().equals( objectType ) )
    {
      return ( requestContext, validationResult ) -> requestContext.getBodyAsString();
    }
    else
    {
      // Any other target type for a non-JSON body is a configuration error. The offending type's
      // name is put into the message.
      throw new IllegalArgumentException( DisplayKey.get( "Java.REST.Configuration.Validation.NonJsonDataIsDeserializedToAString", objectType.getName() ) );
    }
  }
}
