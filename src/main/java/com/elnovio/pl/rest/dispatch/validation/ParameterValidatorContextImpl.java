/*
 * Gives a custom parameter validator the operation, parameter and items it is checking, and turns
 * each error it reports into an issue on the shared RequestValidationResult.
 */
package com.elnovio.pl.rest.dispatch.validation;

import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;

import gw.api.rest.swagger.SwaggerItems;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.rest.swagger.SwaggerParameter;
import gw.api.rest.validation.ParameterValidatorContext;

import org.jetbrains.annotations.NotNull;

public class ParameterValidatorContextImpl implements ParameterValidatorContext
{
  private SwaggerOperationImpl _operation;
  private SwaggerParameterImpl _parameter;
  private SwaggerItemsImpl _items;
  private RequestValidationResult _validationResult;

  public ParameterValidatorContextImpl( SwaggerOperationImpl operation,
                                        SwaggerParameterImpl parameter,
                                        SwaggerItemsImpl items,
                                        RequestValidationResult validationResult )
  {
    _operation = operation;
    _parameter = parameter;
    _items = items;
    _validationResult = validationResult;
  }

  @Override
  public void addError( @NotNull String messageKey, @NotNull Object... messageArgs )
  {
    // Every error is tagged with the parameter's name and location, including errors raised while
    // checking items; the message key is resolved only when toErrorDetails runs.
    _validationResult.addIssue(
      new ParameterValidationIssue( _parameter.getName(), _parameter.getIn(), messageKey, messageArgs ) );
  }

  @Override
  public SwaggerOperation getOperation()
  {
    return _operation;
  }

  @Override
  public SwaggerParameter getParameter()
  {
    return _parameter;
  }

  @Override
  public SwaggerItems getItems()
  {
    return _items;
  }
}
