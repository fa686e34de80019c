/*
 * Collects validation issues in a mutable list, in the order they are added. The add methods
 * return this so calls can chain. Callers can filter or test by severity, log every issue, or call
 * optimizeIssues to sort the list and drop duplicates in place. BUNDLE names the resource bundle
 * that the @PropertyKey annotations check message keys against.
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
  public JsonValidationResult addIssue(
      @NotNull JsonLocation location,
      @NotNull JsonValidationIssueSeverity issueSeverity,
      @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
      @NotNull Object... messageArgs) {
    return addIssue(new JsonValidationIssue(location, issueSeverity, messageKey, messageArgs));
  }

  @NotNull
  public JsonValidationResult addError(@NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    return addError(null, messageKey, messageArgs);
  }

  @NotNull
  public JsonValidationResult addError(Integer lineNumber, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    // A null lineNumber still builds a location, one with no file name and an empty line list, so
    // the issue's getLocation is not null.
    return addIssue(new JsonValidationIssue(
        new JsonLocation((String) null, lineNumber == null ? Collections.emptyList() : Collections.singletonList(lineNumber)),
        JsonValidationIssueSeverity.Error,
        messageKey,
        messageArgs)
    );
  }

  public void addAll(JsonValidationResult otherResult) {
    // This appends the other result's issues as they are; duplicates stay until optimizeIssues
    // runs.
    _issues.addAll(otherResult._issues);
  }

  @NotNull
  public List<? extends JsonValidationIssue> getIssues() {
    // This returns the live internal list, while the severity overload returns a new filtered
    // list.
    return _issues;
  }

  @NotNull
  public List<? extends JsonValidationIssue> getIssues(@NotNull JsonValidationIssueSeverity severity) {
    return _issues.stream().filter(i -> i.getSeverity() == severity).collect(Collectors.toList());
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
    // Sorting runs before distinct, and distinct keeps the first of each group of equal issues in
    // sorted order. For example, three issues of which two are equal by equals shrink to two, in
    // COMPARATOR order.
    List<JsonValidationIssue> optimizedIssues = _issues.stream()
        .sorted(JsonValidationIssue.COMPARATOR::compare) // sorting by severity, location and message
        .distinct() // filter out any duplicates and keep in sorting order
        .collect(Collectors.toList());
    // Clearing and refilling keeps the same list object, so a list returned earlier by getIssues
    // shows the new order.
    _issues.clear();
    _issues.addAll(optimizedIssues);
  }

  public Collection<String> getErrorFileNames() {
    // Only Error issues count. Their null locations and null file names are skipped, and the
    // TreeSet gives each file name once, in sorted order.
    return _issues.stream()
        .filter(i -> i.getSeverity() == JsonValidationIssueSeverity.Error)
        .flatMap(i -> i.getAllLocations().stream())
        .filter(Objects::nonNull)
        .map(JsonLocation::getFileName).filter(Objects::nonNull)
        .collect(Collectors.toCollection(TreeSet::new));
  }
}
