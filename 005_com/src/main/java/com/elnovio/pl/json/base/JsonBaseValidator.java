/*
 * Collects validation issues for one parsed document into a caller-supplied result.
 * `markReferenceAsInUse` records the alias of each type reference string, and `validateImports`
 * then reads that set, so every reference must be marked before `validateImports` runs; otherwise
 * used imports are reported as unused. `validateImports` also loads each imported document through
 * the document's combined loader and turns a thrown `RuntimeException` into an error. Errors and
 * warnings all pass through `addIssue`, keyed by messages in the locale.display bundle.
 */
package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class JsonBaseValidator<T extends JsonBaseImpl> {
  protected final T _document;
  protected final JsonValidationResult _validationResult;
  /**
   * Aliases seen in type references so far; filled only by `markReferenceAsInUse` and read by
   * `validateImports`.
   */
  protected final Set<String> _referencedAliases;

  private static final String BUNDLE = "locale.display";

  public JsonBaseValidator(@NotNull T document, @NotNull JsonValidationResult validationResult) {
    _document = document;
    _validationResult = validationResult;
    _referencedAliases = new HashSet<>();
  }

  protected void validateImports() {
    // alias to fully qualified import name
    _document.getImportFQNs().forEach((alias, schemaName) -> {
      // Only aliases also in `getDirectImports` can get the unused warning; an alias present only
      // in `getImportFQNs` is never flagged, even if unreferenced.
      if (!_referencedAliases.contains(alias) && _document.getDirectImports().contains(alias)) {
        addUnusedImportWarning(alias);
      }
      try {
        // The loaded document is discarded; only a `RuntimeException` from the loader produces an
        // error here.
        _document.getCombinedBaseLoader().apply(schemaName);
      } catch (RuntimeException e) {
        addBadImportError(alias, schemaName, e);
      }
    });
  }

  protected abstract void addUnusedImportWarning(String alias);

  protected abstract void addBadImportError(String alias, String schemaName, RuntimeException e);

  /**
   * A null string from the supplier is skipped. An empty alias means a local type, which needs no
   * import. If the stanza were "#", "x#Pet" would mark "x", while "#Pet" would mark nothing.
   */
  protected void markReferenceAsInUse(Supplier<String> refSupplier) {
    String referencedTypeString = refSupplier.get();
    if (referencedTypeString != null) {
      String referenceAlias = _document.parseTypeReference(referencedTypeString).getAlias();
      if (!referenceAlias.isEmpty()) {
        _referencedAliases.add(referenceAlias);
      }
    }
  }

  /**
   * Adds an error to the results.
   */
  @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
  protected void addError(@NotNull final JsonParseObjectLocation location,
                          @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                          @NotNull Object... args) {
    addIssue(location, messageKey, JsonValidationIssueSeverity.Error, args);
  }

  /**
   * Adds a warning to the results.
   */
  @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
  protected void addWarning(@NotNull final JsonParseObjectLocation location,
                            @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                            @NotNull Object... args) {
    addIssue(location, messageKey, JsonValidationIssueSeverity.Warning, args);
  }

  /**
   * Adds a validation issue (warning or error).
   */
  @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
  protected void addIssue(@NotNull final JsonParseObjectLocation location,
                          @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                          @NotNull final JsonValidationIssueSeverity severity,
                          @NotNull Object... args) {
    // The message key and arguments are stored as given rather than formatted, together with the
    // location's object locations and the severity.
    _validationResult.addIssue(
        new JsonValidationIssue(location.getObjectLocations(), severity, messageKey, args));
  }
}
