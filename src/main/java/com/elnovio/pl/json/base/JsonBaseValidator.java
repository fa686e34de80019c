/*
 * Collects validation issues for one JsonBaseImpl document into a shared JsonValidationResult.
 * While walking the document, subclasses report aliases as in use through markReferenceAsInUse.
 * validateImports should run after that walk, because it warns about any direct import alias not
 * yet marked. It also tries to load each imported schema and turns a load failure into an error.
 * Each issue carries a message key from the locale.display bundle and a severity.
 */
package com.elnovio.pl.json.base;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class JsonBaseValidator<T extends JsonBaseImpl>
{
  protected final T _document;
  protected final JsonValidationResult _validationResult;
  /**
   * Filled only by markReferenceAsInUse and read by validateImports.
   */
  private final Set<String> _referencedAliases;

  private static final String BUNDLE = "locale.display";

  public JsonBaseValidator(@NotNull T document, @NotNull JsonValidationResult validationResult)
  {
    _document = document;
    _validationResult = validationResult;
    _referencedAliases = new HashSet<>();
  }

  /**
   * Perform validation for imported files and unused imports.
   */
  protected void validateImports()
  {
    final JsonParseObjectLocation documentLocation = _document.getLocation();
    final String importProperty = _document.getImportProperty();
    _document.getImportFQNs().forEach((alias, schemaName) ->
    {
      if (!_referencedAliases.contains(alias))
      {
        // An unmarked alias is reported only when validation warnings are allowed and the alias is
        // a direct import; other aliases in the import map are skipped silently.
        if (_document.validationWarningsAllowed() && _document.getDirectImports().contains(alias))
        {
          addUnusedImportWarning(alias, documentLocation.getLocations(importProperty, alias));
        }
      }

      try
      {
        // Loading is tried for every alias, used or not, and the loaded result is discarded; a
        // RuntimeException from the loader becomes a bad-import error at the alias's location.
        _document.getCombinedBaseLoader().apply(schemaName);
      }
      catch (RuntimeException e)
      {
        addBadImportError(alias, documentLocation.getLocations(importProperty, alias), schemaName, e);
      }
    });
  }

  /**
   * Validate the use of the 'x-gw-suppressWarnings' property.
   */
  protected void validateXGwSuppressWarnings()
  {
    try
    {
      // A null override makes the result depend only on the file's own list. The callbacks throw,
      // so the first problem aborts parsing and becomes a single issue: for [validation,
      // validation], the second entry fails to remove from the set and triggers the duplicate
      // error.
      JsonBaseImpl.parseXGwSuppressWarnings(
        _document.getXGwSuppressWarnings(),
        null,
        wc -> { throw _document.outputDuplicateWarningCategoryError(wc); },
        () -> { throw _document.outputRedundantAllWarningCategoryError(); });
    }
    catch (JsonValidationException e)
    {
      // The issue goes into the shared result instead of propagating.
      e.addIssueToResult(_validationResult);
    }
  }

  /**
   * Marks that an alias is in-use, to avoid warnings about unused import aliases.
   * @param refSupplier supplies the type reference string holding the alias, may supply null.
   */
  protected void markReferenceAsInUse(Supplier<String> refSupplier)
  {
    String referencedTypeString = refSupplier.get();
    if (referencedTypeString != null)
    {
      // Text before the first type stanza counts as the alias; a bare type name gives an empty
      // alias and marks nothing, since it is a local reference.
      String referenceAlias = _document.parseTypeReference(referencedTypeString).getBaseName();
      if (!referenceAlias.isEmpty())
      {
        _referencedAliases.add(referenceAlias);
      }
    }
  }

  protected abstract void addUnusedImportWarning(@NotNull String alias, @NotNull List<JsonLocation> locations);

  protected abstract void addBadImportError(@NotNull String alias,
                                            @NotNull List<JsonLocation> locations,
                                            @NotNull String schemaName,
                                            @NotNull RuntimeException exception);


  protected void addError(@NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... args)
  {
    addIssue(locations, messageKey, JsonValidationIssueSeverity.Error, args);
  }

  protected void addError(@NotNull BaseJsonParseObject jsonParseObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... args)
  {
    addError(jsonParseObject.getLocation().getLocations(), messageKey, args);
  }

  protected void addWarning(@NotNull BaseJsonParseObject jsonParseObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... args)
  {
    addWarning(jsonParseObject.getLocation().getLocations(), messageKey, args);
  }

  protected void addWarning(@NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... args)
  {
    addIssue(locations, messageKey, JsonValidationIssueSeverity.Warning, args);
  }

  protected void addIssue(@NotNull List<JsonLocation> locations,
                          @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                          @NotNull JsonValidationIssueSeverity severity,
                          @NotNull Object... args)
  {
    // Every add variant ends here, appending to the result passed at construction.
    _validationResult.addIssue(new JsonValidationIssue(locations, severity, messageKey, args));
  }
}
