/*
 * Provides static helpers that parse a form value as a JSON object against a schema, recording
 * problems in a JsonValidationResult. Callers can keep the parsed object or turn it into a wrapper
 * through a static wrap method. They can also discard it and keep the original string or bytes.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.api.locale.DisplayKey;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.StreamUtil;

import java.util.function.Supplier;

public class JsonObjectDeserializeUtil {
    private static Supplier<IType> JSON_OBJECT = Suppliers.memoize(() -> TypeSystem.get(JsonObject.class));

    public static IMethodInfo findWrapperMethod(IType wrapperType) {
        // Only a static wrap(JsonObject) whose return type is assignable to the wrapper type is
        // accepted. A failed check and any RuntimeException from the type lookup both end in the
        // same IllegalArgumentException message.
        try {
            IMethodInfo method = wrapperType.getTypeInfo().getCallableMethod("wrap", JSON_OBJECT.get());
            if (method == null || !wrapperType.isAssignableFrom(method.getReturnType()) || !method.isStatic()) {
                throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.NoWrapMethodOnWrapper", wrapperType.getName()));
            }
            return method;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(DisplayKey.get("Java.REST.Configuration.Validation.NoWrapMethodOnWrapper", wrapperType.getName()));
        }
    }

    public static JsonWrapper deserializeJsonWrapper(String stringValue, RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl schemaDefinition, IMethodInfo wrapperMethod) {
        JsonObject jsonObject = deserializeJsonObject(stringValue, requestContext, validationResult, schemaDefinition);
        // The wrap method is static, so the receiver is null. For empty input it receives a null
        // JsonObject.
        return (JsonWrapper) wrapperMethod.getCallHandler().handleCall(null, jsonObject);
    }

    public static JsonObject deserializeJsonObject(String stringValue, RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl schema) {
        // Null or empty input returns null without parsing, so it adds no validation issues.
        if (stringValue != null && stringValue.length() != 0) {
            return JsonParser.OBJECT.parse(stringValue, schema, validationResult, requestContext.getJsonDeserializationOptions());
        }
        return null;
    }

    public static Object validateOnly(String stringValue, RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl schema) {
        // The parsed object is discarded; the call only fills validationResult.
        deserializeJsonObject(stringValue, requestContext, validationResult, schema);
        return null;
    }

    public static String deserializeStringAndValidate(String stringValue, RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl schema) {
        deserializeJsonObject(stringValue, requestContext, validationResult, schema);
        return stringValue;
    }

    public static byte[] deserializeBytesAndValidate(byte[] bytesValue, String stringValue, RequestContextImpl requestContext, JsonValidationResult validationResult, JsonSchemaDefinitionImpl schema) {
        // The given string is preferred, and the bytes are converted only when it is null. The
        // original bytes are returned unchanged.
        String stringToValidate = stringValue == null ? StreamUtil.toString(bytesValue) : stringValue;
        deserializeJsonObject(stringToValidate, requestContext, validationResult, schema);
        return bytesValue;
    }
}
