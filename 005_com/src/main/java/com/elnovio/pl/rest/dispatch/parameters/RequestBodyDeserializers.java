/*
 * Builds, for each operation, a function that turns a request body into the argument the operation
 * receives. getExplicitDeserializer picks one of several lambdas from the consumed media type and
 * the target type, and throws at configuration time on combinations it cannot handle. Each lambda
 * later runs per request and reads the body from the request context. Where a schema is given, it
 * first parses the body through deserializeJsonObject so that schema problems are recorded in the
 * supplied validation result.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.runtime.JsonObjectDeserializer;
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

import java.io.IOException;
import java.util.function.Supplier;

public class RequestBodyDeserializers {
    /**
     * Memoized so the type-system lookup runs once, on first use, and the cached IType is reused
     * after that.
     */
    private static Supplier<IType> JSON_OBJECT = Suppliers.memoize(() -> TypeSystem.get(JsonObject.class));
    private static Supplier<IType> JSON_WRAPPER = Suppliers.memoize(() -> TypeSystem.get(JsonWrapper.class));

    /**
     * For JSON, a null objectType means the body is only validated (or ignored without a schema),
     * JsonObject and JsonWrapper types require a schema, and String or byte[] receive the raw
     * body, validated first when a schema exists. For any other media type, only byte[] (also
     * chosen for a null objectType) and String are accepted, and no schema is applied.
     */
    public static RequestBodyDeserializer getExplicitDeserializer(MediaType consumes, IType objectType, SwaggerSchema bodySchema, JsonSchemaDefinitionImpl bodySchemaDefinition) {
        if (MediaType.APPLICATION_JSON.isCompatible(consumes)) {
            if (objectType == null) {
                // although we don't actually deserialize, we still need to validate
                if (bodySchemaDefinition != null) {
                    return (requestContext, validationResult) -> validateOnly(requestContext, validationResult, bodySchemaDefinition);
                }
                return (requestContext, validationResult) -> null;
            } else if (JSON_OBJECT.get().isAssignableFrom(objectType)) {
                if (bodySchemaDefinition == null) {
                    throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.JsonBodyMustSpecifySchema"));
                } else {
                    return (requestContext, validationResult) -> deserializeJsonObject(requestContext, validationResult, bodySchemaDefinition);
                }
            } else if (JSON_WRAPPER.get().isAssignableFrom(objectType)) {
                if (bodySchemaDefinition == null) {
                    throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.JsonBodyMustSpecifySchema"));
                } else {
                    // Looked up once here, so a wrapper type without a usable wrap method fails
                    // while the deserializer is built rather than on each request.
                    IMethodInfo wrapperMethod = findWrapperMethod(objectType);
                    return (requestContext, validationResult) -> deserializeJsonWrapper(requestContext, validationResult, bodySchemaDefinition, wrapperMethod);
                }
            } else if (JavaTypes.STRING().equals(objectType)) {
                if (bodySchemaDefinition == null) {
                    return (requestContext, validationResult) -> requestContext.getBodyAsString();
                } else {
                    return (requestContext, validationResult) -> deserializeStringAndValidate(requestContext, validationResult, bodySchemaDefinition);
                }
            } else if (JavaTypes.pBYTE().getArrayType().equals(objectType)) {
                if (bodySchemaDefinition == null) {
                    return (requestContext, validationResult) -> requestContext.getBodyAsBytes();
                } else {
                    return (requestContext, validationResult) -> deserializeBytesAndValidate(requestContext, validationResult, bodySchemaDefinition);
                }
            } else {
                throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.CannotDeserializeJsonToType", objectType.getName()));
            }
        } else if (objectType == null || JavaTypes.pBYTE().getArrayType().equals(objectType)) {
            return (requestContext, validationResult) -> requestContext.getBodyAsBytes();
        } else if (JavaTypes.STRING().equals(objectType)) {
            return (requestContext, validationResult) -> requestContext.getBodyAsString();
        } else {
            throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.NonJsonDataIsDeserializedToAString", objectType.getName()));
        }
    }

    /**
     * Accepts only a static method named wrap that is callable with a JsonObject and whose return
     * type is assignable to the wrapper type. Any RuntimeException from the lookup is reported as
     * the same configuration error, so every failure gives one message.
     */
    private static IMethodInfo findWrapperMethod(IType wrapperType) {
        try {
            IMethodInfo method = wrapperType.getTypeInfo().getCallableMethod("wrap", new IType[]{JSON_OBJECT.get()});
            if (method == null || !wrapperType.isAssignableFrom(method.getReturnType()) || !method.isStatic()) {
                throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.NoWrapMethodOnWrapper", wrapperType.getName()));
            }
            return method;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.NoWrapMethodOnWrapper", wrapperType.getName()));
        }
    }

    private static JsonWrapper deserializeJsonWrapper(RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl bodySchema, IMethodInfo wrapperMethod) {
        JsonObject jsonObject = deserializeJsonObject(requestContext, validationResult, bodySchema);

        // The receiver is null because wrap is static; when the body is empty, jsonObject is null
        // and wrap receives that null.
        return (JsonWrapper) wrapperMethod.getCallHandler().handleCall(null, new Object[]{jsonObject});
    }

    private static JsonObject deserializeJsonObject(RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl bodySchema) {
        String requestBodyJson = requestContext.getBodyAsString();
        // An absent or zero-length body yields null and adds nothing to validationResult.
        if (requestBodyJson == null || requestBodyJson.length() == 0) {
            return null;
        }

        try {
            // The checked IOException is rethrown unchecked so this fits the lambdas, whose
            // interface method declares no checked exceptions.
            return JsonObjectDeserializer.populateObject(requestBodyJson, bodySchema, validationResult, requestContext.getJsonDeserializationOptions());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String deserializeStringAndValidate(RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl bodySchema) {
        // The parsed object is discarded: the parse runs only to record schema issues, and the raw
        // body text is returned unchanged.
        deserializeJsonObject(requestContext, validationResult, bodySchema);
        return requestContext.getBodyAsString();
    }

    private static byte[] deserializeBytesAndValidate(RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl bodySchema) {
        // Same as the string case, but returns the raw bytes after the schema check.
        deserializeJsonObject(requestContext, validationResult, bodySchema);
        return requestContext.getBodyAsBytes();
    }

    private static Object validateOnly(RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl bodySchema) {
        // Null is returned even when the body is valid, since the operation takes no body
        // argument.
        deserializeJsonObject(requestContext, validationResult, bodySchema);
        return null;
    }
}
