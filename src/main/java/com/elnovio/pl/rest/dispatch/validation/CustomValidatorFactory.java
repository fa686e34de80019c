/*
 * Collects custom validators for one operation parameter from every registered
 * IRestValidatorFactory plugin. Each plugin is asked for parameter validators and, when the
 * parameter has an items definition, for item validators. All item validators from all plugins are
 * then wrapped in a single CustomItemsValidator appended to the end of the parameter list. A
 * plugin that throws is logged and reported through the shared ValidatorFactoryValidationResult,
 * and the loop carries on with the next plugin.
 */
package com.elnovio.pl.rest.dispatch.validation;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.json.schema.RestValidatorFactoryCache;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.validation.IRestValidatorFactory;
import gw.api.rest.validation.SwaggerParameterValidator;
import gw.api.rest.validation.ValidatorFactoryValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the process of interacting with {@link IRestValidatorFactory} plugins.
 */
public class CustomValidatorFactory
{
  /**
   * Asks all custom validator factories for parameter and item validators for the given operation and parameter.
   *
   * @param operation        the operation containing the parameter to validate
   * @param parameter        the parameter to validate
   * @param validationResult the JSON validation result for this schema
   */
  public static List<? extends SwaggerParameterValidator> buildCustomValidators( SwaggerOperationImpl operation,
                                                                                SwaggerParameterImpl parameter,
                                                                                JsonValidationResult validationResult )
  {
    List<? extends IRestValidatorFactory> customValidatorFactories = RestValidatorFactoryCache.getFactories();
    // With no plugins registered the result is an immutable empty list; otherwise it is a new
    // mutable list.
    if( customValidatorFactories.isEmpty() )
    {
      return ImmutableList.of();
    }

    // One wrapper is shared by all plugins and by the error handling below, so errors from every
    // plugin land in the same result.
    ValidatorFactoryValidationResult factoryValidationResult =
      new ValidatorFactoryValidationResult( validationResult );
    List<SwaggerParameterValidator> customParameterValidators = new ArrayList<>();
    List<SwaggerParameterValidator> customItemValidators = new ArrayList<>();

    for( IRestValidatorFactory plugin : customValidatorFactories )
    {
      try
      {
        List<? extends SwaggerParameterValidator> pluginParameterValidators =
          plugin.createParameterValidators( operation, parameter, factoryValidationResult );

        // A plugin may return null when it has nothing to add.
        if( pluginParameterValidators != null )
        {
          customParameterValidators.addAll( pluginParameterValidators );
        }
      }
      catch( RuntimeException e )
      {
        // A failure is both logged with its stack trace and recorded as a validation error against
        // the parameter's JSON path; only RuntimeException is caught, so Errors still propagate.
        PLLoggerCategory.REST_CONFIG.error(
          DisplayKey.get( "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                          parameter.getJsonPath().toJsonPathString(),
                          plugin.getClass().getSimpleName(),
                          e.getMessage() ),
          e );

        factoryValidationResult.addError( parameter,
                                          "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                                          parameter.getJsonPath().toJsonPathString(),
                                          plugin.getClass().getSimpleName(),
                                          e.getMessage() );
      }

      // Item validators are requested in a separate try, so a plugin whose parameter call threw is
      // still asked for item validators.
      SwaggerItemsImpl items = parameter.getItems();
      if( items != null )
      {
        try
        {
          List<? extends SwaggerParameterValidator> pluginItemValidators =
            plugin.createItemValidators( operation, parameter, items, factoryValidationResult );

          if( pluginItemValidators != null )
          {
            customItemValidators.addAll( pluginItemValidators );
          }
        }
        catch( RuntimeException e )
        {
          PLLoggerCategory.REST_CONFIG.error(
            DisplayKey.get( "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                            items.getJsonPath().toJsonPathString(),
                            plugin.getClass().getSimpleName(),
                            e.getMessage() ),
            e );

          // This error is attached to the items definition rather than the parameter, so the
          // message points at the items' JSON path.
          factoryValidationResult.addError( items,
                                            "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                                            items.getJsonPath().toJsonPathString(),
                                            plugin.getClass().getSimpleName(),
                                            e.getMessage() );
        }
      }
    }

    // Example: plugin A returns [p1] and items [i1], and plugin B throws for the parameter but
    // returns items [i2]; the result is [p1, CustomItemsValidator([i1, i2])] plus one recorded
    // error. With no item validators nothing is appended.
    if( !customItemValidators.isEmpty() )
    {
      customParameterValidators.add( new CustomItemsValidator( customItemValidators ) );
    }

    return customParameterValidators;
  }
}
