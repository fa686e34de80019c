package com.elnovio.commons.entity.type2;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.ITypeList;
import gw.pl.util.ArgCheck;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Cache of localization data for type keys. Data is extracted from the
 * typelist properties files corresponding to each locale.
 */
public class TypeKeyLocalizationCache
{
  /**
   * Search the configuration folders for localized typelist properties files.
   * Return a map from locales to arrays of files, where the arrays are ordered
   * from most specific config dir to least.
   */
  public static Map<GWLanguage, File[]> getTypelistLocalizationFiles()
  {
    Map<GWLanguage, File[]> allFiles = new HashMap<GWLanguage, File[]>();

    Languages languages = PLDependencies.getLanguages();
    GWLanguage[] allLanguages = languages.getAllLocales();
    for (GWLanguage language : allLanguages)
    {
      List<File> typelistLocaleFiles = LocaleCatalog.DEFAULT.getFiles("typelist.properties", language.getCode(), true);
      if (!typelistLocaleFiles.isEmpty())
      {
        // Only languages with at least one file get an entry, so the map never holds an empty
        // array.
        allFiles.put(language, typelistLocaleFiles.toArray(new File[0]));
      }
    }

    return allFiles;
  }

  /**
   * the map from types to local info (typecode->LocalInfo->(GWLanguage->String))
   */
  private Map<String, Map<String, TypeKeyLocal>> _cache = new HashMap<String, Map<String, TypeKeyLocal>>();
  private String _module; // if restricted to only a subset of loc props

  public TypeKeyLocalizationCache()
  {
    this(null);
  }

  public TypeKeyLocalizationCache(String module)
  {
    _module = module;
  }

  public Set<String> getTypelistNames()
  {
    // This is the live key set of the cache, so it changes when load() clears and refills it.
    return _cache.keySet();
  }

  /**
   * @return the typecodes that participate in localization for the specified
   *         typelist, or null if the typelist has no localization definitions.
   */
  public Set<String> getTypecodes(String typelist)
  {
    Map<String, TypeKeyLocal> codes = _cache.get(typelist);
    if (codes != null)
    {
      // This is a live view of the codes for this typelist.
      return codes.keySet();
    }
    return null;
  }

  /**
   * @return descriptions indexed by Language (for each specified
   *         configured/supported language), or null if no records exist for the
   *         specified ITypeList and code.
   */
  public Map<GWLanguage, String> getDescriptions(ITypeList typelist, String code)
  {
    ArgCheck.nonNull(typelist, "typelist");
    return getDescriptions(typelist.getRelativeName(), code);
  }

  /**
   * @return descriptions indexed by Language (for each specified
   *         configured/supported language), or null if no records exist for the
   *         specified typelist name and code.
   */
  public Map<GWLanguage, String> getDescriptions(String typelist, String code)
  {
    TypeKeyLocal locals = getCached(typelist, code);
    if (locals != null)
    {
      // Can still be null when a record exists but only names were loaded for it.
      return locals.getDescriptions();
    }
    return null;
  }

  /**
   * @return names indexed by Language (for each specified configured/supported
   *         language), or null if no records exist for the specified ITypeList
   *         and code.
   */
  public Map<GWLanguage, String> getNames(ITypeList typelist, String code)
  {
    ArgCheck.nonNull(typelist, "typelist");
    return getNames(typelist.getRelativeName(), code);
  }

  /**
   * @return names indexed by Language (for each specified configured/supported
   *         language), or null if no records exist for the specified typelist
   *         name and code.
   */
  public Map<GWLanguage, String> getNames(String typelist, String code)
  {
    TypeKeyLocal locals = getCached(typelist, code);
    if (locals != null)
    {
      // Can still be null when a record exists but only descriptions were loaded for it.
      return locals.getNames();
    }
    return null;
  }

  /**
   * Load the cache from config data.
   */
  public void load()
  {
    // clear the existing cache
    _cache.clear();

    // find the localization files
    Map<GWLanguage, File[]> files = getTypelistLocalizationFiles();
    // Languages never share an entry, so the order in which they are visited does not change the
    // result.
    for (Map.Entry<GWLanguage, File[]> entry : files.entrySet())
    {
      File[] localeFiles = entry.getValue();
      // iterate backwards so localInfos from most specific
      // directory are written to last
      for (int i = localeFiles.length - 1; i >= 0; i--)
      {
        // A null module loads every file; otherwise only files inside that module are read, so a
        // module-scoped cache can lack entries the full cache has.
        if ((_module == null) ||
            (IConfigFileAccess.util.isFileInModule(localeFiles[i], _module)))
        {
          loadTypelistProperties(entry.getKey(), localeFiles[i]);
        }
      }
    }
  }

  // read the properties and dump them into the cache
  private void loadTypelistProperties(GWLanguage language, File file)
  {
    // Any failure in one file is logged and skipped, so the other files still load; keys already
    // added from that file before the failure stay in the cache.
    try
    {
      Properties props = TypelistL10NProperties.readFrom(file);
      Set<String> keys = props.stringPropertyNames();
      for (String key : keys)
      {
        addLocalization(language, key, props.getProperty(key));
      }
    }
    catch (Throwable t)
    {
      String err = "Failed to read typelist property file " + file.getAbsolutePath();
      PLLoggerCategory.CONFIG.error(err, t);
    }
  }

  /**
   * Keys that parseKey rejects are ignored. A later call for the same typelist, code and language
   * overwrites the earlier value, which is what lets load() apply the most specific file last.
   */
  public void addLocalization(GWLanguage language, String key, String value)
  {
    TypelistL10NProperties.Key lzKey = TypelistL10NProperties.parseKey(key);
    if (lzKey != null)
    {
      TypeKeyLocal locals = getOrCreate(lzKey.getTypelist(), lzKey.getTypecode());
      if (lzKey.isName())
      {
        locals.setName(language, value);
      }
      else
      {
        locals.setDescription(language, value);
      }
    }
  }

  private TypeKeyLocal getCached(String typelist, String code)
  {
    Map<String, TypeKeyLocal> codes = _cache.get(typelist);
    if (codes != null)
    {
      return codes.get(code);
    }
    return null;
  }

  /**
   * Creates the typelist map and the per-code entry on demand, so callers never see a missing
   * level.
   */
  private TypeKeyLocal getOrCreate(String typelist, String typeCode)
  {
    // ensure _cache contains Map for typelist
    Map<String, TypeKeyLocal> codes = _cache.get(typelist);
    if (codes == null)
    {
      codes = new HashMap<String, TypeKeyLocal>();
      _cache.put(typelist, codes);
    }
    // now ensure the locals map contains a TypeKeyLocal instance for code
    TypeKeyLocal locals = codes.get(typeCode);
    if (locals == null)
    {
      locals = new TypeKeyLocal();
      codes.put(typeCode, locals);
    }
    return locals;
  }

  /**
   * Both maps are created on the first set call, so either getter returns null until a value of
   * that kind is added.
   */
  private class TypeKeyLocal
  {
    private Map<GWLanguage, String> _descrips;
    private Map<GWLanguage, String> _names;

    public TypeKeyLocal()
    {
    }

    public Map<GWLanguage, String> getDescriptions()
    {
      return _descrips;
    }

    public Map<GWLanguage, String> getNames()
    {
      return _names;
    }

    public void setDescription(GWLanguage language, String description)
    {
      if (_descrips == null)
      {
        _descrips = new HashMap<GWLanguage, String>();
      }
      _descrips.put(language, description);
    }

    public void setName(GWLanguage language, String name)
    {
      if (_names == null)
      {
        _names = new HashMap<GWLanguage, String>();
      }
      _names.put(language, name);
    }
  }
}
