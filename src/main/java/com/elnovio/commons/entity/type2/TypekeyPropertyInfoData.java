/*
 * Describes a typekey-valued entity property: the typelist it draws from, its default value, its
 * null rules, and which typekeys are valid for a given bean or bean type. The constructor copies
 * the keyfilter names from the schema node. On first use those names are lazily turned into
 * DependeeTypeKey paths rooted at the owning entity, and any non-empty set makes the property
 * dynamic. Dynamic lookups start from the whole typelist, or from its named typefilter subset, and
 * keep only keys belonging to the categories read from the dependee fields. The lazy step also
 * sets _subtypeFiltered, so that flag is only meaningful once isDynamic or another
 * _dependeeKeys.get() has run.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.commons.typelist.TypeKeyComparator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TypekeyPropertyInfoData extends EntityPropertyInfoData implements ITypekeyPropertyInfoDataInternal {

  /**
   * Built once on first get, with one entry per keyfilter name in the same order as getKeyfilters.
   * No keyfilters gives an empty array, which is exactly what isDynamic tests.
   */
  private LockingLazyVar<DependeeTypeKey[]> _dependeeKeys = new LockingLazyVar<DependeeTypeKey[]>() {
    @Override
    protected DependeeTypeKey[] init() {
      List<String> keyFilters = getKeyfilters();
      DependeeTypeKey[] dependeeTypeKeys = new DependeeTypeKey[keyFilters.size()];

      for (int i = 0; i < keyFilters.size(); i++) {
        DependeeTypeKey dependeeTypeKey = new DependeeTypeKey(new BeanPath(getOwnersType_Entity(), keyFilters.get(i)));
        // If any dependee typekey is itself a subtype field, the whole property is marked
        // subtype-filtered, and getValidTypeKeys then uses the bean type's subtype key as its
        // category.
        if (InternalMethods.asITypekeyPropInfoInternal(dependeeTypeKey.getTypekey()).isSubtypeField()) {
          _subtypeFiltered = true;
        }
        dependeeTypeKeys[i] = dependeeTypeKey;
      }
      return dependeeTypeKeys;
    }
  };
  /**
   * Becomes true only as a side effect of _dependeeKeys initialization, so reading it before that
   * has run sees false.
   */
  private boolean _subtypeFiltered = false;
  /**
   * Null means no typefilter, and isFiltered keys off this.
   */
  private String _typeFilter;
  private List<String> _keyfilterValues;

  private boolean _nullok;

  /**
   * Resolves the schema default code against the typelist on first access; a node with no default
   * yields null.
   */
  private LockingLazyVar<TypeKey> _defaultValue = new LockingLazyVar<TypeKey>() {
    @Override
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
   * Keyfilter names keep the order of the node's keyfilters, and that order carries through to
   * getPathsToFilteringTypeKeys.
   */
  public TypekeyPropertyInfoData(IEntityTypeInternal ownerType, ITypekeyNode tk) {
    super(ownerType, tk);
    _typeFilter = tk.getTypefilter();
    _keyfilterValues = new ArrayList<String>();
    for (KeyfilterNode keyfilterNode : tk.getKeyfilters()) {
      _keyfilterValues.add(keyfilterNode.getName());
    }
    _nullok = tk.isNullok();
  }

  public List<String> getKeyfilters() {
    return _keyfilterValues;
  }

  public boolean isTypekey() {
    return true;
  }

  /**
   * The typelist name is simply the property name.
   */
  public String getTypeListName() {
    return getName();
  }

  public ITypeListTypeInternal<?> getTypeList() {
    return InternalMethods.asITypeListTypeInternal((ITypeList) getFeatureType());
  }

  public TypeKey getDefaultValue() {
    return _defaultValue.get();
  }

  /**
   * beanType must be assignable to the owning entity type, or IllegalArgumentException is thrown.
   * Only a dynamic, subtype-filtered property asked about a non-root type gets category filtering;
   * every other case gets the full or typefilter list, unsorted.
   */
  public List<? extends TypeKey> getValidTypeKeys(IEntityType beanType) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(getOwnersType_Entity(), beanType)) {
      throw new IllegalArgumentException("Cannot get typekeys for type " + beanType.getRelativeName() +
              " off of a property on type " + getOwnersType_Entity().getRelativeName());
    }

    List<? extends TypeKey> validTypeKeys = null;
    // isDynamic must stay first: it forces the lazy dependee initialization that sets
    // _subtypeFiltered.
    if (isDynamic() && _subtypeFiltered && isSubType(beanType)) {
      TypeKey chainedCat = getSubtypeKey(beanType);
      validTypeKeys = getDynamicTypeKeys(new TypeKey[]{chainedCat});
    }
    // getDynamicTypeKeys always returns a list, so this fallback only runs when the condition
    // above was false.
    if (validTypeKeys == null) {
      validTypeKeys = getTypeKeys(null);
    }
    return validTypeKeys;
  }

  /**
   * Returns one bean path per keyfilter in keyfilter order; a non-dynamic property yields an empty
   * array.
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
   * A non-dynamic property returns keys sorted by TypeKeyComparator. Otherwise the distinct
   * non-null values of the dependee fields on target become the categories. For example, two
   * keyfilters holding the same typekey collapse into one category, and null field values are
   * skipped.
   */
  public List<? extends TypeKey> getDynamicTypeKeys(Bean target) {
    if (!isDynamic()) {
      return getTypeKeys(new TypeKeyComparator());
    }

    Set<TypeKey> filterKeyValues = new HashSet<>();
    for (DependeeTypeKey _dependeeKey : _dependeeKeys.get()) {
      TypeKey filterValue = _dependeeKey.getFieldValue(target);
      if (filterValue != null) {
        filterKeyValues.add(filterValue);
      }
    }

    TypeKey[] filterValuesArray = filterKeyValues.toArray(new TypeKey[filterKeyValues.size()]);
    List<? extends TypeKey> result = getDynamicTypeKeys(filterValuesArray);
    // This branch sorts by TypeKey's natural order, not by the TypeKeyComparator used in the
    // non-dynamic branch.
    Collections.sort(result);
    return result;
  }

  /**
   * Starts from a mutable set of the typefilter subset, or of the whole list, and intersects it
   * with the keys of the given categories. The returned list is in hash order, unsorted.
   */
  public List<? extends TypeKey> getDynamicTypeKeys(TypeKey[] categories) {
    Set<TypeKey> keySet = new HashSet<>();
    if (isFiltered()) {
      keySet.addAll((Collection<? extends TypeKey>) getTypeList().getTypeKeysByFilterName(_typeFilter));
    } else {
      keySet.addAll((Collection<? extends TypeKey>) getTypeList().getTypeKeys());
    }
    filterCategoryCodes(categories, keySet);
    return new ArrayList<>(keySet);
  }

  public boolean allowNullValue() {
    return _nullok;
  }

  public boolean isRequired() {
    return getFieldNode().isRequired();
  }

  public boolean allowNullSOAPValue() {
    return getFieldNode().isSoapNullok();
  }

  /**
   * Has three cases. A filtered property returns a copy of the subset, sorted when a comparator is
   * given. An unfiltered property with a comparator returns the typelist's own sorted list.
   * Otherwise it returns a copy of getTypeKeys(true).
   */
  public List<? extends TypeKey> getTypeKeys(TypeKeyComparator comparator) {
    if (isFiltered()) {
      List<? extends TypeKey> values = (List<? extends TypeKey>) this.getTypeList().getTypeKeysByFilterName(_typeFilter);
      List<TypeKey> copy = new ArrayList<TypeKey>(values);
      if (comparator != null) {
        Collections.sort(copy, comparator);
      }
      return copy;
    } else if (comparator != null) {
      return (List<? extends TypeKey>) this.getTypeList().getTypeKeys(comparator);
    } else {
      return new ArrayList<TypeKey>(this.getTypeList().getTypeKeys(true));
    }
  }

  public boolean isFiltered() {
    return _typeFilter != null;
  }

  public boolean isDynamic() {
    return _dependeeKeys.get().length > 0;
  }

  /**
   * The check is case-insensitive, so "Subtype" and "SUBTYPE" both count.
   */
  public boolean isSubtypeField() {
    return getName().equalsIgnoreCase("subtype");
  }

  @Override
  protected IDataType calculateDataType() {
    return PLDataTypes.typekey();
  }

  public ITypekeyNode getFieldNode() {
    return (ITypekeyNode) super.getFieldNode();
  }

  public boolean allowInitialValueForUpgrade() {
    return getFieldNode().allowInitialValueForUpgrade();
  }

  /**
   * retainAll mutates the caller's set in place, dropping every key outside the categories' keys.
   */
  private void filterCategoryCodes(TypeKey[] categories, Set<?> typeKeySet) {
    typeKeySet.retainAll(getTypeList().getTypeKeysByCategories(categories));
  }

  /**
   * Any type with a supertype counts as a subtype; only root types return false.
   */
  private boolean isSubType(IEntityType beanType) {
    return beanType.getSupertype_Entity() != null;
  }

  /**
   * Finds the typelist named after the root type, then the key named after beanType. For example,
   * subtype Person under root Contact looks up key "Person" in typelist "Contact".
   */
  private TypeKey getSubtypeKey(IEntityType beanType) {
    ITypeList subtypeTypelist = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(beanType.getRootType().getRelativeName());
    return subtypeTypelist.getTypeKey(beanType.getRelativeName());
  }

}
