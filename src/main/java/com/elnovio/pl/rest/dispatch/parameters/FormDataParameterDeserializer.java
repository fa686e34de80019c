/*
 * Serves as the abstract base for form-data parameters. It fetches the raw form value by parameter
 * name from the request context. An absent value goes to default-or-required handling, while a
 * present one goes to the subclass's deserializeFormDataParameter. Results are stored in the
 * request context under the parameter name, and problems go to the validation result. It also
 * keeps the default value, the allow-empty flag, the declared parameter type and a JSON schema for
 * subclasses.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonObject;
import gw.api.json.JsonWrapper;
import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.validation.SwaggerParameterValidator;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.function.Supplier;

public abstract class FormDataParameterDeserializer extends BaseParameterDeserializer {
    protected final Object _defaultValue;
    protected final boolean _allowEmptyValue;
    protected final IType _parameterType;
    protected final JsonSchemaDefinitionImpl _schemaDefinition;
    /**
     * Static type handles for JsonObject and JsonWrapper, shared by every instance and subclass.
     */
    protected static Supplier<IType> JSON_OBJECT = Suppliers.memoize(() -> TypeSystem.get(JsonObject.class));
    protected static Supplier<IType> JSON_WRAPPER = Suppliers.memoize(() -> TypeSystem.get(JsonWrapper.class));

    public FormDataParameterDeserializer(SwaggerOperationImpl operation, SwaggerParameterImpl parameter, SwaggerTypeFields.CollectionFormat collectionFormat, Object defaultValue, boolean allowEmptyValue, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, List<? extends ConstraintValidator> constraintValidators, List<? extends SwaggerParameterValidator> customValidators, IType parameterType, JsonSchemaDefinitionImpl schemaDefinition) {
        super(operation, parameter, collectionFormat, formattedJsonType, dataConverter, constraintValidators, customValidators);
        _defaultValue = defaultValue;
        _allowEmptyValue = allowEmptyValue;
        _parameterType = parameterType;
        _schemaDefinition = schemaDefinition;
    }

    /**
     * Reports the declared parameter type, not the converter-based type the base class computes.
     */
    @Override
    public IType getRuntimeType() {
        return _parameterType;
    }

    @Override
    public void deserializeAndValidate(RequestContextImpl requestContext, RequestValidationResult validationResult) {
        Object rawFormDataParameter = requestContext.getRawFormDataParameter(_parameter.getName());
        // A null raw value is treated as the parameter being absent from the form.
        if (rawFormDataParameter == null) {
            handleNullFormDataParameter(requestContext, validationResult);
        } else {
            deserializeFormDataParameter(requestContext, validationResult, rawFormDataParameter);
        }
    }

    protected abstract void deserializeFormDataParameter(RequestContextImpl requestContext, RequestValidationResult validationResult, Object rawFormDataParameter);

    protected void handleNullFormDataParameter(RequestContextImpl requestContext, RequestValidationResult validationResult) {
        // A default wins even for a required parameter, so no missing-parameter issue is raised
        // then. getRequired may be null, which Boolean.TRUE.equals treats as not required. An
        // absent optional parameter with no default stores nothing.
        if (_defaultValue != null) {
            requestContext.putDeserializedFormDataParameter(_parameter.getName(), _defaultValue);
        } else if (Boolean.TRUE.equals(_parameter.getRequired())) {
            validationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.MissingRequiredFormDataParameter", _parameter.getName()));
        }
    }

    Object getDefaultValue() {
        return _defaultValue;
    }

    boolean isAllowEmptyValue() {
        return _allowEmptyValue;
    }
}
