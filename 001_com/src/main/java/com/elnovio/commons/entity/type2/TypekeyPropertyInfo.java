/*
 * Describes one typekey-valued entity property and works out which typekeys it may hold. The
 * constructor reads the type filter, the keyfilter names and the null flag from the schema node.
 * The keyfilter names are turned lazily into DependeeTypeKey paths. When any exist, the property
 * is dynamic. Its allowed keys are then the typelist keys, or the named filter's subset, kept only
 * where they belong to the categories found on the filtering fields. Both lazy values are
 * initialised under the type system's global lock.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.commons.typelist.TypeKeyComparator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TypekeyPropertyInfo extends EntityPropertyInfo implements ITypekeyPropInfoInternal {
  private String _typeFilter;
  private List<String> _keyfilterValues;
  private boolean _nullok;
  private boolean _subtypeFiltered;
  /**
   * Resolved on first use by looking up the schema default code in the typelist; stays null when
   * the field declares no default.
   */
  private LazyVar<TypeKey> _defaultValue = new LazyVar<>(TypeSystem.getGlobalLock()) {
    protected TypeKey init() {
      String defVal = getFieldNode().getDefault();
      TypeKey defValue = null;
      if (defVal != null) {
        defValue = getTypeList().getTypeKey(defVal);
      }
      return defValue;
    }
  };
  /**
   * Builds one path per keyfilter name, rooted at the owner's type, in keyfilter order. This init
   * is the only place _subtypeFiltered can become true, which happens when any filtering field is
   * a subtype field. An empty array means the property is not dynamic.
   */
  private LazyVar<DependeeTypeKey[]> _dependeeKeys = new LazyVar<DependeeTypeKey[]>(TypeSystem.getGlobalLock()) {
    @Override
    protected DependeeTypeKey[] init() {
      List<String> keyFilters = getKeyfilters();
      final DependeeTypeKey[] dependeeTypeKeys = new DependeeTypeKey[keyFilters.size()];
      for (int i = 0; i < keyFilters.size(); i++) {
        DependeeTypeKey dependeeTypeKey = new DependeeTypeKey(new BeanPath(getOwnersType(), keyFilters.get(i)));
        if (((ITypekeyPropInfoInternal) dependeeTypeKey.getTypekey()).isSubtypeField()) {
          _subtypeFiltered = true;
        }
        dependeeTypeKeys[i] = dependeeTypeKey;
      }
      return dependeeTypeKeys;
    }
  };

  /**
   * Keyfilter names are copied in schema order; that order later fixes the order of _dependeeKeys
   * and of the returned bean paths.
   */
  public TypekeyPropertyInfo(ITypekeyNode typekeyNode, EntityTypeInfoBase typeInfo) {
    super(typekeyNode, typeInfo);
    _typeFilter = typekeyNode.getTypefilter();
    _subtypeFiltered = false;
    _keyfilterValues = new ArrayList<String>();
    for (KeyfilterNode keyfilterNode : typekeyNode.getKeyfilters()) {
      _keyfilterValues.add(keyfilterNode.getName());
    }
    _nullok = typekeyNode.isNullok();
  }

  public List<String> getKeyfilters() {
    return _keyfilterValues;
  }

  public boolean isTypekey() {
    return true;
  }

  public String getTypeListName() {
    // The typelist name is taken to be the property's own name.
    return getName();
  }

  public ITypeListTypeInternal<?> getTypeList() {
    return (ITypeListTypeInternal<?>) getFeatureType();
  }

  public ITypeList<?> getFeatureType() {
    return (ITypeList<?>) super.getFeatureType();
  }

  public TypeKey getDefaultValue() {
    return _defaultValue.get();
  }

  /**
   * Throws IllegalArgumentException unless beanType is the owner's type or assignable to it.
   */
  public List<? extends TypeKey> getValidTypeKeys(IEntityType beanType) {
    if (!getOwnersType().isAssignableFrom(beanType)) {
      throw new IllegalArgumentException("Cannot get typekeys for type " +
              beanType.getRelativeName() + " off of a property on type " + getOwnersType().getRelativeName());
    }
    List<? extends TypeKey> validTypeKeys = null;
    // isDynamic() runs first, so _dependeeKeys is initialised and _subtypeFiltered is set before
    // it is read. Example: a keyfilter on "Subtype" and a bean type with a supertype gives the
    // categories array {that type's own subtype key}.
    if (isDynamic() && _subtypeFiltered && isSubType(beanType)) {
      TypeKey chainedCat = getSubtypeKey(beanType);
      validTypeKeys = getDynamicTypeKeys(new TypeKey[]{chainedCat});
    }
    // Fallback for non-dynamic, non-subtype-filtered or root-type cases; the null comparator
    // leaves the keys unsorted.
    if (validTypeKeys == null) {
      validTypeKeys = getTypeKeys(null);
    }
    return validTypeKeys;
  }

  /**
   * Returns an empty array for non-dynamic properties; otherwise there is one path per keyfilter,
   * in the same order.
   */
  public BeanPath[] getPathsToFilteringTypeKeys() {
    if (!isDynamic()) {
      return new BeanPath[0];
    }
    BeanPath[] paths = new BeanPath[_dependeeKeys.get().length];
    for (int i = 0; i < _dependeeKeys.get().length; i++) {
      paths[i] = _dependeeKeys.get()[i].getBeanPath();
    }
    return paths;
  }

  /**
   * A non-dynamic property returns all allowed keys in comparator order. Otherwise the current
   * values of the filtering fields on target are collected, with nulls skipped and duplicates
   * merged by the set.
   */
  public List<? extends TypeKey> getDynamicTypeKeys(Bean target) {
    if (!isDynamic()) {
      return getTypeKeys(TypeKey.TYPE_KEY_COMPARATOR);
    }

    Set<TypeKey> filterKeyValues = new HashSet<TypeKey>();
    for (DependeeTypeKey dependeeKey : _dependeeKeys.get()) {
      TypeKey filterValue = dependeeKey.getFieldValue(target);
      if (filterValue != null) {
        filterKeyValues.add(filterValue);
      }
    }
    TypeKey[] filterValuesArray = filterKeyValues.toArray(new TypeKey[filterKeyValues.size()]);
    List<? extends TypeKey> result = getDynamicTypeKeys(filterValuesArray);
    // Sorted into natural order because the set-based result has no defined order.
    Collections.sort(result);
    return result;
  }

  /**
   * Starts from the filter subset or the full typelist, then keeps only the keys that belong to
   * the given categories.
   */
  public List<? extends TypeKey> getDynamicTypeKeys(TypeKey[] categories) {
    Set<TypeKey> keySet = new HashSet<TypeKey>();
    if (isFiltered()) {
      keySet.addAll((Collection<? extends TypeKey>) getTypeList().getTypeKeysByFilterName(_typeFilter));
    } else {
      keySet.addAll((Collection<? extends TypeKey>) getTypeList().getTypeKeys());
    }
    filterCategoryCodes(categories, keySet);
    return new ArrayList<TypeKey>(keySet);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean allowNullValue() {
    return _nullok;
  }

  public boolean allowNullSOAPValue() {
    return getFieldNode().isSoapNullok();
  }

  /**
   * The filtered branch sorts a copy, so the list returned by the typelist is not reordered. With
   * no comparator, the unfiltered branch calls getTypeKeys(true), which includes retired keys.
   */
  public List<? extends TypeKey> getTypeKeys(TypeKeyComparator comparator) {
    if (isFiltered()) {
      List<? extends TypeKey> values = (List<? extends TypeKey>) getTypeList().getTypeKeysByFilterName(_typeFilter);
      List<TypeKey> copy = new ArrayList<TypeKey>(values);
      if (comparator != null) {
        Collections.sort(copy, comparator);
      }
      return copy;
    } else {
      if (comparator != null) {
        return (List<? extends TypeKey>) getTypeList().getTypeKeys(comparator);
      } else {
        return new ArrayList<TypeKey>(getTypeList().getTypeKeys(true));
      }
    }
  }

  public boolean isFiltered() {
    return _typeFilter != null;
  }

  public boolean isDynamic() {
    // Reading this forces the lazy keyfilter resolution, and with it the _subtypeFiltered flag.
    return _dependeeKeys.get().length > 0;
  }

  public boolean isSubtypeField() {
    // The comparison ignores case, so "Subtype" and "SUBTYPE" also count.
    return getName().equalsIgnoreCase("subtype");
  }

  protected IDataType calculateDataType() {
    return PLDataTypes.typekey();
  }

  @Override
  protected ITypekeyNode getFieldNode() {
    return (ITypekeyNode) super.getFieldNode();
  }

  private void filterCategoryCodes(TypeKey[] categories, Set typeKeySet) {
    // Uses retainAll on the given set, so the caller's set is modified in place.
    typeKeySet.retainAll(getTypeList().getTypeKeysByCategories(categories));
  }

  private boolean isSubType(IEntityType beanType) {
    // A type with a supertype is treated as a subtype; root types return false.
    return beanType.getSupertype() != null;
  }

  /**
   * Looks up the intrinsic typelist named after the root type, then the key whose code equals this
   * bean type's relative name.
   */
  private TypeKey getSubtypeKey(IEntityType beanType) {
    ITypeList subtypeTypelist = MetadataDependencies.getTypelistTypeFactory().
            getTypeListIntrinsicType(beanType.getRootType().getRelativeName());
    return subtypeTypelist.getTypeKey(beanType.getRelativeName());
  }
}
