/*
 * Wraps the issues of a JsonValidationResult in a REST exception with status 500, turning each
 * issue into one error detail that carries only its localized message, while keeping the whole
 * result for callers.
 */
package com.elnovio.pl.json.runtime;

import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.api.rest.exceptions.RestExceptionWithErrorInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Exception thrown when errors are detected during serialization
 */
public class JsonSerializationException extends RestExceptionWithErrorInfo {
  private final JsonValidationResult _validationResult;

  public JsonSerializationException(JsonValidationResult validationResult) {
    super(500 /* INTERNAL SERVER ERROR */,
        DisplayKey.get("Java.REST.Runtime.Serialization.UserExceptionMessage"),
        DisplayKey.get("Java.REST.Runtime.Serialization.DeveloperExceptionMessage"),
        translateValidationResultToErrorDetails(validationResult));
    _validationResult = validationResult;
  }

  /**
   * Issues are mapped in their order, one detail per issue, with the first three constructor
   * arguments left null; an empty result gives an empty list.
   */
  private static List<RequestErrorDetails> translateValidationResultToErrorDetails(JsonValidationResult validationResult) {
    return validationResult.getIssues().stream()
        .map(issue -> new RequestErrorDetails(null, null, null, issue.localizeMessage()))
        .collect(Collectors.toList());
  }

  public JsonValidationResult getValidationResult() {
    return _validationResult;
  }
}
