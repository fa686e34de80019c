/*
 * Builds typelist data from a TypelistNode: type keys, sorted lists per language, sort positions
 * and type filter membership. Each derived view is a LockingLazyVar built on first use, and most
 * read other views. Raw and sorted lists read the by-code map, sort positions read the sorted
 * lists, and the filter map reads the filter collections and the sorted lists. refreshTypeKeys
 * clears every cache so the next access rebuilds from the metadata. Each key is the public static
 * TC_ field of the class named by getName, or a new instance when no such field exists.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.gdata.util.common.base.Pair;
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
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typelist data backed by a {@link TypelistNode}, with lazily loaded type keys,
 * sort orders and type filters.
 */
class TypeListType<T extends TypeKey> implements ITypeListTypeDataInternal<T> {

  /**
   * Set once from the metadata name; used in log messages and as the default typelist for filter
   * categories.
   */
  private String _typelistName;
  /**
   * Cached by getName after its first call.
   */
  private String _fullName;
  private transient TypelistNode _metadata;

  /**
   * Root cache: the raw and sorted lists are built from its values, and code lookups go straight
   * to it.
   */
  private final transient LockingLazyVar<Map<String, TypeKey>> _typeKeysByCode = LockingLazyVar.make(this::loadTypeKeysByCode);
  /**
   * One pair of active and all lists per language, plus a default pair sorted with no language.
   */
  private final transient LockingLazyVar<LocalizedValue<RetiredPair<List<TypeKey>>>> _sortedTypeKeys = LockingLazyVar.make(this::loadSortedTypeKeys);
  /**
   * Per language, each key's index in the sorted all-keys list, built from _sortedTypeKeys.
   */
  private final transient LockingLazyVar<LocalizedValue<Map<TypeKey, Integer>>> _typeKeySortOrder = LockingLazyVar.make(this::loadTypeKeySortOrder);
  /**
   * Unsorted lists in the by-code map's value order; retirement is checked with loadLocalization
   * false.
   */
  private final transient LockingLazyVar<RetiredPair<List<TypeKey>>> _typeKeysRaw = LockingLazyVar.make(this::loadTypeKeysRaw);
  private final transient LockingLazyVar<TypeFilterCollections> _typeFilterCollections = LockingLazyVar.make(TypeFilterCollections::new);
  /**
   * Filter name to its member keys, with values in natural TypeKey order.
   */
  private final transient LockingLazyVar<ImmutableListMultimap<String, TypeKey>> _typeKeysByFilterMap = LockingLazyVar.make(this::loadTypeKeysByFilterMap);

  public TypeListType(TypelistNode typelist) {
    _metadata = typelist;
    _typelistName = _metadata.getName();
  }

  /**
   * Joins namespace and relative name once and interns the result; the same string is used as a
   * class name for reflection and for the type system lookup.
   */
  private String getName() {
    if (_fullName == null) {
      _fullName = StringUtil.intern(getNamespace() + "." + getRelativeName());
    }
    return _fullName;
  }

  private String getNamespace() {
    return TypelistTypeFactory.TYPELIST_NAMESPACE;
  }

  @Override
  public List<TypeFilter> getTypeFilters() {
    return _typeFilterCollections.get()._typefilterList;

  }

  @Override
  public TypeFilter getTypeFilter(String name) {
    return _typeFilterCollections.get()._typefilters.get(name);

  }

  private String getRelativeName() {
    return _metadata.getName();
  }

  @Override
  @Deprecated
  public List<T> getTypeKeys() {
    // Includes retired keys.
    return getTypeKeys(true);
  }

  @Override
  public List<T> getTypeKeys(boolean includeRetired) {
    // Unwraps the lazy var, then the localized value, then takes the all or the active list from
    // the pair.
    return (List) _sortedTypeKeys.get().get().get(includeRetired);
  }

  @Override
  public List<T> getTypeKeysRaw(boolean includeRetired) {
    return (List) _typeKeysRaw.get().get(includeRetired);
  }

  @Override
  public List<T> getTypeKeys(TypeKeyComparator comparator) {
    // Copies first because the cached list is unmodifiable, so sorting it in place would throw
    // UnsupportedOperationException.
    List<T> copy = new ArrayList<>(getTypeKeys(true));
    Collections.sort(copy, comparator);
    return copy;
  }

  @Override
  public String getDesc() {
    return _metadata.getDesc();
  }

  @Override
  public T getTypeKey(String code) {
    // A null code returns null without touching the map; an unknown code also yields null.
    return code == null ? null : (T) _typeKeysByCode.get().get(code);
  }

  @Override
  public List<T> getTypeKeysByCategory(final TypeKey category) {
    return getTypeKeysByCategories(new TypeKey[]{category});
  }

  @Override
  public List<T> getTypeKeysByCategories(final TypeKey[] categories) {
    List<T> typeKeys = new ArrayList<>();
    // A key passes only if it has every non-null category. Null entries are ignored, so an empty
    // array or one holding only nulls returns all keys, retired ones included, in sorted order.
    CollectionUtils.select(getTypeKeys(true), new Predicate() {
      @Override
      public boolean evaluate(Object o) {
        TypeKey tk = (TypeKey) o;
        for (TypeKey category : categories) {
          if (category != null && !tk.hasCategory(category)) {
            return false;
          }
        }
        return true;
      }
    }, typeKeys);
    return typeKeys;
  }

  /**
   * Two instances with equal full names compare as 0; otherwise the full names are compared as
   * strings.
   */
  public int compareTo(Object o) {
    if (this == o) {
      return 0;
    }
    if (getName().equals(((TypeListType) o).getName())) {
      return 0;
    }
    return this == o ? 0 : getName().compareTo(((TypeListType) o).getName());
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public Integer getSortOrder(ILocale locale, TypeKey typeKey) {
    // Picks the language's position map, then the key's index, which is null when the key is not
    // in that map.
    return _typeKeySortOrder.get().get(locale).get(typeKey);
  }

  private ITypeListTypeInternal<T> getTypeListType() {
    // The type system type for this typelist's full name, used when loading the per-language sort
    // order.
    return (ITypeListTypeInternal<T>) (TypeSystem.getByFullName(getName()));
  }

  @Override
  public List<? extends T> getTypeKeysByFilterName(String filterName) {
    // An unknown filter name gives an empty list, as Guava multimaps do for absent keys.
    return (List) _typeKeysByFilterMap.get().get(filterName);
  }

  @Override
  public ITypecodeInternal getTypecode(String codeStr) {
    return _metadata.getTypecode(codeStr);
  }

  @Override
  public String getTableName() {
    return _metadata.getTableName();
  }

  @Override
  public void refreshTypeKeys() {
    // After this call, every view is rebuilt from _metadata on its next access.
    _typeKeysByCode.clear();
    _sortedTypeKeys.clear();
    _typeKeySortOrder.clear();
    _typeKeysRaw.clear();
    _typeFilterCollections.clear();
    _typeKeysByFilterMap.clear();
  }

  /**
   * Built once per load. The map and the list hold the same TypeFilter objects.
   */
  private class TypeFilterCollections {

    final Map<String, TypeFilter> _typefilters;
    final List<TypeFilter> _typefilterList;

    @SuppressWarnings({"Java8ReplaceMapGet"})
    TypeFilterCollections() {
      Map<String, TypeFilter> typefilters = new CiHashMap<>();
      List<? extends TypefilterNode> typeFilters = _metadata.getTypefilters();
      // A missing filter list is treated as empty.
      typeFilters = typeFilters == null ? Collections.<TypefilterNode>emptyList() : typeFilters;
      List<TypeFilter> typeFilterList = new ArrayList<>();
      for (TypefilterNode typefilter : typeFilters) {
        TypeFilter createdFilter = new TypeFilter();
        createdFilter.setName(typefilter.getName());
        createdFilter.setIncludeAll(typefilter.isIncludeAll());
        TypeKey[] categories = new TypeKey[typefilter.getCategories().size()];
        int i = 0;
        for (CategoryNode category : typefilter.getCategories()) {
          String categoryTypelist = category.getTypelist();
          // A category with no typelist names a code of this typelist. Otherwise the code is
          // resolved in the named typelist through the factory.
          if (categoryTypelist == null) {
            categoryTypelist = _typelistName;
          }
          categories[i] = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(categoryTypelist).getTypeKey(category.getCode());
          i++;
        }
        createdFilter.setCategories(categories);
        TypeKey[] includes = new TypeKey[typefilter.getIncludes().size()];
        i = 0;
        for (IncludeNode include : typefilter.getIncludes()) {
          // Includes, like excludes below, are always resolved against this typelist's own codes.
          includes[i] = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(getRelativeName()).getTypeKey(include.getCode());
          i++;
        }
        createdFilter.setIncludes(includes);
        TypeKey[] excludes = new TypeKey[typefilter.getExcludes().size()];
        i = 0;
        for (ExcludeNode exclude : typefilter.getExcludes()) {
          ITypeList typelistType = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(getRelativeName());
          excludes[i] = typelistType.getTypeKey(exclude.getCode());
          i++;
        }
        createdFilter.setExcludes(excludes);
        typeFilterList.add(createdFilter);
        // With duplicate filter names, the list keeps both filters but the map keeps only the last
        // one.
        typefilters.put(typefilter.getName(), createdFilter);
      }
      _typefilters = Collections.unmodifiableMap(typefilters);
      _typefilterList = Collections.unmodifiableList(typeFilterList);
    }
  }

  /**
   * Null codes are logged and skipped. A repeated code replaces the earlier key in the map.
   */
  private Map<String, TypeKey> loadTypeKeysByCode() {
    CiHashMap<String, TypeKey> typecodes = new CiHashMap<>();
    for (TypecodeNode typecode : _metadata.getTypecodes()) {
      String code = typecode.getCode();
      if (code == null) {
        LoggerCategory.CONFIG.error("Typelist " + _typelistName + " has a null code.");
        continue;
      }
      TypeKey typekey = createOrLoadKey(typecode);
      typecodes.put(code, typekey);
    }
    return Collections.unmodifiableMap(typecodes);
  }

  private RetiredPair<List<TypeKey>> loadTypeKeysRaw() {
    ArrayList<TypeKey> allTypeCodes = new ArrayList<>(_typeKeysByCode.get().values());
    return makeRetiredPair(allTypeCodes, false);
  }

  private LocalizedValue<RetiredPair<List<TypeKey>>> loadSortedTypeKeys() {
    Collection<TypeKey> allTypeKeys = _typeKeysByCode.get().values();
    // With a null language the order list is empty, so ordering falls to priority, then collation
    // key, then code.
    RetiredPair<List<TypeKey>> defaultPair = makeRetiredPair(sortTypeKeys(null, allTypeKeys), true);
    HashMap<GWLanguage, RetiredPair<List<TypeKey>>> listsByLocaleKey = new HashMap<>();
    Collection<? extends GWLanguage> allLocales = MetadataDependencies.getLocaleFactory().getAllLanguages();
    for (GWLanguage locale : allLocales) {
      listsByLocaleKey.put(locale, makeRetiredPair(sortTypeKeys(locale, allTypeKeys), true));
    }
    return new LocalizedValue<>(listsByLocaleKey, defaultPair);
  }

  private ArrayList<TypeKey> sortTypeKeys(final GWLanguage language, Collection<TypeKey> typeKeys) {

    // A null language gives an empty list, so every indexOf below returns -1.
    final List<String> sortOrder = language == null? Collections.emptyList() : TypelistSortOrderLoader.getInstance().load(getTypeListType(), language);
    ArrayList<TypeKey> result = new ArrayList<>(typeKeys);
    // Ordering: active before retired, then by position in the language's order list, then by
    // priority, then by display-name collation key, then by case-insensitive code.
    Collections.sort(result, (tk1, tk2) -> {
      boolean retired1 = tk1.isRetired();
      boolean retired2 = tk2.isRetired();
      if (retired1 && !retired2) {
        return 1;
      }
      if (retired2 && !retired1) {
        return -1;
      }
      int sortOrder1 = sortOrder.indexOf(tk1.getDisplayName(language));
      int sortOrder2 = sortOrder.indexOf(tk2.getDisplayName(language));
      // Names missing from the order list go last. Indices -1 and 2 return 1, placing tk1 after
      // tk2; indices 0 and 3 return -1, placing tk1 first.
      if (sortOrder1 < sortOrder2) {
        return sortOrder1 == -1 ? 1 : -1;
      }
      if (sortOrder1 > sortOrder2) {
        return sortOrder2 == -1 ? -1 : 1;
      }
      int p1 = tk1.getPriority();
      int p2 = tk2.getPriority();
      // Priority -1 is sorted after every other priority. Priorities -1 and 5 return 1; priorities
      // 2 and 5 return -1.
      if (p1 < p2) {
        return p1 == -1 ? 1 : -1;
      }
      if (p1 > p2) {
        return p2 == -1 ? -1 : 1;
      }
      CollationKey tk1Name = InternalMethods.asTypeKeyInternal(tk1).getDisplayNameCollationKey(language);
      CollationKey tk2Name = InternalMethods.asTypeKeyInternal(tk2).getDisplayNameCollationKey(language);
      int cmp = 0;
      // If either collation key is null, cmp stays 0 and the code comparison decides.
      if (tk1Name != null && tk2Name != null) {
        cmp = tk1Name.compareTo(tk2Name);
      }
      return cmp != 0 ? cmp :
             (tk1.getCode()).compareToIgnoreCase(tk2.getCode());
    });
    return result;
  }

  private LocalizedValue<Map<TypeKey, Integer>> loadTypeKeySortOrder() {
    HashMap<GWLanguage, Map<TypeKey, Integer>> sortOrdersByLanguage = new HashMap<>();
    for (GWLanguage language : MetadataDependencies.getLocaleFactory().getAllLanguages()) {
      sortOrdersByLanguage.put(language, buildSortOrderMap(language));
    }
    // The default map uses the null-language sort, matching the default pair in _sortedTypeKeys.
    return new LocalizedValue<>(sortOrdersByLanguage, buildSortOrderMap(null));
  }

  private Map<TypeKey, Integer> buildSortOrderMap(GWLanguage language) {
    HashMap<TypeKey, Integer> result = new HashMap<>();
    int i = 0;
    // Indices come from the all-keys list, so retired keys get positions after the active ones.
    // For active A and B and retired R, this gives A=0, B=1, R=2.
    for (TypeKey typekey :
            _sortedTypeKeys.get().get(language).getAll()) {
      result.put(typekey, i++);
    }
    return result;
  }

  /**
   * Splits a list into active and all. The given list is trimmed and wrapped, not copied, so both
   * callers pass a freshly built list.
   */
  private RetiredPair<List<TypeKey>> makeRetiredPair(ArrayList<TypeKey> allList, boolean loadLocalization) {
    ArrayList<TypeKey> activeList = new ArrayList<>(allList.size());
    for (TypeKey item : allList) {
      // The loadLocalization flag is passed straight through to the internal isRetired check.
      if (!InternalMethods.asTypeKeyInternal(item).isRetired(loadLocalization)) {
        activeList.add(item);
      }
    }
    allList.trimToSize();
    List<TypeKey> allListUnmodifiable = Collections.unmodifiableList(allList);
    // When nothing is retired, both sides share one list instance.
    if (activeList.size() == allList.size()) {
      return new RetiredPair<List<TypeKey>>(allListUnmodifiable, allListUnmodifiable);
    }
    activeList.trimToSize();
    List<TypeKey> activeListUnmodifiable = Collections.unmodifiableList(activeList);
    return new RetiredPair<List<TypeKey>>(activeListUnmodifiable, allListUnmodifiable);
  }

  /**
   * A missing typelist class becomes a RuntimeException naming the code and the type. An existing
   * static field is reused after its cache is cleared; otherwise a new key is created for the
   * code.
   */
  private TypeKey createOrLoadKey(TypecodeNode typecodeNode) {
    final Class<? extends TypeKey> clazz;
    try {
      clazz = Class.forName(getName()).asSubclass(TypeKey.class);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(String.format("Could not create key for code %s, because typelist type %s was not found", typecodeNode.getCode(), getName()), e);
    }
    Field keyField = findTypeKeyField(clazz, typecodeNode);
    final TypeKey result;
    if (keyField != null) {
      try {
        // Reads the static field. getField returns only public fields, so an access failure is
        // treated as an assertion error.
        result = (TypeKey) keyField.get(null);
      } catch (IllegalAccessException e) {
        throw new AssertionError(String.format("Expected field %s of %s to be public", keyField.getName(), clazz), e);
      }
      TypeKeyInternalAccess.clearCache(result);
    } else {
      result = TypeKeyInternalAccess.newInstance(clazz, typecodeNode.getCode());
    }
    return result;
  }

  /**
   * Looks up the Field object of the public static TypeKey field representing the given
   * typecode. This does the lookup in the given class, or failing that in its public
   * member classes.
   *
   *
   * @param typeKeyClass The class to start looking in
   * @param typecodeNode The typecode we want to look up
   * @return A field object representing the static public field representing the TypeKey
   * or null if none could be found.
   */
  private Field findTypeKeyField(Class<?> typeKeyClass, TypecodeNode typecodeNode) {
    // Checks the class itself first, then each public member class in getClasses order, returning
    // the first match.
    Field field = getField(typeKeyClass, typecodeNode);
    if (field == null) {
      for (Class innerClass : typeKeyClass.getClasses()) {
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
      // Class.getField finds only public fields, inherited ones included; a missing field yields
      // null.
      return clazz.getField(getTypeKeyFieldName(typecodeNode));
    } catch (NoSuchFieldException e) {
      return null;
    }
  }

  /**
   * The name is "TC_" plus the identifier code in upper case when one is present. Otherwise the
   * code is upper-cased and each character not allowed in a Java identifier becomes an underscore,
   * so code "sub-type" becomes "TC_SUB_TYPE".
   */
  private String getTypeKeyFieldName(TypecodeNode typecodeNode) {
    final String identifierCode = typecodeNode.getIdentifierCode();
    final String suffix;
    if (identifierCode != null) {
      suffix = identifierCode.toUpperCase();
    } else {
      suffix = typecodeNode.getCode().toUpperCase().replaceAll("[^\\p{javaJavaIdentifierPart}]", "_");
    }
    return "TC_" + suffix;
  }

  /**
   * Inverts category membership, mapping each category to the keys that list it, retired keys
   * included; the set multimap drops duplicates.
   */
  private ImmutableSetMultimap<TypeKey, TypeKey> loadTypeKeysByCategory() {
    ImmutableSetMultimap.Builder<TypeKey, TypeKey> map = ImmutableSetMultimap.builder();
    for (TypeKey tk : getTypeKeys(true)) {
      TypeKey[] categories = tk.getCategories();
      for (TypeKey cat : categories) {
        map.put(cat, tk);
      }
    }
    return map.build();
  }

  /**
   * With includeAll a filter takes every key; otherwise it takes the union of its categories' keys
   * plus explicit includes. Excludes are removed in both cases. For a category covering A and B,
   * include D and exclude B, the result is {A, D}.
   */
  private ImmutableListMultimap<String, TypeKey> loadTypeKeysByFilterMap() {
    ImmutableListMultimap.Builder<String, TypeKey> map = ImmutableListMultimap.builder();
    List<TypeFilter> typeFilters = getTypeFilters();
    ImmutableSetMultimap<TypeKey, TypeKey> typeKeysByCategory = loadTypeKeysByCategory();
    for (TypeFilter filter : typeFilters) {
      Set<TypeKey> keys = new HashSet<>();
      if (filter.isIncludeAll()) {
        keys.addAll(getTypeKeys(true));
      } else {
        addCategoryCodes(filter.getCategories(), keys, typeKeysByCategory);
        includeCodes(filter.getIncludes(), keys);
      }
      excludeCodes(filter.getExcludes(), keys);
      map.putAll(filter.getName(), keys);
    }
    // The sets have no fixed order, so values are sorted by TypeKey's natural order to give stable
    // lists.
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
    for (TypeKey category : categories) {
      Set<TypeKey> catCodes = typeKeysByCategory.get(category);
      // Checked only when assertions are enabled; otherwise a category with no keys adds nothing.
      assert !catCodes.isEmpty() : "There are no defined categories with code [" + category.getCode() + "]";
      codes.addAll(catCodes);
    }
  }

  /**
   * A pair of lists. The first list is the active list, the second list is the
   * list of all keys.
   */
  private static class RetiredPair<C> extends Pair<C, C> {
    /**
     * The first argument is the active list and the second is the full list.
     */
    public RetiredPair(C active, C all) {
      super(active, all);
    }

    public C getActive() {
      return getFirst();
    }

    public C getAll() {
      return getSecond();
    }

    /**
     * True returns the full list and false returns only the active keys.
     */
    public C get(boolean includeRetired) {
      return includeRetired ? getAll() : getActive();
    }
  }

  /**
   * Codes in sorted order, retired keys included.
   */
  public List<String> getEnumConstants() {
    List<String> enumConstants = new ArrayList<>();
    for (IEnumValue v : getEnumValues()) {
      enumConstants.add(v.getCode());
    }
    return enumConstants;
  }

  public List<IEnumValue> getEnumValues() {
    // Raw cast of the sorted all-keys list.
    return (List) getTypeKeys(true);
  }

  public IEnumValue getEnumValue(String strName) {
    // Same lookup as getTypeKey, so null or unknown names yield null.
    return getTypeKey(strName);
  }

  @Override
  public boolean isSubtype() {
    // True only when an entity type with this typelist's relative name exists and has a subtype
    // typelist.
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(getRelativeName());
    return entityType != null && InternalMethods.asIEntityTypeInternal(entityType).getSubtypeTypeList() != null;
  }

}
