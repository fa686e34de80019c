package com.elnovio.pl.json.base;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonVersion;
import gw.api.system.EnumParameterKey;
import gw.api.system.WarningMode;
import gw.util.Pair;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parsed schema file identified by name and version. It holds its types keyed by name and resolves
 * type references either locally or through import aliases, loading imported files through the
 * combined-base loader.
 */
public abstract class JsonBaseImpl extends BaseJsonParseObject
{
  /**
   * Warning categories a file can suppress through 'x-gw-suppressWarnings'. They are matched by
   * their lower-cased names, e.g. "combination".
   */
  public enum WarningCategory
  {
    COMBINATION,
    VALIDATION,
  }

  private final String _name;
  private final JsonVersion _version;
  private final List<String> _combines;
  private final List<String> _xGwSuppressWarnings;
  private final EnumSet<WarningCategory> _allowedWarnings;
  private Map<String, String> _importFQNs;
  private Set<String> _directImports;
  private final Map<String, ? extends JsonBaseTypeImpl> _types;
  private final Function<String, ? extends JsonBaseWithValidation> _combinedBaseLoader;

  protected JsonBaseImpl(@NotNull JsonParseObjectLocation location,
                         @NotNull String name,
                         @NotNull JsonVersion version,
                         @Nullable List<String> xGwSuppressWarnings,
                         @NotNull List<String> combines,
                         @NotNull Map<String, String> importFQNs,
                         @NotNull Set<String> directImports,
                         @NotNull Map<String, ? extends JsonBaseTypeImpl> types,
                         @NotNull Function<String, ? extends JsonBaseWithValidation> combinedBaseLoader)
  {
    super(location);
    _name = name;
    _version = version;
    _combines = copy(combines);
    _importFQNs = copy(importFQNs);
    _directImports = ImmutableSet.copyOf(directImports);
    // Types are copied into a TreeMap, so iterating over them follows name order.
    _types = copyAndSetParent(new TreeMap<>(types));
    _combinedBaseLoader = combinedBaseLoader;
   _xGwSuppressWarnings = xGwSuppressWarnings;
   // overrideWarningConfigParameter() is called here, during construction, so an override must not
   // read subclass fields, which are not yet assigned. The parameter is read once, and later
   // changes to it do not affect this instance. No callbacks are passed, so duplicate or redundant
   // entries are tolerated here and are reported only by the validator.
   _allowedWarnings = parseXGwSuppressWarnings(xGwSuppressWarnings, overrideWarningConfigParameter(), null, null);
  }

  /**
   * Return the config parameter used to override a schema warning category on or off.
   */
  protected abstract EnumParameterKey<WarningMode> overrideWarningConfigParameter();

  @NotNull
  public String getName()
  {
    return _name;
  }

  @NotNull
  public JsonVersion getVersion()
  {
    return _version;
  }

  @NotNull
  public String getFullyQualifiedName()
  {
    return JsonFileUtil.getFullyQualifiedName(getName(), getVersion());
  }

  @NotNull
  protected List<String> getCombines()
  {
    return _combines;
  }

  /**
   * Return the post-processing fully-qualified import aliases mapped to schema name.
   */
  @NotNull
  public Map<String, String> getImportFQNs()
  {
    return _importFQNs;
  }

  /**
   * Return the JSON property used in imports.
   */
  @NotNull
  public abstract String getImportProperty();

  @NotNull
  public Set<String> getDirectImports()
  {
    return _directImports;
  }

  @NotNull
  protected Map<String, ? extends JsonBaseTypeImpl> getTypes()
  {
    return _types;
  }

  @NotNull
  protected Function<String, ? extends JsonBaseWithValidation> getCombinedBaseLoader()
  {
    return _combinedBaseLoader;
  }

  protected abstract String getTypeStanza();

  protected abstract BaseVersionComparator createComparator(
    @NotNull EnumSet<BaseVersionComparator.Mode> modes,
    @NotNull Function<JsonBaseTypeImpl, Boolean> typePredicate,
    boolean supportsTypeUpgrades);

  /**
   * Result of parsing a reference to a type, may or may not have a base alias.
   */
  protected static class TypeReferenceImpl
  {
    private final String _baseName;
    private final String _typeName;

    protected TypeReferenceImpl(@NotNull String baseName, @NotNull String typeName)
    {
      _baseName = baseName;
      _typeName = typeName;
    }

    @NotNull
    public String getBaseName()
    {
      return _baseName;
    }

    @NotNull
    public String getTypeName()
    {
      return _typeName;
    }
  }

  /**
   * This will yield bad output if the {@code typeStanza} is not found in {@code fullyQualifiedName}.
   *
   * @return (basename, typename) tokens from the fully qualified name, with a base name empty if no alias.
   */
  @NotNull
  public static Pair<String, String> parseFullyQualifiedName(@NotNull String fullyQualifiedName, @NotNull String typeStanza)
  {
    // typeStanza goes to String.split as a regular expression, and the limit of 2 splits only at
    // its first match. With a stanza of "#": "lib#Addr" gives ("lib", "Addr"), "#Addr" gives ("",
    // "Addr"), "lib#a#b" gives ("lib", "a#b"), and "Addr" gives ("Addr", "").
    final String[] tokens = fullyQualifiedName.split(typeStanza, 2);
    final String baseName = tokens[0];
    final String typeName = tokens.length == 2? tokens[1] : "";
    return new Pair<>(baseName, typeName);
  }

  @NotNull
  protected TypeReferenceImpl parseTypeReference(@NotNull String typeReferenceStr)
  {
    Pair<String, String> fqnParts = parseFullyQualifiedName(typeReferenceStr, getTypeStanza());
    return createTypeReference(fqnParts.getFirst(), fqnParts.getSecond());
  }

  @NotNull
  protected abstract TypeReferenceImpl createTypeReference(@NotNull String baseName, @NotNull String typeName);

  /**
   * Resolves a type reference.
   *
   * @throws JsonValidationException if the type reference is not valid
   */
  @NotNull
  protected JsonBaseTypeImpl resolveTypeReference(@Nullable String typeReferenceStr)
  {
    // Checks run in this order: null, an empty type name, local lookup, then alias, import and
    // imported type. A reference without the stanza fails at the empty-type-name check, since its
    // whole text becomes the base name.
    if (typeReferenceStr == null)
    {
      throw outputTypeReferenceMissingError();
    }

    TypeReferenceImpl typeReference = parseTypeReference(typeReferenceStr);
    if (typeReference.getTypeName().isEmpty())
    {
      throw outputTypeReferenceSyntaxError(typeReferenceStr);
    }

    if (typeReference.getBaseName().isEmpty())
    {
      // only typeName, no basename - so its a local reference in this schema file
      JsonBaseTypeImpl type = _types.get(typeReference.getTypeName());
      if (type == null)
      {
        throw outputTypeReferenceError(typeReference, getFullyQualifiedName());
      }
      return type;
    }

    // have basename and type - resolve the import, then the type
    String importFQN = getImportFQNs().get(typeReference.getBaseName());
    if (importFQN == null)
    {
      // Missing import alias.
      throw outputTypeReferenceAliasError(typeReference);
    }

    // Any exception thrown by the loader propagates to the caller unchanged. Only the types
    // declared in the imported file are searched, not the types of its own imports.
    JsonBaseWithValidation importedBaseWithValidation = _combinedBaseLoader.apply(importFQN);
    JsonBaseImpl importedBase = importedBaseWithValidation.getBase();
    if (importedBase == null)
    {
      throw outputTypeReferenceImportError(typeReference, importFQN);
    }

    JsonBaseTypeImpl referencedType = importedBase.getTypes().get(typeReference.getTypeName());
    if (referencedType == null)
    {
      throw outputTypeReferenceError(typeReference, importFQN);
    }

    return referencedType;
  }

  @NotNull
  protected abstract JsonValidationException outputTypeReferenceMissingError();

  @NotNull
  protected abstract JsonValidationException outputTypeReferenceSyntaxError(@NotNull String typeReferenceStr);

  @NotNull
  protected abstract JsonValidationException outputTypeReferenceError(@NotNull TypeReferenceImpl typeReference, @NotNull String fullyQualifiedName);

  @NotNull
  protected abstract JsonValidationException outputTypeReferenceAliasError(@NotNull TypeReferenceImpl typeReference);

  @NotNull
  protected abstract JsonValidationException outputTypeReferenceImportError(@NotNull TypeReferenceImpl typeReference, @NotNull String importFQN);

  @NotNull
  protected abstract JsonValidationException outputDuplicateWarningCategoryError(@NotNull String warningCategoryName);

  @NotNull
  protected abstract JsonValidationException outputRedundantAllWarningCategoryError();

  /**
   * Return the list of warning categories to be suppressed for this file ('x-gw-suppressWarnings' value),
   * this value is null if no value was specified. Note this exposes the UNVALIDATED string list.
   */
  @Nullable
  public List<String> getXGwSuppressWarnings()
  {
   return _xGwSuppressWarnings;
  }

  public boolean combinationWarningsAllowed()
  {
    return _allowedWarnings.contains(WarningCategory.COMBINATION);
  }

  public boolean validationWarningsAllowed()
  {
    return _allowedWarnings.contains(WarningCategory.VALIDATION);
  }

  /**
   * Parse the 'x-gw-suppressWarnings' file property.
   *
   * @param xGwSuppressWarnings expects values are warning
   * category names OR 'all'
   * @param overrideWarningsConfigParameter optional override for warning category behavior.
   * @param handleDuplicateWarningCategory optional callback to handle a warning category being listed twice
   * @param handleRedundantAllWarningCategory optional callback to handle category 'all' with other suppress categories
   * @return the warning categories that should be included/reported.
   */
  @NotNull
  public static EnumSet<WarningCategory> parseXGwSuppressWarnings(@Nullable List<String> xGwSuppressWarnings,
                                                                  @Nullable  EnumParameterKey<WarningMode> overrideWarningsConfigParameter,
                                                                  @Nullable Consumer<String> handleDuplicateWarningCategory,
                                                                  @Nullable Runnable handleRedundantAllWarningCategory)
  {
    // A config override of ON or OFF takes precedence over the file value. Any other mode falls
    // through to the file's list.
    if (overrideWarningsConfigParameter != null)
    {
      WarningMode warningMode = overrideWarningsConfigParameter.getValue();
      if (warningMode.equals(WarningMode.ON))
      {
        return EnumSet.allOf(WarningCategory.class);
      }
      else if (warningMode.equals(WarningMode.OFF))
      {
        return EnumSet.noneOf(WarningCategory.class);
      }
    }

    if (xGwSuppressWarnings == null)
    {
      // nothing specified = all warnings
      return EnumSet.allOf(WarningCategory.class);
    }

    final String ALL_SPECIFIER = "all";
    // Start from every category and remove each one the file names; what remains is still
    // reported. For example, ["combination"] leaves {VALIDATION}.
    EnumSet<WarningCategory> warningCategories = EnumSet.allOf(WarningCategory.class);
    for (String warningCategoryName : xGwSuppressWarnings)
    {
      WarningCategory warningCategory = warningCategoryFromName(warningCategoryName);
      // Names that match no category and are not "all" are skipped without any callback.
      if (warningCategory == null)
      {
        if (warningCategoryName.contentEquals(ALL_SPECIFIER))
        {
          // 'all' suppresses every warning category
          // if other than one element the element 'all' is redundant
          if (xGwSuppressWarnings.size() != 1)
          {
            if (handleRedundantAllWarningCategory != null)
            {
              handleRedundantAllWarningCategory.run();
            }
          }
          // This returns at the first "all", so entries after it are never checked for duplicates.
          // The redundancy callback fires whenever the list has more than one entry, including
          // ["all", "all"].
          return EnumSet.noneOf(WarningCategory.class);
        }
      }
      else if (!warningCategories.remove(warningCategory))
      {
        // remove returns false when the category was already removed, meaning it was listed twice.
        if (handleDuplicateWarningCategory != null)
        {
          handleDuplicateWarningCategory.accept(warningCategoryName);
        }
      }
    }

    return warningCategories;
  }

  /**
   * Returns null if no warning category matches the name.
  */
  @Nullable
  private static WarningCategory warningCategoryFromName(@NotNull String warningCategoryName)
  {
    // match against the lower-cased category names
    for (WarningCategory warningCategory : WarningCategory.values())
    {
      // The match is case-sensitive: "Validation" does not match.
      if (warningCategory.name().toLowerCase().contentEquals(warningCategoryName))
      {
        return warningCategory;
      }
    }
    return null;
  }

  @Override
  @NotNull
  public String toString()
  {
    return getFullyQualifiedName();
  }
}
