/*
 * Collects validation issues in insertion order and answers questions about them by severity.
 * Issues can be added one at a time, in bulk or from another result, and every adder except addAll
 * returns this for chaining. optimizeIssues reorders the list in place, so getIssues shows sorted
 * order only after it runs.
 */
package gw.api.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;
import org.slf4j.Logger;

public class JsonValidationResult {
  @NonNls
  public static final String BUNDLE = "locale.display";
  private final List<JsonValidationIssue> _issues = new ArrayList<>();

  @NotNull
  public JsonValidationResult addIssue(@NotNull JsonValidationIssue issue) {
    _issues.add(issue);
    return this;
  }

  @NotNull
  public JsonValidationResult addAllIssues(@NotNull Collection<? extends JsonValidationIssue> issues) {
    _issues.addAll(issues);
    return this;
  }

  @NotNull
  public JsonValidationResult addIssue(@NotNull JsonLocation location, @NotNull JsonValidationIssueSeverity issueSeverity, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    return addIssue(new JsonValidationIssue(location, issueSeverity, messageKey, messageArgs));
  }

  @NotNull
  public JsonValidationResult addError(@NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    return addError(null, messageKey, messageArgs);
  }

  @NotNull
  public JsonValidationResult addError(Integer lineNumber, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    // Passes a null file name to JsonLocation, together with either an empty list or a list
    // holding just the line number, so the error carries a location even when lineNumber is null.
    return addIssue(new JsonValidationIssue(new JsonLocation((String) null, lineNumber == null ? Collections.emptyList() : Collections.singletonList(lineNumber)), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  public void addAll(JsonValidationResult otherResult) {
    _issues.addAll(otherResult._issues);
  }

  @NotNull
  public List<? extends JsonValidationIssue> getIssues() {
    // Returns the live internal list, not a copy. The wildcard type stops callers from adding to
    // it, but a removal still changes this result.
    return _issues;
  }

  @NotNull
  public List<? extends JsonValidationIssue> getIssues(@NotNull JsonValidationIssueSeverity severity) {
    return _issues.stream()
        .filter(i -> i.getSeverity() == severity)
        .collect(Collectors.toList());
  }

  public boolean hasIssues() {
    return !_issues.isEmpty();
  }

  public boolean hasIssues(@NotNull JsonValidationIssueSeverity severity) {
    return _issues.stream().anyMatch(i -> i.getSeverity() == severity);
  }

  public boolean hasErrors() {
    return _issues.stream().anyMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error);
  }

  public void logIssues(@NotNull Logger logger) {
    _issues.forEach(i -> i.log(logger));
  }

  public void optimizeIssues() {
    // Sorting first puts the most severe issues at the front. distinct then drops every issue
    // equal to an earlier one, so an identical error reported twice is left once.
    List<JsonValidationIssue> optimizedIssues = _issues.stream()
        .sorted(JsonValidationIssue.COMPARATOR)
        .distinct()
        .collect(Collectors.toList());

    _issues.clear();
    _issues.addAll(optimizedIssues);
  }

  // return file names in a dictionary order.
  public Collection<String> getErrorFileNames() {
    // Gathers file names from every location of Error issues, skipping null locations and null
    // names; the TreeSet drops duplicates and sorts the names.
    return _issues.stream()
        .filter(i -> i.getSeverity() == JsonValidationIssueSeverity.Error)
        .flatMap(i -> i.getAllLocations().stream())
        .filter(Objects::nonNull)
        .map(JsonLocation::getFileName)
        .filter(Objects::nonNull)
        .collect(Collectors.toCollection(TreeSet::new));
  }
}
