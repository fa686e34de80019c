/*
 * Holds one typekey's data on behalf of its owning key. The code and typelist are set at
 * construction. Typecode metadata, categories and the localized name and description are loaded
 * lazily by maybeloadMetadata while the type system lock is held. Almost every getter triggers
 * that load first. isRetired(false) loads without localizations, and a later localized call
 * repeats the whole load, including the categories. Categories come from single entries and from
 * whole category lists, deduplicated by unique category name while keeping the order they were
 * first seen. The owner is returned as the value and is used for the ordinal and for comparisons.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.entity.type2.TypeKeyLocalizationCache;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.internal.loader.typelists.ICategory;
import com.elnovio.commons.metadata.internal.loader.typelists.ICategorylist;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.pl.system.internal.InternalMethods;
import com.ibm.icu.text.CollationKey;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.parser.CICS;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerCategory;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Implementation backing a TypeKey; its typecode metadata, categories and localizations are loaded on first use.
 */
public class TypeKeyImpl implements TypeKeyInternal, TypeKey {

  /**
   * Reads the current language on every compare, so compareTo follows whatever language is active
   * at call time.
   */
  private static final TypeKeyComparatorBase TYPE_KEY_COMPARATOR = new TypeKeyComparatorBase() {
    @Override
    protected GWLanguage getLanguage() {
      return MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }    
  };
  private static final int NO_PRIORITY = -1;
  private static final TypeKey[] EMPTY_CATEGORIES = new TypeKey[0];

  private ITypeList _typeListType;
  private String _codeStr;
  /**
   * Written last by the loader, so a thread that sees it non-null through this volatile read also
   * sees the categories set before it.
   */
  private volatile ITypecodeInternal _code;
  private volatile boolean _localizationLoaded = false;
  /**
   * Null before the first load, then the shared empty map until a first category is added.
   */
  private Map<CICS, TypeKey> _categories;
  private LocalizedString _name;
  private LocalizedString _desc;
  private TypeKey[] _categoriesArray;
  private final TypeKey _owner;

  TypeKeyImpl(TypeKey owner, ITypeList type, String code) {
    _owner = owner;
    _typeListType = type;
    _codeStr = code;
    _localizationLoaded = false;
  }

  /**
   * For a typelist class that is its own implementation: the key is its own owner.
   */
  protected TypeKeyImpl(ITypeList type, String code) {
    // This object is its own owner, so getValue, readResolve and compareTo all return or use this
    // instance.
    _owner = this;
    _typeListType = type;
    _codeStr = code;
  }

  public String getCode() {
    return _codeStr;
  }

  /**
   * Deserialization hook; a typelist class swaps the read object for the registered key with the
   * same code.
   */
  protected Object readResolve() {
    return _owner;
  }

  public int getOrdinal() {
    // Position of the owner within getTypeKeys(true), or -1 if the owner is not in that list.
    return _typeListType.getTypeKeys(true).indexOf(_owner);
  }

  public Object getValue() {
    return _owner;
  }

  public String getName() {
    return getUnlocalizedName();
  }

  public String getUnlocalizedName() {
    // adjustLocale leaves a null locale unchanged, so _name.get(null) decides the unlocalized
    // text.
    return getDisplayName(null);
  }

  public String getDisplayName() {
    maybeloadMetadata();
    if (_name == null) {
      return _code.getCode();
    } else {
      return _name.get().getValue();
    }
  }

  public String getDisplayName(ILocale locale) {
    maybeloadMetadata();
    return _name.get(adjustLocale(locale)).getValue();
  }

  /**
   * A GWLocale is replaced by the language parsed from its code when parsing returns non-null. Any
   * other locale passes through unchanged.
   */
  private ILocale adjustLocale(ILocale locale) {
    if (locale instanceof GWLocale) {
      ILocale language = GWLanguage.parseLocaleCode(locale.getCode());
      if (language != null) {
        locale = language;
      }
    }
    return locale;
  }

  public CollationKey getDisplayNameCollationKey(GWLanguage language) {
    maybeloadMetadata();
    return _name.get(language).getCollationKey();
  }

  public String getDescription() {
    String result;
    // Keys of subtype lists have no separate description, so the localized display name is
    // returned instead.
    if (InternalMethods.asITypeListTypeInternal(getIntrinsicType()).isSubtype()) {
      //Subtype descriptions equal the name
      result = getDisplayName();
    } else {
      maybeloadMetadata();
      result = _desc.get().getValue();
    }
    return result;
  }

  public String getDescription(ILocale locale) {
    maybeloadMetadata();
    return _desc.get(adjustLocale(locale)).getValue();
  }

  public String getUnlocalizedDescription() {
    return getDescription(null);
  }

  public int getPriority() {
    maybeloadMetadata();
    // A missing priority becomes NO_PRIORITY, so null gives -1 and 5 gives 5.
    return _code.getPriority() == null ? NO_PRIORITY : _code.getPriority();
  }

  public ITypecodeInternal getMetadata() {
    maybeloadMetadata();
    return _code;
  }

  public int getSortOrder(ILocale locale) {
    maybeloadMetadata();
    // The sort order is owned by the typelist and looked up for the owner.
    return ((ITypeListTypeInternal)_typeListType).getSortOrder(locale, _owner);
  }

  public TypeKey[] getCategories() {
    maybeloadMetadata();
    return _categoriesArray;
  }

  public ITypeList getIntrinsicType() {
    return _typeListType;
  }

  private Map<CICS, TypeKey> getMutableCategories() {
    Map<CICS,TypeKey> map;
    // Identity check against the shared empty map that Collections.emptyMap() returns. The first
    // insert swaps in a writable map, so the shared map is never modified.
    if (_categories == Collections.EMPTY_MAP) {
      _categories = map = new CiHashMap<CICS,TypeKey>(8);
    } else {
      map = _categories;
    }
    return map;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    maybeloadMetadata();
    return _categories.containsKey(InternalMethods.asTypeKeyInternal(categoryToCheck).getUniqueCategoryName());
  }

  public CICS getUniqueCategoryName() {
    // For example, list "Color" with code "red" gives "Color:red". Keys with equal codes in
    // different lists stay distinct.
    return CICS.get(getIntrinsicType().getRelativeName() + ":" + _codeStr);
  }

  /**
   * Returns if this is retired.
   *
   * @return if this is retired
   */
  public boolean isRetired() {
    return isRetired(true);
  }

  public boolean isRetired(boolean addLocalization) {
    maybeloadMetadata(addLocalization);
    return _code.isRetired();
  }

  private void maybeloadMetadata() {
    maybeloadMetadata(true);
  }

  private void maybeloadMetadata(boolean loadLocalization) {
    // Loads when nothing is loaded yet, or when localizations are requested but missing. The check
    // is repeated under the lock, so a thread that waited does not rebuild the fields again.
    if (_code == null || (loadLocalization && !_localizationLoaded)) {
      TypeSystem.lock();
      try {
        // Checked again under the lock so that a thread that waited does not rebuild what another
        // thread just loaded.
        if (_code != null && (!loadLocalization || _localizationLoaded)) {
          return;
        }
        ITypecodeInternal code = ((ITypeListTypeInternal) _typeListType).getTypecode(_codeStr);
        // Reset on each load, so the second pass for localizations rebuilds the categories instead
        // of appending duplicates.
        _categories = Collections.emptyMap();
        List<TypeKey> orderedCategories = new ArrayList<TypeKey>();
        addIndividualCategories(code, orderedCategories);
        addCategoryLists(code, orderedCategories);
        int iCategoryCount = orderedCategories.size();
        // With no categories, the shared zero-length array is stored, so callers of getCategories
        // may receive the same array.
        _categoriesArray = iCategoryCount > 0 ? orderedCategories.toArray(new TypeKey[iCategoryCount]) : EMPTY_CATEGORIES;
        if (loadLocalization) {
          addLocalizations(code);
          _localizationLoaded = true;
        }
        // Assigned after every other field so that the unlocked fast-path check only passes once
        // loading is complete.
        _code = code;
      }
      finally {
        TypeSystem.unlock();
      }
    }
  }

  private void addLocalizations(ITypecodeInternal code) {
    HashMap<GWLanguage, String> localizedNames = new HashMap<GWLanguage, String>();
    HashMap<GWLanguage, String> localizedDescs = new HashMap<GWLanguage, String>();

    TypeKeyLocalizationCache cache = TypelistTypeFactory.getTypeKeyLocalizationCache();
    // The cache may return null for either map, and its entries are copied into new maps before
    // use.
    Map<GWLanguage, String> names = cache.getNames(_typeListType, code.getCode());
    if (names != null) {
      localizedNames.putAll(names);
    }

    Map<GWLanguage, String> descs = cache.getDescriptions(_typeListType, code.getCode());
    if (descs != null) {
      localizedDescs.putAll(descs);
    }

    String name = code.getName();
    // A missing name or description falls back to the empty string, so _name and _desc are never
    // null after localization.
    _name = new LocalizedString(localizedNames, name != null ? name : "");
    String desc = code.getDesc();
    _desc = new LocalizedString(localizedDescs, desc != null ? desc : "");
  }

  private Logger getLogger() {
    return LoggerCategory.CONFIG;
  }

  private void addIndividualCategories(ITypecodeInternal code, List<TypeKey> orderedCategories) {
    for (ICategory category : code.getCategories()) {
      String categoryTypelistName = category.getTypelist();
      // A category without a typelist refers to a code in this key's own list.
      if (categoryTypelistName == null) {
        categoryTypelistName = _typeListType.getRelativeName();
      }
      ITypeList list = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(categoryTypelistName);
      // An unknown list or code is logged and skipped, so one bad category does not stop the load.
      if (list == null) {
        getLogger().error("Cannot find typelist " + categoryTypelistName + " (used as category in typekey " +
                _codeStr + ") in list " + _typeListType.getName());
        continue;
      }
      TypeKey typeKey = list.getTypeKey(category.getCode());
      if (typeKey == null) {
        getLogger().error("Cannot find typekey " + category.getCode() + " (used as category in typekey " +
                _codeStr + ") in list " + _typeListType.getName());
        continue;
      }
      addCategory(typeKey, orderedCategories);
    }
  }

  private void addCategoryLists(ITypecodeInternal code, List<TypeKey> orderedCategories) {
    int n = code.getCategoryLists().size();
    for (int i = 0; i < n; i++) {
      ICategorylist categoryList = code.getCategoryLists().get(i);
      String typeListName = categoryList.getTypelist();
      // Category lists without a name, or naming an unknown list, are skipped without logging,
      // unlike single categories.
      if (typeListName == null) continue;
      ITypeList list = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);
      if (list != null) {
        // Every key of the named list becomes a category of this key.
        List typeKeys = list.getTypeKeys(true);
        for (Object typeKeyObject : typeKeys) {
          TypeKey typeKey = (TypeKey) typeKeyObject;
          addCategory(typeKey, orderedCategories);
        }
      }
    }
  }

  private void addCategory(final TypeKey typeKey, List<TypeKey> orderedCategories) {
    // put returns null only for a name not seen before. A repeated name overwrites the map entry
    // but is not added to the ordered list again.
    if (getMutableCategories().put(InternalMethods.asTypeKeyInternal(typeKey).getUniqueCategoryName(), typeKey) == null) {
      orderedCategories.add(typeKey);
    }
  }

  /**
   * Returns order of this relative to another typekey
   */
  public int compareTo(TypeKey o) {
    // The owner is compared, so the result matches comparing the public keys directly.
    return TYPE_KEY_COMPARATOR.compare(_owner, o);
  }

  public boolean isExtension() {
    maybeloadMetadata();
    return _code.isExtension();
  }

  public IEntityType getEntityType() {
    // For subtype lists, the code is the entity name. Keys of any other list have no entity type.
    return InternalMethods.asITypeListTypeInternal(_typeListType).isSubtype() ? MetadataDependencies.getIntrinsicTypeFactory()
      .getEntityIntrinsicType(_codeStr) : null;
  }

  public String getListName() {
    return _typeListType.getRelativeName();
  }

  public boolean isInternal() {
    return !isExtension();
  }
}
