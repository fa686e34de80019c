package com.elnovio.commons.typelist;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.internal.loader.typelists.ICategory;
import com.elnovio.commons.metadata.internal.loader.typelists.ICategorylist;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodelocalization;
import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.util.Nameable;
import com.elnovio.logging.LoggerCategory;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;

import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identity comes only from the typelist and code string. Everything else loads lazily from
 * metadata on first use.
 */
public abstract class TypeKeyImpl implements TypeKey, Nameable
{
  final private static int NO_PRIORITY = -1;
  private static final TypeKey[] EMPTY_CATEGORIES = new TypeKey[0];

  private ITypeList _type;
  private String _codeStr;

  /**
   * Non-null _code is the published "loaded" flag. It is assigned last, so a reader that sees it
   * also sees the categories and names.
   */
  private transient volatile ITypecodeInternal _code;
  private transient Map<CaseInsensitiveCharSequence, TypeKey> _categories;
  private transient LocalizedString _name;
  private transient LocalizedString _desc;
  private transient TypeKey[] _categoriesArray;

  protected TypeKeyImpl(ITypeList type, String code)
  {
    _type = type;
    _codeStr = code;
  }

  public int getOrdinal()
  {
    // This is the position in getTypeKeys(true), found by a linear scan. It is -1 when this key is
    // not in that list.
    return _type.getTypeKeys(true).indexOf(this);
  }

  public Object getValue()
  {
    return this;
  }

    /**
     * Get type key name which is same as {@link #getUnlocalizedName()}.
     * @return The name.
     */
   public String getName()
   {
     return getUnlocalizedName();
   }

    /**
	 * Internal use only. Returns the type key name that corresponds to the current default locale.
	 * @return The name.
	 */
  public String getUnlocalizedName()
  {
    return getDisplayName(null);
  }

    /**
	 * Get the type key name using the default locale.
	 * @return The name.
	 */
  public String getDisplayName()
  {
    maybeloadMetadata();
    return _name.get().getValue();
  }

    /**
	 * Get the type key name using the specified locale.
	 * @param locale The locale.
	 * @return The name.
	 */
  public String getDisplayName(ILocale locale)
  {
    maybeloadMetadata();
    return _name.get(locale).getValue();
  }

  public CollationKey getDisplayNameCollationKey(GWLocale locale)
  {
    maybeloadMetadata();
    return _name.get(locale).getCollationKey();
  }

  public String getCode()
  {
    return _codeStr;
  }

    /**
	 * Get type key description using the default locale.
	 * @return The description.
	 */
  public String getDescription()
  {
    maybeloadMetadata();
    return _desc.get().getValue();
  }

  public String getDescription(ILocale locale)
  {
    maybeloadMetadata();
    return _desc.get(locale).getValue();
  }

    /**
	 * Internal use only. Returns the type key description that corresponds to the current default locale.
	 * @return The description.
	 */
  public String getUnlocalizedDescription()
  {
    return getDescription(null);
  }

  public int getPriority()
  {
    maybeloadMetadata();
    // A missing priority becomes NO_PRIORITY (-1), which the comparator places after all real
    // priorities.
    return _code.getPriority() == null ? -1 : _code.getPriority();
  }


  public TypeKey[] getCategories()
  {
    maybeloadMetadata();
    // This returns the shared internal array, not a copy.
    return _categoriesArray;
  }

  public ITypeList getIntrinsicType()
  {
    return _type;
  }

  private Map<CaseInsensitiveCharSequence, TypeKey> getMutableCategories()
  {
    // This is an identity check against the empty-map sentinel. The first added category swaps in
    // a real map whose keys ignore case.
    if (_categories == Collections.EMPTY_MAP)
    {
      _categories = new CaseInsensitiveHashMap<CaseInsensitiveCharSequence, TypeKey>(8);
    }
    return _categories;
  }

    /**
	 * Check whether this type key belongs to the specified category. The category typekey
	 * is declared directly for the type key in metadata, or is included implicitly via a category list.
	 * Returns <code>true</code> if the type key belongs to the category, <code>false</code> otherwise.
	 * @param categoryToCheck The category type key.
	 * @return boolean   Flag whether the type key belongs to the category.
	 */
  public boolean hasCategory(TypeKey categoryToCheck)
  {
    maybeloadMetadata();
    // The argument must be a TypeKeyImpl. Matching uses "typelist:code" ignoring case, so
    // "Color:RED" matches "color:red".
    return _categories.containsKey(((TypeKeyImpl) categoryToCheck).getUniqueCategoryName());
  }

  /**
   * Returns the unique category name, <code>typelistRelativeName:code</code>.
   *
   * @return The unique name.
   */
  public CaseInsensitiveCharSequence getUniqueCategoryName()
  {
    // For code RED in typelist Color, this yields "Color:RED".
    return CaseInsensitiveCharSequence.get(getIntrinsicType().getRelativeName() + ":" + getCode());
  }

    /**
	 * Check whether the type key is retired. Returns <code>true</code> if the type key is retired
	 * and <code>false</code> otherwise.
	 * @return boolean   Flag whether the type key is retired
	 */
  public boolean isRetired()
  {
    maybeloadMetadata();
    return _code.isRetired(); 
  }

  private void maybeloadMetadata()
  {
    // Double-checked locking: the unlocked read skips the lock once loaded, and the check inside
    // the lock stops a second load.
    if (_code == null)
    {
      TypeSystem.lock();
      try
      {
        if (_code != null)
        {
          return;
        }

        ITypecodeInternal code = ((ITypeListTypeInternal) _type).getTypecode(_codeStr);

        // This must run before the add calls. getMutableCategories only replaces the sentinel, and
        // a leftover null would fail there.
        _categories = Collections.<CaseInsensitiveCharSequence, TypeKey>emptyMap(); // getMutableCategories replaces the empty map on first add

        //make sure each of these lines preserves the order in which categories were declared in the metadata file
        List<TypeKey> orderedCategories = new ArrayList<TypeKey>();
        addIndividualCategories(code, orderedCategories);
        // Directly declared categories come before those from category lists. A duplicate keeps
        // its first position.
        addCategoryLists(code, orderedCategories);
        int iCategoryCount = orderedCategories.size();
        // Every key with no categories shares one empty array.
        _categoriesArray = iCategoryCount > 0 ? (TypeKey[]) orderedCategories.toArray(new TypeKey[iCategoryCount]) : EMPTY_CATEGORIES;

        addLocalizations(code);

        // This is assigned only after all other fields are built. If loading throws, _code stays
        // null and the next call retries.
        _code = code;
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
  }

  private void addLocalizations(ITypecodeInternal code)
  {
    List<? extends ITypecodelocalization> localizations = code.getLocalizations();
    LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
    HashMap<GWLocale, String> localizedNames = new HashMap<GWLocale, String>();
    HashMap<GWLocale, String> localizedDescs = new HashMap<GWLocale, String>();
    for (ITypecodelocalization localization : localizations)
    {
      GWLocale locale = localeFactory.getLocaleByCode(localization.getLocale());
      // An unknown locale code is logged and skipped, and the remaining localizations still load.
      if (locale == null)
      {
        getLogger().error(_type.getRelativeName() + "." + _codeStr + ": Unknown locale \"" + localization.getLocale() + "\"");
        continue;
      }
      localizedNames.put(locale, localization.getName());
      localizedDescs.put(locale, localization.getDesc());
    }
    // The code's own name and description are the fallback when no localization matches.
    _name = new LocalizedString(localizedNames, code.getName());
    _desc = new LocalizedString(localizedDescs, code.getDesc());
  }

  private LoggerCategory getLogger()
  {
    return LoggerCategory.CONFIG;
  }

  private void addIndividualCategories(ITypecodeInternal code, List<TypeKey> orderedCategories)
  {
    for (ICategory category : code.getCategories())
    {
      String categoryTypelistName = category.getTypelist();
      if (categoryTypelistName == null)
      {
        // A category that names no typelist refers to this key's own typelist.
        categoryTypelistName = _type.getRelativeName();
      }
      ITypeList list = (ITypeList) TypeSystem.getByFullName(TypelistTypeLoader.TYPELIST_PREFIX + categoryTypelistName);
      // A missing typelist or typekey is logged and skipped, so one bad category does not stop
      // loading.
      if (list == null)
      {
        getLogger().error("Cannot find typelist " + categoryTypelistName + " (used as category in typekey " + _codeStr + ") in list " + _type.getName());
        continue;
      }
      TypeKey typeKey = list.getTypeKey(category.getCode());
      if (typeKey == null)
      {
        getLogger().error("Cannot find typekey " + category.getCode() + " (used as category in typekey " + _codeStr + ") in list " + _type.getName());
        continue;
      }
      addCategory(typeKey, orderedCategories);
    }
  }

  private void addCategoryLists(ITypecodeInternal code, List<TypeKey> orderedCategories)
  {
    for (int i = 0, n = code.getCategoryLists().size(); i < n; ++i)
    {
      ICategorylist categoryList = code.getCategoryLists().get(i);
      // Every key of the listed typelist is added, in that list's order.
      ITypeList list = (ITypeList) TypeSystem.getByFullName(TypelistTypeLoader.TYPELIST_PREFIX + categoryList.getTypelist());
      List typeKeys = list.getTypeKeys(true);
      for (Object typeKey1 : typeKeys)
      {
        TypeKey typeKey = (TypeKey) typeKey1;
        addCategory(typeKey, orderedCategories);
      }
    }
  }

  private void addCategory(TypeKey typeKey, List<TypeKey> orderedCategories)
  {
    // put returns null only for a new unique name, so duplicates never enter the ordered list
    // twice.
    if (getMutableCategories().put(((TypeKeyImpl) typeKey).getUniqueCategoryName(), typeKey) == null)
    {
      orderedCategories.add(typeKey);
    }
  }

  public int compareTo(TypeKey o)
  {
    return TYPE_KEY_COMPARATOR.compare(this, o);
  }

  public boolean isExtension()
  {
    maybeloadMetadata();
    return _code.isExtension();
  }

  /**
   * Only _type and _codeStr are serialized. The transient metadata reloads on demand because _code
   * starts null.
   */
  abstract protected Object readResolve();

  public String toString()
  {
    return getDisplayName();
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // Comparing with a TypeKeyCache throws here instead of quietly returning false.
    if (o instanceof TypeKeyCache)
    {
      throw new IllegalArgumentException(
          "Obvious programming error, cannot compare a type key with a type key cache object");
    }

    if (!(o instanceof TypeKeyImpl))
    {
      return false;
    }

    TypeKeyImpl typeKey = (TypeKeyImpl) o;

    // Equality reads no metadata, so equals and hashCode never trigger loading.
    if (_codeStr != null ? !_codeStr.equals(typeKey._codeStr) : typeKey._codeStr != null)
    {
      return false;
    }
    if (_type != null ? !_type.equals(typeKey._type) : typeKey._type != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = (_codeStr != null ? _codeStr.hashCode() : 0);
    // This uses the same two fields as equals, keeping hashCode consistent with it.
    result = 29 * result + (_type != null ? _type.hashCode() : 0);
    return result;
  }
}
