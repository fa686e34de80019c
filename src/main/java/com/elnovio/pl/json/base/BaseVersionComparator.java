/*
 * Compares an older JSON base with a newer one and records, as validation issues, each way the
 * newer one fails to keep the older one's structure. compareBases asks the newer base for a
 * concrete comparator. That comparator walks the older base's filtered root types, reports types
 * missing by name, and compares matching types through a cache keyed by the newer-older pair.
 * Property checks and issue wording are left to subclasses. A set of pairs in progress breaks
 * cycles between types that refer to each other. Each finished pair's result is stored so it is
 * computed once per comparator. The base fields are reassigned on entering each new pair.
 */
package com.elnovio.pl.json.base;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Base class for base source comparison. This is intended to be derived for different use cases and specific to a given type of JSON base object.
 * <p>
 * <b>combinationComparison</b>: If this is a combined comparator, issues are created through {@link #createIssueWithCombinationHeader}.
 * <p>
 * <b>_typeFilter</b>: Decides which types of the older base are included in the comparison.
 * <p>
 */
public abstract class BaseVersionComparator {
  /**
   * Specifies that structural comparisons should be performed against the compared base
   * <p>
   * INPUT = input properties compared
   * OUTPUT = output properties compared
   */
  public enum Mode {
    INPUT, OUTPUT
  }

  /**
   * Includes every type of the older base.
   */
  private final static Function<JsonBaseTypeImpl, Boolean> DEFAULT_TYPE_FILTER = ( s ) -> true;
  protected final Function<JsonBaseTypeImpl, Boolean> _typeFilter;
  protected final boolean _combinationComparison;
  protected final EnumSet<Mode> _comparisonModes;


  /**
   * An empty mode set is rejected here, so subclasses can rely on at least one of INPUT or OUTPUT
   * being requested.
   */
  protected BaseVersionComparator(@NotNull EnumSet<Mode> comparisonModes, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean combinationComparison) {
    _comparisonModes = comparisonModes;

    if(_comparisonModes.isEmpty()) {
      throw new IllegalStateException("Comparison mode(s) INPUT and/or OUTPUT required.");
    }

    _typeFilter = typeFilter;
    _combinationComparison = combinationComparison;
  }

  protected BaseVersionComparator( @NotNull EnumSet<Mode> comparisonModes) {
    this(comparisonModes, DEFAULT_TYPE_FILTER, false);
  }

  @NotNull
  public static BaseVersionComparison compareBases(
          @NotNull EnumSet<Mode> comparisonModes,
          @NotNull JsonBaseImpl newerVersion, @NotNull JsonBaseImpl olderVersion,
          boolean combinationComparison) {
    // The newer base chooses the concrete comparator subclass, so the comparison rules follow the
    // newer base's kind.
    BaseVersionComparator comparator = newerVersion.createComparator(comparisonModes, DEFAULT_TYPE_FILTER, combinationComparison);

    return comparator.compareBasesImpl(newerVersion, olderVersion);
  }


  /**
   * Compares the document with each base it combines that the loader can load
   *
   * @param document         The document to look for combines
   * @param validationResult result to include errors
   */
  protected static void compareBaseWithCombinedBases(@NotNull EnumSet<Mode> comparisonModes, @NotNull JsonBaseImpl document, @NotNull Function<String, ? extends JsonBaseImpl> loader, @NotNull JsonValidationResult validationResult) {
    // The document is treated as the newer version and each combined base as the older one. A
    // combine whose loader throws or returns null adds no issues.
    for (String combinedDocumentName : document.getCombines()) {
      JsonBaseImpl combinedDocument = null;

      try {
        combinedDocument = loader.apply(combinedDocumentName);
      } catch (Exception ignored) {

      }

      if (combinedDocument != null) {
        // Passing true makes every issue from this comparison go through
        // createIssueWithCombinationHeader.
        BaseVersionComparison comparison = compareBases(comparisonModes, document, combinedDocument, true);
        validationResult.addAllIssues(comparison.getIssues());
      }
    }
  }


  /**
   * A pair of types being compared
   */
  private class ComparedTypes {
    private final JsonBaseTypeImpl _newerType;
    private final JsonBaseTypeImpl _olderType;

    private ComparedTypes(@NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType) {
      _newerType = newerType;
      _olderType = olderType;
    }

    @Override
    public int hashCode() {
      return Objects.hash(_newerType, _olderType);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ComparedTypes)) return false;
      ComparedTypes t = (ComparedTypes) o;
      return Objects.equals(_newerType, t._newerType) &&
              Objects.equals(_olderType, t._olderType);
    }
  }

  /**
   * Holds the pairs whose comparison is currently under way; re-entering one of them means a
   * cycle.
   */
  private final Set<ComparedTypes> _comparedTypesStack = new LinkedHashSet<>();
  /**
   * Finished results by pair. Each comparator is created for one compareBases call, so the cache
   * lives for that comparison.
   */
  private final Map<ComparedTypes, BaseVersionComparison> _typeComparisons = new HashMap<>();

  protected JsonBaseImpl _newerBase;
  protected JsonBaseImpl _olderBase;
  protected boolean _allowWarnings;


  private void setBases(@NotNull JsonBaseImpl newerBase, @NotNull JsonBaseImpl olderBase) {
    _newerBase = newerBase;
    _olderBase = olderBase;
    // Combination comparisons and ordinary validation read different switches on the newer base to
    // decide whether warnings are produced.
    _allowWarnings = (_combinationComparison
            ? newerBase.combinationWarningsAllowed()
            : newerBase.validationWarningsAllowed());
  }

  private BaseVersionComparison compareBasesImpl(@NotNull JsonBaseImpl newerBase, @NotNull JsonBaseImpl olderBase) {
    setBases(newerBase, olderBase);

    BaseVersionComparison comparison = new BaseVersionComparison();

    // compare root types for structural compatibility
      olderBase.getTypes().entrySet().stream().filter(e -> _typeFilter.apply(e.getValue())).forEach(e -> {
      String name = e.getKey();

      // type must exist (with same name) in newer version
      if (!newerBase.getTypes().containsKey(name)) {
        addMissingTypeError(newerBase.getLocation(), comparison, name);

      } else {
        JsonBaseTypeImpl type = e.getValue();

        // check all properties
        comparison.addAllIssues(compareTypesWithCache(newerBase.getTypes().get(name), type));
      }

    });

    // warn about same major version policy violation
    if (_allowWarnings && olderBase.getName().contentEquals(newerBase.getName())
            && (olderBase.getVersion().getMajor() == newerBase.getVersion().getMajor())
            && !comparison.areStructurallyCompatible()) {
      addMajorVersionPolicyWarning(newerBase.getLocation(), comparison);
    }

    return comparison;
  }

  /**
   * The cache is checked before the cycle test. This means a pair that has already finished
   * returns its full result, even when the pair is reached again through a cycle elsewhere.
   */
  private BaseVersionComparison compareTypesWithCache(@NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType) {
    ComparedTypes stackElement = new ComparedTypes(newerType, olderType);
    if (_typeComparisons.containsKey(stackElement)) {
      return _typeComparisons.get(stackElement);
    }

    BaseVersionComparison comparison = new BaseVersionComparison();

    // For A referring to B referring back to A, comparing (A, A') enters (B, B'), which asks for
    // (A, A') again and gets this empty, uncached result. The outer pass then reports A's issues
    // once.
    if (!_comparedTypesStack.add(stackElement)) {
      // cycles should be short-circuited, and comparison reported once
      return comparison;
    }

    // Referenced types may belong to other bases, so the fields are pointed at the containers of
    // this pair before the subclass compares their properties.
    setBases(newerType.getContainer(), olderType.getContainer());
    compareTypes(comparison, newerType, olderType);

    // Leaving the stack before caching means that later requests for this pair, from any path, are
    // served from the cache.
    _comparedTypesStack.remove(stackElement);
    _typeComparisons.put(stackElement, comparison);
    return comparison;
  }


  /**
   * Compare all properties within a type
   *
   * @param newerType        type within newer base
   * @param olderType        type within older base
   * @param comparison comparison accumulating results
   */
  protected void compareTypes(@NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType) {
    // Only the older type's properties are checked. Properties that exist only in the newer type
    // raise nothing, and a property missing from the newer type is reported against the newer
    // type's location.
    olderType.getNamedProperties().forEach((name, olderProperty) -> {
      JsonBasePropertyImpl newerProperty = (JsonBasePropertyImpl)newerType.getNamedProperties().get(name);

      if (newerProperty != null) {
        // the property exists
        compareProperties(newerProperty, olderProperty, comparison);
      } else {
        // the property is not found by name
        addMissingPropertyError(newerType.getLocation(), comparison, newerType, name);
      }
    });
  }

  /**
   * Called for each property name present in both types; the subclass adds whatever issues apply
   * to the comparison passed in.
   */
  protected abstract void compareProperties(@NotNull JsonBasePropertyImpl newerProperty, @NotNull JsonBasePropertyImpl olderProperty, @NotNull BaseVersionComparison comparison);

  protected abstract void addMajorVersionPolicyWarning(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison);

  protected abstract void addMissingTypeError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull String typeName);

  protected abstract void addMissingPropertyError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl type, @NotNull String propName);

  /**
   * Used by BaseVersionComparison.addIssue in place of a plain issue whenever this comparator does
   * a combination comparison.
   */
  protected abstract JsonValidationIssue createIssueWithCombinationHeader(@NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull @PropertyKey(resourceBundle = "locale.display") String displayKey, @NotNull Object... args);

  // =======================================================
  // ========   Inner classes
  // =======================================================

  public class BaseVersionComparison {
    private final JsonValidationResult _validationResult = new JsonValidationResult();

    private BaseVersionComparison() {

    }

    /**
     * Return true iff comparison has no issues of ERROR severity
     */
    public boolean areStructurallyCompatible() {
      // Warnings never make a comparison incompatible, and a comparison with no issues counts as
      // compatible.
      return getIssues().stream().noneMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error);
    }

    /**
     * @return all issues encountered during the comparison
     */
    public List<? extends JsonValidationIssue> getIssues() {
      return _validationResult.getIssues();
    }

    public void addError(@NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = "locale.display") String displayKey, @NotNull Object... args) {
      addIssue(locations, JsonValidationIssueSeverity.Error, displayKey, args);
    }

    public void addWarning(@NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = "locale.display") String displayKey, @NotNull Object... args) {
      addIssue(locations, JsonValidationIssueSeverity.Warning, displayKey, args);
    }

    public void addIssue(@NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull @PropertyKey(resourceBundle = "locale.display") String displayKey, @NotNull Object... args) {
      if (_combinationComparison) {
        _validationResult.addIssue(createIssueWithCombinationHeader(locations, severity, displayKey, args));
      } else {
        _validationResult.addIssue(new JsonValidationIssue(locations, severity, displayKey, args));
      }
    }

    /**
     * Copies issues that were already built, so they are not wrapped with the combination header a
     * second time. Private, yet callable from the enclosing comparator through nested-class
     * access.
     */
    private void addAllIssues(@NotNull BaseVersionComparison comparison) {
      comparison._validationResult.getIssues().forEach(_validationResult::addIssue);
    }

    public void addJsonValidationException(JsonValidationException e) {
      e.addIssueToResult(_validationResult);
    }
  }

  @NotNull
  public BaseVersionComparison compareReferencedTypes(@NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType) {
    // Identical type instances are compatible by definition, so they skip both the cache and the
    // stack. The result returned is empty.
    return (olderType == newerType) ? new BaseVersionComparison() : compareTypesWithCache(newerType, olderType);
  }

  /**
   * Matches the resourceBundle named in the PropertyKey annotations on the display keys above.
   */
  @NonNls
  public static final String BUNDLE = "locale.display";
}
