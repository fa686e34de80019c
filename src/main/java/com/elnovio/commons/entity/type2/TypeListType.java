/*
 * Builds and caches the typecode data of one typelist from its metadata node: keys by code, key
 * lists sorted per language with and without retired keys, each key's sort position, the type
 * filters, and the keys each filter selects. Each cache is a locking lazy value computed on first
 * use, and several read others: the sorted lists and raw lists read the code map, the sort
 * positions read the sorted lists, and the filter map reads the filters and sorted keys.
 * refreshTypeKeys clears every cache so the next access rebuilds from the metadata. Keys are taken
 * from public TC_ fields of the typelist's class when present, otherwise created, and the same
 * lists are also offered as enum values.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.elnovio.commons.entity.type.ITypeListTypeDataInternal;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocalizedValue;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.typelist.TypeFilter;
import com.elnovio.commons.typelist.TypeKeyComparator;
import com.elnovio.pl.persistence.code.TypeKeyInternalAccess;
import com.elnovio.pl.system.internal.InternalMethods;
import com.ibm.icu.text.CollationKey;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.StringUtil;
import gw.util.CiHashMap;
import gw.util.concurrent.LockingLazyVar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Only the name and metadata node are set at construction; every derived value waits until first
 * requested.
 */
class TypeListType<T extends TypeKey> implements ITypeListTypeDataInternal<T> {
  private String _typelistName;
  private String _fullName;
  /**
   * Source for every lazy cache below; read again on each rebuild after refreshTypeKeys.
   */
  private transient TypelistNode _metadata;

  public TypeListType(TypelistNode typelist) {
    _metadata = typelist;
    _typelistName = _metadata.getName();
  }

  private String getName() {
    // Computed once and interned; a namespace N and typelist name "Foo" give "N.Foo", which is
    // also the class name loaded in loadTypeKeysByCode.
    if (_fullName == null ) {
      _fullName = StringUtil.intern(getNamespace() + "." + getRelativeName());
    }
    return _fullName;
  }

  private String getNamespace() {
    return TypelistTypeFactory.TYPELIST_NAMESPACE;
  }

  public List<TypeFilter> getTypeFilters() {
    return _typeFilterCollections.get()._typefilterList;
  }

  public TypeFilter getTypeFilter(String name) {
    return _typeFilterCollections.get()._typefilters.get(name);
  }

  private String getRelativeName() {
    return _metadata.getName();
  }

  @Deprecated
  public List<T> getTypeKeys() {
    return getTypeKeys(true);
  }

  public List<T> getTypeKeys(boolean includeRetired) {
    // The outer get builds or returns the localized pairs, the no-argument get of the
    // LocalizedValue picks one RetiredPair, and the last get chooses its full or active list.
    return _sortedTypeKeys.get().get().get(includeRetired);
  }

  public List<T> getTypeKeysRaw(boolean includeRetired) {
    // Unsorted, in the code map's iteration order, with retirement checked without loading
    // localization.
    return _typeKeysRaw.get().get(includeRetired);
  }

  public List<T> getTypeKeys(TypeKeyComparator comparator) {
    // Sorts a fresh copy, retired keys included, so the cached immutable list stays untouched.
    List<T> copy = new ArrayList<T>(getTypeKeys(true));
    copy.sort(comparator);
    return copy;
  }

  public String getDesc() {
    return _metadata.getDesc();
  }

  public T getTypeKey(String code) {
    // A null code returns null without touching or building the cache.
    return code == null ? null : _typeKeysByCode.get().get(code);
  }

  public List<T> getTypeKeysByCategory(TypeKey category) {
    return getTypeKeysByCategories(new TypeKey[]{category});
  }

  public List<T> getTypeKeysByCategories(TypeKey[] categories) {
    // A key is kept when it has every non-null category; null entries are ignored, so {A, null}
    // keeps keys with category A and an empty array keeps all keys.
    return getTypeKeys(true).stream()
            .filter(tk -> Arrays.stream(categories).noneMatch(category -> category != null && !tk.hasCategory(category)))
            .collect(Collectors.toList());
  }

  /**
   * Casts the argument, so a non-TypeListType argument throws ClassCastException; otherwise equal
   * full names give 0 and different ones compare lexically.
   */
  public int compareTo(Object o) {
    if (this == o) return 0;
    else if(getName().equals(((TypeListType)o).getName())) return 0;
    else return this == o ? 0 : getName().compareTo(((TypeListType)o).getName());
  }

  public String toString() {
    return getName();
  }

  public Integer getSortOrder(ILocale locale, TypeKey typeKey) {
    // Returns the key's position in that language's full sorted list, or null when the key is
    // absent from the map.
    return _typeKeySortOrder.get().get(locale).get(typeKey);
  }

  private ITypeListTypeInternal<T> getTypeListType() {
    // Looks up this typelist's type-system type by full name; used for loading sort orders and in
    // isSubtype.
    return (ITypeListTypeInternal<T>) TypeSystem.getByFullName(getName());
  }

  @SuppressWarnings("unchecked")
  public List<? extends T> getTypeKeysByFilterName(String filterName) {
    // The filter map holds plain TypeKey values, hence the double cast; an unknown filter name
    // yields an empty list from the multimap.
    return (List<? extends T>) (List) _typeKeysByFilterMap.get().get(filterName);
  }

  @Override
  public ITypecodeInternal getTypecode(String codeStr) {
    return _metadata.getTypecode(codeStr);
  }

  @Override
  public String getTableName() {
    return _metadata.getTableName();
  }
  // Typelist data stuff

  private final transient LockingLazyVar<Map<String,T>>
    _typeKeysByCode = LockingLazyVar.make( this::loadTypeKeysByCode );

  /**
   * One RetiredPair per language plus a default sorted with no language.
   */
  private final transient LockingLazyVar<LocalizedValue<RetiredPair<T>>>
    _sortedTypeKeys = LockingLazyVar.make( this::loadSortedTypeKeys );

  /**
   * Per-language map from key to index in the full sorted list; building it forces
   * _sortedTypeKeys.
   */
  private final transient LockingLazyVar<LocalizedValue<ImmutableMap<T,Integer>>>
    _typeKeySortOrder = LockingLazyVar.make( this::loadTypeKeySortOrder );

  /**
   * Keys in code-map order, not sorted.
   */
  private final transient LockingLazyVar<RetiredPair<T>> _typeKeysRaw = LockingLazyVar.make( this::loadTypeKeysRaw );

  /**
   * Built by the inner class constructor, which resolves each filter's category, include and
   * exclude codes to keys.
   */
  private final transient LockingLazyVar<TypeFilterCollections> _typeFilterCollections = LockingLazyVar.make(TypeFilterCollections::new);

  /**
   * Filter name to the keys that filter selects, each filter's values in natural key order.
   */
  private final transient LockingLazyVar<ImmutableListMultimap<String, TypeKey>>
    _typeKeysByFilterMap = LockingLazyVar.make( this::loadTypeKeysByFilterMap );

  /**
   * Every cache is dropped, so the next getter call recomputes from _metadata; dependent caches
   * rebuild their inputs on demand, so clearing order does not matter.
   */
  public void refreshTypeKeys() {
    _typeKeysByCode.clear();
    _sortedTypeKeys.clear();
    _typeKeySortOrder.clear();
    _typeKeysRaw.clear();
    _typeFilterCollections.clear();
    _typeKeysByFilterMap.clear();
  }


  /**
   * Inner class so its constructor can read the outer _metadata and typelist name while building.
   */
  private class TypeFilterCollections {
    final Map<String, TypeFilter> _typefilters;
    final ImmutableList<TypeFilter> _typefilterList;
    TypeFilterCollections() {
      // Filters are kept both by name and as a list in metadata order; a repeated name replaces
      // the earlier map entry while the list keeps both.
      Map<String, TypeFilter> typefilters = new CiHashMap<>();
      List<? extends TypefilterNode> typeFilters = _metadata.getTypefilters();
      // A typelist without type filters yields empty collections.
      typeFilters = (typeFilters == null) ? Collections.emptyList() : typeFilters;
      ImmutableList.Builder<TypeFilter> typeFilterList = ImmutableList.builder();
      for (TypefilterNode typefilter : typeFilters) {
        TypeFilter createdFilter = new TypeFilter();
        createdFilter.setName(typefilter.getName());
        createdFilter.setIncludeAll(typefilter.isIncludeAll());

        TypeKey[] categories = new TypeKey[typefilter.getCategories().size()];

        int i = 0;
        for (CategoryNode category : typefilter.getCategories()) {
          String categoryTypelist = category.getTypelist();
          // A category that names no typelist is looked up in this typelist.
          if (categoryTypelist == null) {
            categoryTypelist = _typelistName;
          }
          // Each category code is resolved to a key through the typelist factory; array slots
          // follow the metadata order.
          categories[i] = MetadataDependencies
                  .getTypelistTypeFactory()
                  .getTypeListIntrinsicType(categoryTypelist)
                  .getTypeKey(category.getCode());
          i++;
        }
        createdFilter.setCategories(categories);

        TypeKey[] includes = new TypeKey[typefilter.getIncludes().size()];

        i = 0;
        // Include codes are always resolved against this typelist.
        for (IncludeNode include : typefilter.getIncludes()) {
          includes[i] = MetadataDependencies.getTypelistTypeFactory()
                  .getTypeListIntrinsicType(getRelativeName())
                  .getTypeKey(include.getCode());
          i++;
        }
        createdFilter.setIncludes(includes);

        TypeKey[] excludes = new TypeKey[typefilter.getExcludes().size()];

        i = 0;
        for (ExcludeNode exclude : typefilter.getExcludes()) {
          // Exclude codes are likewise resolved against this typelist, with the lookup repeated
          // for each exclude.
          ITypeList typelistType = MetadataDependencies.getTypelistTypeFactory()
                  .getTypeListIntrinsicType(getRelativeName());
          excludes[i] = typelistType.getTypeKey(exclude.getCode());
          i++;
        }
        createdFilter.setExcludes(excludes);

        typeFilterList.add(createdFilter);
        typefilters.put(typefilter.getName(), createdFilter);
      }
      _typefilters = typefilters;
      _typefilterList = typeFilterList.build();
    }
  }

  /**
   * Get all of the typecodes for the typelist in a map of code to typekey
   *
   * @return the typecodes
   */
  private Map<String, T> loadTypeKeysByCode() {

    Map<String, T> typecodes = new CiHashMap<>();

    final Class<T> clazz;
    try {
      // The generated typelist class is found by full name; if it is missing the load fails with a
      // RuntimeException naming it.
      clazz = (Class<T>) Class.forName(getName());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(
              String.format("Could not create key for code because typelist type %s was not found",getName()),
              e);
    }

    for (TypecodeNode typecode : _metadata.getTypecodes()) {
      String code = typecode.getCode();

      // Typecodes without a code are logged and skipped, so they never reach any cache.
      if (code == null) {
        LoggerCategory.CONFIG.error("Typelist " + _typelistName + " has a null code.");
        continue;
      }

      T typekey = createOrLoadKey(typecode, clazz);

      // A repeated code replaces the key stored for it earlier.
      typecodes.put(code, typekey);
    }

    return typecodes;
  }

  /**
   * Holds the same keys twice in the same order: once without retired keys and once with all of
   * them.
   */
  private static class RetiredPair<T extends TypeKey> {
    private final ImmutableList<T> _active;
    private final ImmutableList<T> _all;

    public RetiredPair(ImmutableList<T> active, ImmutableList<T> all) {
      _active = active;
      _all = all;
    }

    public ImmutableList<T> getActive() {
      return _active;
    }

    public ImmutableList<T> getAll() {
      return _all;
    }

    public ImmutableList<T> get(boolean includeRetired) {
      return includeRetired ? this._all : this._active;
    }
  }

  private RetiredPair<T> loadTypeKeysRaw() {
    // Snapshot of the code map's values in its iteration order.
    ImmutableList<T> allTypeCodes = ImmutableList.copyOf(_typeKeysByCode.get().values());
    // Passing false checks retirement without loading localization.
    return makeRetiredPair(allTypeCodes, false);
  }

  private LocalizedValue<RetiredPair<T>> loadSortedTypeKeys() {
    Collection<T> allTypeKeys = _typeKeysByCode.get().values();

    // The default pair uses a null language, so sortTypeKeys applies no configured order and falls
    // through to priority, display name and code.
    RetiredPair<T> defaultPair = makeRetiredPair(sortTypeKeys(null, allTypeKeys), true);
    ImmutableMap.Builder<GWLanguage, RetiredPair<T>> listsByLocaleKey = ImmutableMap.builder();
    Collection<? extends GWLanguage> allLocales = MetadataDependencies.getLocaleFactory().getAllLanguages();
    for (GWLanguage locale : allLocales) {
      listsByLocaleKey.put(locale, makeRetiredPair(sortTypeKeys(locale, allTypeKeys), true));
    }
    return new LocalizedValue<>(listsByLocaleKey.build(), defaultPair);
  }

  private ImmutableList<T> sortTypeKeys(final GWLanguage language, Collection<T> typeKeys) {
    final List<String> sortOrder;
    if (language == null) {
      sortOrder = Collections.emptyList();
    } else {
      // The loader supplies display names in their configured order for this language.
      sortOrder = TypelistSortOrderLoader.getInstance().load( getTypeListType(), language );
    }

    // Copies the values so sorting never touches the code map.
    ArrayList<T> result = new ArrayList<>(typeKeys);

    result.sort((tk1, tk2) -> {

      boolean retired1 = tk1.isRetired();
      boolean retired2 = tk2.isRetired();
      // Retired keys always sort after active ones.
      if (retired1 && !retired2) return 1;
      if (retired2 && !retired1) return -1;

      // A display name missing from the configured list gets index -1.
      int sortIndex1 = sortOrder.indexOf(tk1.getDisplayName(language));
      int sortIndex2 = sortOrder.indexOf(tk2.getDisplayName(language));
      // Listed names come first in list order and unlisted ones last: indexes -1 and 3 give 1,
      // placing tk1 after tk2, while 0 and 3 give -1.
      if (sortIndex1 < sortIndex2) return sortIndex1 == -1 ? 1 : -1;
      if (sortIndex1 > sortIndex2) return sortIndex2 == -1 ? -1 : 1;

      int priority1 = tk1.getPriority();
      int priority2 = tk2.getPriority();
      // The same rule for priority, where -1 sorts last: 2 against 5 gives -1, -1 against 5 gives
      // 1.
      if (priority1 < priority2) return priority1 == -1 ? 1 : -1;
      if (priority1 > priority2) return priority2 == -1 ? -1 : 1;

      CollationKey tk1Name = InternalMethods.asTypeKeyInternal(tk1).getDisplayNameCollationKey( language );
      CollationKey tk2Name = InternalMethods.asTypeKeyInternal(tk2).getDisplayNameCollationKey( language );
      int cmp = 0;
      // When either collation key is null the names count as equal and the code decides.
      if (tk1Name != null && tk2Name != null) {
        cmp = tk1Name.compareTo( tk2Name );
      }
      // The last tie-breaker compares codes ignoring case.
      return (cmp != 0) ? cmp : tk1.getCode().compareToIgnoreCase( tk2.getCode() );
    });
    return ImmutableList.copyOf(result);
  }

  private LocalizedValue<ImmutableMap<T, Integer>> loadTypeKeySortOrder() {
    ImmutableMap.Builder<GWLanguage, ImmutableMap<T, Integer>> sortOrdersByLanguage = ImmutableMap.builder();
    for (GWLanguage language : MetadataDependencies.getLocaleFactory().getAllLanguages()) {
      sortOrdersByLanguage.put(language, buildSortOrderMap(language));
    }
    // The default map is built from the null-language sorted list.
    return new LocalizedValue<>(sortOrdersByLanguage.build(), buildSortOrderMap(null));
  }

  private ImmutableMap<T, Integer> buildSortOrderMap(GWLanguage language) {
    ImmutableMap.Builder<T, Integer> result = ImmutableMap.builder();
    int i = 0;
    // Numbers the full list, retired keys included: a sorted list [A, B, C] maps A to 0, B to 1
    // and C to 2.
    for (T typekey : _sortedTypeKeys.get().get(language).getAll()) {
        result.put(typekey, i++);
      }
    return result.build();
  }

  /**
   * loadLocalization is passed through to each key's retirement check.
   */
  private RetiredPair<T> makeRetiredPair(ImmutableList<T> allList, boolean loadLocalization) {
    ImmutableList.Builder<T> activeListBuilder = ImmutableList.builder();
    for (T item : allList ) {
      if ( !InternalMethods.asTypeKeyInternal(item).isRetired(loadLocalization)) {
        activeListBuilder.add(item);
      }
    }
    ImmutableList<T> activeList = activeListBuilder.build();

    // When nothing is retired the same list instance serves both views.
    if (activeList.size() == allList.size()) {
      return new RetiredPair<>(allList, allList);
    } else {
      return new RetiredPair<>(activeList, allList);
    }
  }

  private T createOrLoadKey(TypecodeNode typecodeNode, Class<T> clazz) {

    Field keyField = findTypeKeyField(clazz, typecodeNode);

    T result;
    // A matching static field means the generated class already holds this key, so the field value
    // is read rather than a new key made.
    if (keyField != null ) {
      try {
        // Return the existing TypeKey instance if the field is there.
        result = clazz.cast(keyField.get(null));
      } catch (IllegalAccessException e) {
        // getField only finds public fields, so failed access is treated as an assertion failure.
        throw new AssertionError(
                String.format("Expected field %s of %s to be public",keyField.getName(),clazz),
                e);
      }
      // The reused instance outlives refreshTypeKeys, so its cache is cleared before it is handed
      // out again.
      TypeKeyInternalAccess.clearCache( result );
    } else {
      // Without a field, a new key of the typelist class is made for the code.
      result = TypeKeyInternalAccess.newInstance(clazz, typecodeNode.getCode());
    }
    return result;
  }

  private Field findTypeKeyField(Class<?> typeKeyClass, TypecodeNode typecodeNode) {
    // The typelist class is searched first, then each public member class; the first match wins
    // and null means no field exists.
    Field field = getField(typeKeyClass, typecodeNode);

    if (field == null) {
      for (Class<?> innerClass : typeKeyClass.getClasses()) {
        field = getField(innerClass, typecodeNode);
        if (field != null) {
          return field;
        }
      }
    } else {
      return field;
    }
    return field;
  }

  private Field getField(Class<?> clazz, TypecodeNode typecodeNode) {
    try {
      // Class.getField searches public fields only, inherited ones included; absence becomes null.
      return clazz.getField(getTypeKeyFieldName(typecodeNode));
    } catch (NoSuchFieldException e) {
      return null;
    }
  }

  private String getTypeKeyFieldName(TypecodeNode typecodeNode) {
    String identifierCode = typecodeNode.getIdentifierCode();

    String suffix;
    if (identifierCode != null) {
      suffix = identifierCode.toUpperCase();
    } else {
      // Without an identifier code, the code is upper-cased and every non-identifier character
      // becomes an underscore, so "auto-home" gives "TC_AUTO_HOME".
      suffix = typecodeNode.getCode().toUpperCase().replaceAll( "[^\\p{javaJavaIdentifierPart}]", "_" );
    }

    return "TC_" + suffix;
  }

  private ImmutableSetMultimap<TypeKey, TypeKey> loadTypeKeysByCategory(){
    ImmutableSetMultimap.Builder<TypeKey, TypeKey> map = ImmutableSetMultimap.builder();

    // Inverts each key's categories into category to keys, retired keys included; the set multimap
    // collapses duplicates.
    for(TypeKey tk: getTypeKeys(true)) {
      TypeKey[] categories = tk.getCategories();
      for(TypeKey cat: categories) {
        map.put(cat, tk);
      }
    }
    return map.build();
  }

  private ImmutableListMultimap<String, TypeKey> loadTypeKeysByFilterMap() {
    ImmutableListMultimap.Builder<String, TypeKey> map = ImmutableListMultimap.builder();
    List<TypeFilter> typeFilters = getTypeFilters();
    ImmutableSetMultimap<TypeKey, TypeKey> typeKeysByCategory = loadTypeKeysByCategory();

    for (TypeFilter filter : typeFilters) {
      Set<TypeKey> keys = new HashSet<>();

      // An include-all filter takes every key; otherwise the union of its categories' members and
      // its includes.
      if(filter.isIncludeAll()) {
        keys.addAll(getTypeKeys(true));
      } else {
        addCategoryCodes(filter.getCategories(), keys, typeKeysByCategory);
        includeCodes(filter.getIncludes(), keys);
      }
      // Excludes are removed last, so they override both includes and include-all.
      excludeCodes(filter.getExcludes(), keys);

      map.putAll(filter.getName(), keys);
    }

    // The HashSet leaves order arbitrary, so each filter's values are sorted by the keys' natural
    // order.
    map.orderValuesBy(Comparable::compareTo);
    return map.build();
  }

  private void excludeCodes(TypeKey[] excludes, Set<TypeKey> codes) {
    for (TypeKey exclude : excludes) {
      codes.remove(exclude);
    }
  }

  private void includeCodes(TypeKey[] includes, Set<TypeKey> codes) {
    codes.addAll(Arrays.asList(includes));
  }

  private void addCategoryCodes(TypeKey[] categories, Set<? super TypeKey> codes, ImmutableSetMultimap<TypeKey, TypeKey> typeKeysByCategory) {
    for (final TypeKey category : categories) {
      Set<TypeKey> catCodes = typeKeysByCategory.get(category);
      // Checked only when assertions are enabled; otherwise a category without members adds
      // nothing.
      assert !catCodes.isEmpty() : "There are no defined categories with code [" + category.getCode() + "]";
      codes.addAll(catCodes);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  // ENUM SUPPORT
  //////////////////////////////////////////////////////////////////////////////////////////////
  public List<String> getEnumConstants() {
    List<String> enumConstants = new ArrayList<String>();
    // Codes of all keys, retired ones included, in the same order as getTypeKeys(true).
    for(IEnumValue v: getEnumValues()) {
      enumConstants.add(v.getCode());
    }
    return enumConstants;
  }

  public List<IEnumValue> getEnumValues() {
    // Casts the cached sorted list rather than copying it.
    return (List<IEnumValue>)(List) getTypeKeys(true);
  }
  public IEnumValue getEnumValue(String strName) {
    // Same lookup as getTypeKey, so a null name yields null.
    return getTypeKey(strName);
  }

  public boolean isSubtype() {
    // True only when an entity type shares this typelist's name and its subtype typelist equals
    // this typelist's type; no entity type gives false.
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(getRelativeName());
    ITypeList<?> subtypeTypeList = (entityType == null) ? null : InternalMethods.asIEntityTypeInternal(entityType).getSubtypeTypeList();
    return subtypeTypeList != null && subtypeTypeList.equals(getTypeListType());
  }

}
