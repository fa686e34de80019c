/*
 * Pairs a parsed document, which is null after a fatal parse error, with the issues found while
 * parsing. `getRequiredBase` serves callers that need a document and turns its absence into an
 * `IllegalStateException`. `processErrors` reports either the stored errors or a fallback.
 */
package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combines the parsed base document and the validation errors found during that parse.
 *
 * Note: the parsed object may be null, if there was a fatal error parsing the document.
 */
public abstract class JsonBaseWithValidation {
  @Nullable
  private final JsonBaseImpl _base;

  @NotNull
  private final JsonValidationResult _validationResult;

  /**
   * Starts with an empty result, for callers that have no issues to hand over.
   */
  protected JsonBaseWithValidation(@Nullable JsonBaseImpl base) {
    this(base, new JsonValidationResult());
  }

  protected JsonBaseWithValidation(@Nullable JsonBaseImpl base, @NotNull JsonValidationResult validationResult) {
    _base = base;
    _validationResult = validationResult;
  }

  @Nullable
  public JsonBaseImpl getBase() {
    return _base;
  }

  @NotNull
  public JsonBaseImpl getRequiredBase() {
    if (_base == null) {
      throw new IllegalStateException("_base is null");
    }
    return _base;
  }

  @NotNull
  public JsonValidationResult getValidationResult() {
    return _validationResult;
  }

  public void processErrors(Consumer<gw.api.json.JsonValidationIssue> addError, Runnable addDefaultError) {
    // Only Error severity counts, so when there are only warnings `addDefaultError` runs. Either
    // way the caller gets at least one callback.
    List<? extends JsonValidationIssue> errorIssues = _validationResult.getIssues(JsonValidationIssueSeverity.Error);
    if (errorIssues.isEmpty()) {
      addDefaultError.run();
    } else {
      errorIssues.forEach(addError);
    }
  }
}
