package com.elnovio.pl.json.base;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import gw.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsonBasePropertyImpl extends BaseJsonParseObject {
  private final String _name;
  private final String _referenceString;
  private final Supplier<Pair <JsonBaseTypeImpl, Exception>> _referenceTypeSupplier;

  protected JsonBasePropertyImpl(@NotNull JsonParseObjectLocation location, @NotNull String name, @Nullable String referenceString) {
    super(location);
    _name = name;
    // Guava memoize resolves the reference at most once, on first use, when the parent is already
    // set. A failure is kept in the pair instead of being thrown, so every later call sees the
    // same outcome.
    _referenceTypeSupplier = Suppliers.memoize(this::loadReferencedType);
    _referenceString = referenceString;
  }

  /**
   * Returns the name of this definition.
   */
  @NotNull
  public String getName() {
    return _name;
  }

  /**
   * Returns the type that contains this property.
   */
  @NotNull
  public JsonBaseTypeImpl getContainerType() {
    return (JsonBaseTypeImpl)getParent();
  }

  /**
   * Returns the fully qualified name of this property.
   */
  @NotNull
  public String getFullyQualifiedName() {
    return getContainerType().getFullyQualifiedName() + "/" + getName();
  }

  /**
   * Returns the name of this property qualified by the name of its containing type.
   */
  @NotNull
  public String getSourceQualifiedName() {
    return getContainerType().getName() + "/" + getName();
  }

  /**
   * Returns the non-normalized name of the type that this property refers to.
   *
   * Returns null if the property does not refer to a type (i.e. it is a primitive).
   */
  @Nullable
  public String getReferencedTypeString() {
    return _referenceString;
  }

  @NotNull
  public String getRequiredReferencedTypeString() {
    // Primitive properties have no reference string, so check getReferencedTypeString before
    // calling this.
    if (_referenceString == null) {
      throw new IllegalStateException("_referenceString should not be null");
    }
    return _referenceString;
  }

  @NotNull
  private Pair<JsonBaseTypeImpl, Exception> loadReferencedType() {
    try {
      // A null reference string reaches resolveTypeReference and is stored as its
      // missing-reference error.
      return new Pair<>(getContainerType().getContainer().resolveTypeReference(_referenceString), null);
    } catch (Exception e) {
      return new Pair<>(null, e);
    }
  }

  /**
   * Parses the type string and returns the type that it refers to (or null).
   */
  @Nullable
  protected JsonBaseTypeImpl getReferencedType() {
    // Returns null both for primitives and for failed resolutions. The stored error is not
    // surfaced here.
    return _referenceTypeSupplier.get().getFirst();
  }

  /**
   * Parses the type string and returns the type that it refers to. Throws an exception if the type cannot be loaded from the reference string.
   */
  @NotNull
  public JsonBaseTypeImpl getRequiredReferencedType() {
    Pair<JsonBaseTypeImpl, Exception> suppliedReference = _referenceTypeSupplier.get();
    final JsonBaseTypeImpl referencedType = suppliedReference.getFirst();
    if (referencedType != null) {
      return referencedType;
    }
    Exception e = suppliedReference.getSecond();
    // Unchecked exceptions are rethrown as they are, so validation exception types survive.
    // Checked ones are wrapped.
    if (e instanceof RuntimeException) {
      throw (RuntimeException) e;
    } else {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the string representation of this object.
   */
  @Override
  @NotNull
  public String toString() {
    return getName();
  }
}
