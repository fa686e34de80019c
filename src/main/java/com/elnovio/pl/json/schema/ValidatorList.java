/*
 * Keeps an immutable copy of a validator list together with any issues found while building it, so
 * those issues can later be copied into another result.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;

import gw.api.json.JsonValidationResult;

import java.util.List;

public class ValidatorList<T> {
  private final List<? extends T> _validators;
  private final JsonValidationResult _validationResult;

  ValidatorList(List<? extends T> validators, JsonValidationResult validationResult) {
    if (validators.isEmpty()) {
      _validators = ImmutableList.of();
    } else {
      _validators = ImmutableList.copyOf(validators);
    }

    // A result with no issues is dropped as null, so addValidationIssues then adds nothing.
    if (validationResult.hasIssues()) {
      _validationResult = validationResult;
    } else {
      _validationResult = null;
    }
  }

  public List<? extends T> getValidators() {
    return _validators;
  }

  public void addValidationIssues(JsonValidationResult validationResult) {
    if (_validationResult != null) {
      validationResult.addAll(_validationResult);
    }
  }
}
