/*
 * Gives generated bean classes implementations that route every call through the subclass's
 * DelegateLoader. Each method looks up the delegate registered under the interface's fully
 * qualified name, casts it to that interface, and passes arguments and result through unchanged.
 * The first call for an interface creates the delegate and later calls reuse it, so all
 * BeanMethods calls on one bean reach the same object.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.pl.persistence.core.BeanMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

import java.util.Collection;
import java.util.Set;

// Abstract base class containing common forwarding for methods declared on BundleProvider, Comparable and BeanMethods
// that we want to support.
@SuppressWarnings("deprecation")
abstract class BeanMethodsBase implements BundleProvider, Comparable<Bean>, BeanMethods {

  /**
   * Must return this bean's loader, non-null. Its DelegateMap needs entries for BundleProvider,
   * Comparable and BeanMethods before the matching methods are called, or getImplementation throws
   * IllegalArgumentException.
   */
  protected abstract DelegateLoader __getDelegateManager();

  //------------------ BundleProvider ---------------
  @Override
  public Bundle getBundle() { return ((BundleProvider) __getDelegateManager().getImplementation(BundleProvider.class.getName())).getBundle(); }

  //------------------ Comparable -------------------
  @Override
  public int compareTo(Bean o) {
    // The key is the raw java.lang.Comparable name. The Bean type argument in this cast is not
    // checked at runtime, so a mismatch appears only inside the delegate's compareTo.
    return ((Comparable<Bean>) __getDelegateManager().getImplementation(Comparable.class.getName())).compareTo(o);
  }

  //------------------ BeanMethods ------------------
  @Override
  public Collection<Bean> getAddedArrayElements(IArrayPropertyInfo array) {
    // The IArrayPropertyInfo overloads return collections, while the String forms return arrays;
    // both go to the same BeanMethods delegate.
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getAddedArrayElements(array);
  }

  @Override
  public Bean[] getAddedArrayElements(String array) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getAddedArrayElements(array);
  }

  @Override
  public Bean[] getChangedArrayElements(String array) {
    // A ClassCastException at these casts would need a BeanMethods entry whose type does not
    // implement BeanMethods. DelegateMap rejects that when it builds its map, because it checks
    // every key except Bean.
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getChangedArrayElements(array);
  }

  @Override
  public Collection<Bean> getChangedArrayElements(IArrayPropertyInfo arrayProp) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getChangedArrayElements(arrayProp);
  }

  @Override
  public Set<String> getChangedFields() {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getChangedFields();
  }

  @Override
  public Collection<IEntityPropertyInfo> getChangedProperties() {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getChangedProperties();
  }

  @Override
  public String getDisplayName() {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getDisplayName();
  }

  @Override
  public String getDisplayName(String displayType) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getDisplayName(displayType);
  }

  @Override
  public Object getFieldValue(IEntityPropertyInfo field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getFieldValue(field);
  }

  @Override
  public Object getFieldValue(String field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getFieldValue(field);
  }

  @Override
  public IEntityType getIntrinsicType() {
    // No delegate reference is kept on this class. Each call repeats a lookup in the DelegateMap's
    // lazily built map, then in the loader's instance cache.
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getIntrinsicType();
  }

  @Override
  public Object getOriginalValue(IEntityPropertyInfo field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getOriginalValue(field);
  }

  @Override
  public Object getOriginalValue(String field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getOriginalValue(field);
  }

  @Override
  public Bean getOriginalVersion() {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getOriginalVersion();
  }

  @Override
  public Collection<Bean> getRemovedArrayElements(IArrayPropertyInfo array) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getRemovedArrayElements(array);
  }

  @Override
  public Bean[] getRemovedArrayElements(String array) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).getRemovedArrayElements(array);
  }

  @Override
  public boolean isArrayElementAddedOrRemoved(String array) {
    // Each pair of overloads forwards separately and neither calls the other, so the delegate
    // alone decides whether they agree.
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isArrayElementAddedOrRemoved(array);
  }

  @Override
  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo arrayProp) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isArrayElementAddedOrRemoved(arrayProp);
  }

  @Override
  public boolean isArrayElementChanged(IArrayPropertyInfo array) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isArrayElementChanged(array);
  }

  @Override
  public boolean isArrayElementChanged(String array) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isArrayElementChanged(array);
  }

  @Override
  public boolean isChanged() {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isChanged();
  }

  @Override
  public boolean isFieldChanged(IEntityPropertyInfo field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isFieldChanged(field);
  }

  @Override
  public boolean isFieldChanged(String field) {
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).isFieldChanged(field);
  }

  /**
   * The class-level deprecation suppression covers these setters, which still pass every write
   * straight to the delegate.
   */
  @Override
  @Deprecated
  public void setFieldValue(String field, Object value) {
    ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).setFieldValue(field, value);
  }

  @Override
  @Deprecated
  public void setFieldValue(IEntityPropertyInfo field, Object value) {
    ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).setFieldValue(field, value);
  }

  @Override
  public Bean shallowCopy() {
    // The copy is produced entirely by the delegate, so its type and contents depend on that
    // implementation.
    return ((BeanMethods) __getDelegateManager().getImplementation(BeanMethods.class.getName())).shallowCopy();
  }
}
