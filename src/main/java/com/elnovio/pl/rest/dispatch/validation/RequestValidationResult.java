/*
 * Collects the parameter validation issues for one request and converts them into a single
 * BadInputException.
 */
package com.elnovio.pl.rest.dispatch.validation;

import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.RequestErrorDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RequestValidationResult
{
  private List<ParameterValidationIssue> _issues = new ArrayList<>();


  public void addIssue( ParameterValidationIssue issue )
  {
    _issues.add( issue );
  }

  public boolean hasErrors()
  {
    return !_issues.isEmpty();
  }

  public List<ParameterValidationIssue> getIssues()
  {
    // Returns the live list, so changes made through it affect hasErrors and the thrown details.
    return _issues;
  }

  public void throwExceptionIfErrant()
  {
    if( !hasErrors() )
    {
      return;
    }

    String userMessage = DisplayKey.get( "Java.REST.Runtime.Validation.BadInputUserMessage" );
    String developerMessage = DisplayKey.get( "Java.REST.Runtime.Validation.BadInputDeveloperMessage" );
    // Flattens every issue's details in the order the issues were added; one JSON issue can
    // contribute several entries.
    List<RequestErrorDetails> details = _issues.stream()
      .flatMap( i -> i.toErrorDetails().stream() )
      .collect( Collectors.toList() );
    throw new BadInputException( userMessage, developerMessage, details );
  }
}
