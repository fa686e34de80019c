/*
 * Turns the raw values of one query parameter into a typed value, stores it in the request context
 * under the parameter's name, and records problems in the request validation result.
 * deserializeAndValidate reads the raw values and branches on whether they are absent, an empty
 * list, a single value or several. The single and multiple cases rely on the inherited
 * deserializeSingleValue, deserializeListOfValues and splitQueryString, together with the
 * collection format held by the base class.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.validation.SwaggerParameterValidator;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class QueryParameterDeserializer extends BaseParameterDeserializer {
    /**
     * Used only when the parameter is absent from the query.
     */
    private final Object _defaultValue;
    /**
     * When false, an empty value list records an issue, though null is still stored.
     */
    private final boolean _allowEmptyValue;

    public QueryParameterDeserializer(SwaggerOperationImpl operation, SwaggerParameterImpl parameter, SwaggerTypeFields.CollectionFormat collectionFormat, Object defaultValue, boolean allowEmptyValue, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, List<? extends ConstraintValidator> constraintValidators, List<? extends SwaggerParameterValidator> customValidators) {
        super(operation, parameter, collectionFormat, formattedJsonType, dataConverter, constraintValidators, customValidators);
        _defaultValue = defaultValue;
        _allowEmptyValue = allowEmptyValue;
    }

    @Override
    public void deserializeAndValidate(RequestContextImpl requestContext, RequestValidationResult validationResult) {
        List<String> queryParameters = requestContext.getRawQueryParameterValues(_parameter.getName());
        if (queryParameters == null) {
            handleNullQueryParameters(requestContext, validationResult);
        } else if (queryParameters.isEmpty()) {
            handleEmptyQueryParameters(requestContext, validationResult);
        } else if (queryParameters.size() == 1) {
            handleSingleQueryParameterValue(queryParameters.get(0), requestContext, validationResult);
        } else {
            handleMultipleQueryParameterValues(queryParameters, requestContext, validationResult);
        }
    }

    //--------------------------------------------------------------------
    //  Getters
    //--------------------------------------------------------------------

    Object getDefaultValue() {
        return _defaultValue;
    }

    boolean isAllowEmptyValue() {
        return _allowEmptyValue;
    }

    //--------------------------------------------------------------------
    //  Helpers
    //--------------------------------------------------------------------

    private void handleNullQueryParameters(RequestContextImpl requestContext, RequestValidationResult validationResult) {
        // The default is stored as given, with no deserialization or constraint checks. With no
        // default, an absent optional parameter stores nothing, and an absent required one only
        // records an issue.
        if (_defaultValue != null) {
            requestContext.putDeserializedQueryParameter(_parameter.getName(), _defaultValue);
        } else if (Boolean.TRUE.equals(_parameter.getRequired())) {
            validationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.MissingRequiredQueryParameter", _parameter.getName()));
        }
    }

    private void handleEmptyQueryParameters(RequestContextImpl requestContext, RequestValidationResult validationResult) {
        if (!_allowEmptyValue) {
            // this is not allowed
            validationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.QueryParameterRequiresValue", _parameter.getName()));
        }
        // Null is stored even when an issue was recorded, so the parameter is present in the
        // context with a null value.
        requestContext.putDeserializedQueryParameter(_parameter.getName(), null);
    }

    private void handleSingleQueryParameterValue(String queryParameterValue, RequestContextImpl requestContext, RequestValidationResult validationResult) {
        Object value;
        // Without a collection format the value is a scalar, and multi wraps the single value in a
        // one-element list. Any other format splits the one string into items with
        // splitQueryString and keeps the original string as the raw text.
        if (_collectionFormat == null) {
            value = deserializeSingleValue(queryParameterValue, validationResult);
        } else if (_collectionFormat == SwaggerTypeFields.CollectionFormat.multi) {
            value = Collections.singletonList(deserializeSingleValue(queryParameterValue, validationResult));
        } else {
            value = deserializeListOfValues(queryParameterValue, splitQueryString(queryParameterValue), validationResult);
        }

        requestContext.putDeserializedQueryParameter(_parameter.getName(), value);
    }

    private void handleMultipleQueryParameterValues(List<String> queryParameterValues, RequestContextImpl requestContext, RequestValidationResult validationResult) {
        // Repeated values are legal only for multi; otherwise an issue is recorded and nothing is
        // stored.
        if (_collectionFormat == SwaggerTypeFields.CollectionFormat.multi) {
            // The items are joined with commas to rebuild a raw string, e.g. ?id=1&id=2 gives the
            // raw text 1,2 with the items [1, 2].
            Object value = deserializeListOfValues(queryParameterValues.stream().collect(Collectors.joining(",")), queryParameterValues, validationResult);
            requestContext.putDeserializedQueryParameter(_parameter.getName(), value);
        } else {
            // error out: this parameter cannot appear multiple times
            validationResult.addIssue(new ParameterValidationIssue(_parameter.getName(), _parameter.getIn(), "Java.REST.Runtime.Validation.QueryParameterCanOnlyAppearOnce", _parameter.getName()));
        }
    }
}
