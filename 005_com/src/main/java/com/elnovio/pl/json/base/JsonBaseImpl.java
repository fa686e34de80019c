package com.elnovio.pl.json.base;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonVersion;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed document: its name, version, imports and named types. It resolves type references
 * against its own types, or against imported documents that it gets through the combined-base
 * loader.
 */
public abstract class JsonBaseImpl extends BaseJsonParseObject {
  private final String _name;
  private final JsonVersion _version;
  private final List<String> _combines;
  private Map<String, String> _importFQNs;
  private Set<String> _directImports;
  private final Map<String, ? extends JsonBaseTypeImpl> _types;
  private final Function<String, ? extends JsonBaseWithValidation> _combinedBaseLoader;

  protected JsonBaseImpl(@NotNull JsonParseObjectLocation location, @NotNull String name, @NotNull gw.api.json.JsonVersion version, @NotNull List<String> combines, @NotNull Map<String, String> importFQNs, @NotNull Set<String> directImports, @NotNull Map<String, ? extends JsonBaseTypeImpl> types, @NotNull Function<String, ? extends JsonBaseWithValidation> combinedBaseLoader) {
    super(location);
    _name = name;
    _version = version;
    _combines = copy(combines);
    _importFQNs = copy(importFQNs);
    // Guava's copyOf takes a snapshot, so later changes to the caller's set do not show here. It
    // throws if the set holds a null element.
    _directImports = ImmutableSet.copyOf(directImports);
    // The TreeMap orders types by name, so iteration is alphabetical whatever map was passed in.
    // It rejects null keys.
    _types = copyAndSetParent(new TreeMap<>(types));
    _combinedBaseLoader = combinedBaseLoader;
  }

  /**
   * Returns the name of the document
   */
  @NotNull
  public String getName() {
    return _name;
  }

  /**
   * Returns the version of the document
   */
  @NotNull
  public JsonVersion getVersion() {
    return _version;
  }

  /**
   * Returns the fully qualified name of the document, including its version
   */
  @NotNull
  public String getFullyQualifiedName() {
    return JsonFileUtil.getFullyQualifiedName(getName(), getVersion());
  }

  /**
   * Returns the combines declaration from the source document
   */
  @NotNull
  protected List<String> getCombines() {
    return _combines;
  }

  /**
   * Returns a map of the documents imported from this document
   *
   * Keys are the alias, values are the fully qualified name of the imported document.
   */
  @NotNull
  public Map<String, String> getImportFQNs() {
    return _importFQNs;
  }

  /**
   * Returns the aliases of the directly imported documents.
   */
  @NotNull
  public Set<String> getDirectImports() {
    return _directImports;
  }

  /**
   * Returns a map of the type definitions from this document.
   *
   * Key is the name of the type definition, value is the type definition
   */
  @NotNull
  protected Map<String, ? extends JsonBaseTypeImpl> getTypes() {
    return _types;
  }

  /**
   * Loads another combined document
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  @NotNull
  protected Function<String, ? extends JsonBaseWithValidation> getCombinedBaseLoader() {
    return _combinedBaseLoader;
  }

  //
  // Type references
  //

  /**
   * Returns the separator between the "name" and "type" parts of a type reference.
   */
  protected abstract String getTypeStanza();

  /**
   * Creates a version comparator for this document.
   */
  protected abstract BaseVersionComparator createComparator(@NotNull EnumSet<BaseVersionComparator.Mode> mode, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean hasSuperClass);

  /**
   * Parsed type reference string
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  protected static class TypeReferenceImpl {
    private final String _alias;
    private final String _type;

    protected TypeReferenceImpl(@NotNull String alias, @NotNull String type) {
      _alias = alias;
      _type = type;
    }

    /**
     * Alias part of the type reference string, blank if there is no alias.
     */
    @NotNull public String getAlias() {
      return _alias;
    }

    /**
     * Type part of the type reference string.
     */
    @NotNull public String getType() {
      return _type;
    }
  }

  /**
   * Parses a type reference string into its parts.
   *
   * Never returns null. If the separator is missing, the entire string becomes the alias part and the type part is empty.
   */
  @NotNull
  protected TypeReferenceImpl parseTypeReference(@NotNull String typeReferenceStr) {
    // split treats the separator as a regex. With limit 2, only the first separator splits the
    // string. With separator "#": "a#b#c" gives alias "a" and type "b#c", "#Pet" gives an empty
    // alias (a local lookup), and "a#" gives an empty type, which is a syntax error.
    String[] tokens = typeReferenceStr.split(getTypeStanza(), 2);
    String alias = tokens[0];
    String type = (tokens.length == 2) ? tokens[1] : "";
    // Any exception from createTypeReference is rethrown wrapped in a new RuntimeException, even
    // if it was already unchecked.
    try {
      return createTypeReference(alias, type);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  protected abstract TypeReferenceImpl createTypeReference(@NotNull String alias, @NotNull String type);

  /**
   * Validation exception if a type reference is missing.
   */
  @NotNull
  protected abstract JsonValidationException outputTypeReferenceMissingError();

  /**
   * Validation exception if a type reference has a syntax error.
   */
  @NotNull
  protected abstract JsonValidationException outputTypeReferenceSyntaxError(@NotNull String typeReferenceStr);

  /**
   * Validation exception if a type reference name does not resolve to any type.
   */
  @NotNull
  protected abstract JsonValidationException outputTypeReferenceError(@NotNull TypeReferenceImpl typeReference, @NotNull String fullyQualifiedName);

  /**
   * Validation exception if a type reference alias has not been imported.
   */
  @NotNull
  protected abstract JsonValidationException outputTypeReferenceAliasError(@NotNull TypeReferenceImpl typeReference);

  /**
   * Validation exception if the document an alias points to failed to load.
   */
  @NotNull
  protected abstract JsonValidationException outputTypeReferenceImportError(@NotNull TypeReferenceImpl typeReference, @NotNull String importFQN);

  /**
   * Resolves a type reference to the type that it references.
   *
   * Throws a validation exception if the reference cannot be resolved.
   */
  @NotNull
  protected JsonBaseTypeImpl resolveTypeReference(@Nullable String typeReferenceStr) {
    // Null means no reference was given at all. This is a different error from a malformed one.
    if (typeReferenceStr == null) {
      throw outputTypeReferenceMissingError();
    }

    TypeReferenceImpl typeReference = parseTypeReference(typeReferenceStr);
    // The syntax check runs before any lookup, so a reference with no type part never reaches the
    // imports.
    if (typeReference.getType().isEmpty()) {
      throw outputTypeReferenceSyntaxError(typeReferenceStr);
    }

    // With no alias, only this document's own types are searched. The error names this document.
    if (typeReference.getAlias().isEmpty()) {
      JsonBaseTypeImpl type = _types.get(typeReference.getType());
      if (type == null) {
        throw outputTypeReferenceError(typeReference, getFullyQualifiedName());
      }
      return type;
    }

    String importFQN = getImportFQNs().get(typeReference.getAlias());
    if (importFQN == null) {
      // Alias has no import
      throw outputTypeReferenceAliasError(typeReference);
    }

    // The loader may parse the imported document now. A failed import comes back as a null base.
    // Anything the loader throws propagates unchanged.
    JsonBaseWithValidation importedBaseWithValidation = _combinedBaseLoader.apply(importFQN);
    JsonBaseImpl importedBase = importedBaseWithValidation.getBase();
    if (importedBase == null) {
      // document import failed
      throw outputTypeReferenceImportError(typeReference, importFQN);
    }

    JsonBaseTypeImpl referencedType = importedBase.getTypes().get(typeReference.getType());
    if (referencedType == null) {
      // The error names the imported document, not this one.
      throw outputTypeReferenceError(typeReference, importFQN);
    }
    return referencedType;
  }

  //
  // Other
  //

  /**
   * Returns a representation of this object as a fully qualified name.
   */
  @Override
  @NotNull
  public String toString() {
    return getFullyQualifiedName();
  }
}
