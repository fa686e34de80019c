/*
 * Represents one configured language: its code, display name, type code, ICU locale, collator,
 * ExtJS sizing parameters and a mapping that localizes date-pattern letters. Instances come either
 * from a bare code or LanguageType with defaults, or from a GWLanguageNode whose pattern-symbol
 * settings are validated during construction. The matching GWLocale, LanguageType and parent
 * language are resolved lazily, the locale and parent through the LocaleFactory from
 * MetadataDependencies. Equality rests on the code alone, and readObject rebuilds the transient
 * parent holder and collator after deserialization.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.sizing.HeurisiticsParameters;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.commons.metadata.schema.i18n.FormatPatternLocalizationNode;
import com.elnovio.commons.metadata.schema.i18n.GWLanguageNode;
import com.elnovio.commons.metadata.schema.i18n.InputLabelWidthNode;
import com.elnovio.commons.metadata.schema.i18n.PatternSymbolLocalizationNode;
import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;

import gw.i18n.ILocale;
import gw.pl.exception.GWConfigurationException;
import gw.util.concurrent.LockingLazyVar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import typekey.LanguageType;

/**
 * Documentation: Logic for handling of languages
 */
public class GWLanguage implements ILocale, Serializable
{
  private static final long serialVersionUID = 42L;

  private ULocale _uLocale;
  private GWLocale _gwLocale;

  private LanguageType _languageType;

  /**
   * Transient, so readObject builds a fresh one; the parent is looked up through LocaleFactory on
   * the first getParent call, not during construction.
   */
  private transient LockingLazyVar<ParentHolder> _parent = new LockingLazyVar<ParentHolder>()
  {
    @Override
    protected ParentHolder init()
    {
      return new ParentHolder();
    }
  };

  /**
   * Documentation: Holds the parent language
   */
  private class ParentHolder
  {
    final GWLanguage _parent;

    ParentHolder()
    {
      _parent = calculateParent(_languageCode);
    }

    /**
     * If the direct parent code has no configured language, recursion moves to that code's own
     * parent, until a configured language is found or LocaleUtil returns null, which yields null.
     */
    GWLanguage calculateParent( String localeCode )
    {
      String parentCode = LocaleUtil.getParentLocaleCode( localeCode );
      GWLanguage parent;
      if( parentCode == null )
      {
        parent = null;
      }
      else
      {
        parent = MetadataDependencies.getLocaleFactory().getLanguageByCode( parentCode );
        if( parent == null )
        {
          parent = calculateParent( parentCode );
        }
      }
      return parent;
    }

    GWLanguage getParent()
    {
      return _parent;
    }
  }

  private String _languageCode;
  private String _languageTypeCode;
  private String _languageName;
  private CollationStrength _sortCollationStrength;
  private CollationStrength _linguisticSearchCollationStrength;
  private transient GWCollator _collator;
  /**
   * Optional ICU collation keyword value; initCollator appends it to the language code when
   * building _uLocale.
   */
  private String _inMemoryCollatorVariant;
  /**
   * Documentation: Map to hold the extjs parameter for the application
   */
  private Map<HeurisiticsParameters, String> _extJsParameters;
  /**
   * Maps one-character Java date-pattern letters to one-character localized letters, as checked in
   * initLocalizedFormatPattern.
   */
  private Map<String, String> _localizedFormatPatterns;
  /**
   * Concurrent cache of whole translated patterns keyed by the input pattern; it cannot hold null
   * keys, which is why getLocalizedDateFormatPattern returns early on null.
   */
  private Map<String, String> _localizedFormatCache;
  private boolean _useExampleDate;
  public static final String DEFAULT_LABEL_WIDTH = "150";
  
  public GWLanguage(LanguageType languageType)
  {
    this(languageType.getCode());
  }

  /**
   * Builds a language from a bare code with secondary collation strengths, no collator variant, no
   * format-pattern localization and a collator for the plain code locale.
   */
  public GWLanguage(String code)
  {
    _uLocale = new ULocale(code);
    _gwLocale = null;
    _languageName = _uLocale.getDisplayName();
    _languageCode = code;
    _languageTypeCode = code;
    _extJsParameters = Maps.newHashMap();
    _localizedFormatPatterns =  Maps.newHashMap();
    _localizedFormatCache = Maps.newConcurrentMap();
    _extJsParameters.put(HeurisiticsParameters.LABEL_WIDTH, DEFAULT_LABEL_WIDTH);
    _sortCollationStrength = CollationStrength.secondary;
    _linguisticSearchCollationStrength = CollationStrength.secondary;
    _inMemoryCollatorVariant = null;
    _collator = new GWCollator(_uLocale, _sortCollationStrength.getCollatorValue());
    _useExampleDate = false;
    // initExtJsSettings replaces the map created above with a new unmodifiable one holding each
    // parameter's default value.
    initExtJsSettings(null);
  }

  /**
   * Field order matters: initCollator reads the code, variant and sort strength, so they are
   * assigned first; _gwLocale stays null and is resolved later by getGWLocale.
   */
  public GWLanguage(GWLanguageNode gwLanguageNode)
  {
    _languageCode = gwLanguageNode.getCode();
    _languageName = gwLanguageNode.getName();
    _languageTypeCode = gwLanguageNode.getTypecode();
    _sortCollationStrength = gwLanguageNode.getSortCollation() == null ? CollationStrength.secondary : gwLanguageNode.getSortCollation().getStrength();
    _linguisticSearchCollationStrength = gwLanguageNode.getLinguisticSearchCollation() == null ? CollationStrength.secondary : gwLanguageNode.getLinguisticSearchCollation().getStrength();
    _inMemoryCollatorVariant = gwLanguageNode.getInMemoryCollatorVariant() == null ? null : gwLanguageNode.getInMemoryCollatorVariant().getVariant();
    initCollator();
    initExtJsSettings(gwLanguageNode);
    initLocalizedFormatPattern(gwLanguageNode);
  }

  private void initLocalizedFormatPattern(GWLanguageNode gwLanguageNode)
  {
    _localizedFormatPatterns =  Maps.newHashMap();
    _localizedFormatCache = Maps.newConcurrentMap();
    Set<String> localizedPatterns = Sets.newHashSet();
    FormatPatternLocalizationNode formatNode = gwLanguageNode.getFormatPatternLocalizationNode();
    // Without a format node no symbols are mapped, so getLocalizedDateFormatPattern returns
    // patterns unchanged.
    _useExampleDate = formatNode != null ? formatNode.getExampleDateUsed() : false;
    if (formatNode != null)
    {
      List<PatternSymbolLocalizationNode> symbolNodes = formatNode.getPatternSymbolLocalizationNode();
      for (PatternSymbolLocalizationNode symbolNode : symbolNodes)
      {
        String javaPattern = symbolNode.getJavaPattern();
        String localizedPattern = symbolNode.getLocalizedPattern();
        String previousPattern = _localizedFormatPatterns.get(javaPattern);

        boolean patternConflict = previousPattern != null && !previousPattern.equals(javaPattern);
        // Both letters must be single characters; the null check below throws first, so a null
        // localized value reports the null error and not a length error.
        boolean strLengthConflict = javaPattern.length() != 1 || (localizedPattern != null && localizedPattern.length() != 1);

        // Validate that the localized pattern is not null
        if (localizedPattern == null)
        {
          throw new GWConfigurationException("The java and localized patterns cannot be null. Language: " + _languageCode);
        }

        // Check that the patterns are exactly 1 char long
        if (strLengthConflict)
        {
          throw new GWConfigurationException("The format patterns should only be one character long. Language: " + _languageCode);
        }

        // No symbols which have more than one pattern
        if (patternConflict)
        {
          throw new GWConfigurationException("There are conflicting format patterns defined for: " + javaPattern + ". Language: " + _languageCode);
        }

        // Localized letters must be distinct, keeping the mapping one-to-one; for example mapping
        // both d and y to j fails on the second entry.
        if (!localizedPatterns.add(localizedPattern))
        {
          throw new GWConfigurationException("Duplicate localized patterns are NOT allowed. Localized Pattern: "+ localizedPattern + ". Language: " + _languageCode);
        }

        _localizedFormatPatterns.put(javaPattern, localizedPattern);
      }
    }
  }

  /**
   * Documentation: Init method to get the extjs config for the application
   * @param languageNode language node from XML containing the settings for extjs, or null
   */
  private void initExtJsSettings(@Nullable GWLanguageNode languageNode)
  {

    // A configured label width is entered first, then every HeurisiticsParameters constant still
    // missing gets its default value, so the final map has a key for each constant and cannot be
    // changed afterwards.
    _extJsParameters = Maps.newHashMap();
    if(languageNode != null)
    {
      InputLabelWidthNode labelWidthNode = languageNode.getInputLabelWidth();
      if(labelWidthNode != null)
      {
        Integer  width = labelWidthNode.getWidth();
        _extJsParameters.put(HeurisiticsParameters.LABEL_WIDTH, Integer.toString(width));
      }
    }

    for(HeurisiticsParameters parameter : HeurisiticsParameters.values())
    {
      if(!_extJsParameters.containsKey(parameter))
      {
        _extJsParameters.put(parameter, parameter.getDefaultValue());
      }
    }

    _extJsParameters = Collections.unmodifiableMap(_extJsParameters);
  }

  private void initCollator()
  {
    String variant = _languageCode;
    if (_inMemoryCollatorVariant != null)
    {
      // For code de with variant phonebook this yields the ULocale de@collation=phonebook, which
      // getJavaLocale also converts.
      variant = _languageCode + "@collation=" + _inMemoryCollatorVariant;
    }
    _uLocale = new ULocale(variant);
    try
    {
      // The instance is discarded; the call only probes that ICU has data for the locale, so a
      // MissingResourceException becomes an IllegalStateException naming the variant.
      Collator.getInstance(_uLocale);
    }
    catch (MissingResourceException e)
    {
      throw new IllegalStateException("Cannot find inMemoryCollatorVariant " + _inMemoryCollatorVariant + " for language " + _languageCode + ".  See its language.xml file");
    }
    _collator = new GWCollator(_uLocale, _sortCollationStrength.getCollatorValue());
  }

  @Override
  public String getCode()
  {
    return _languageCode;
  }

  public String getName()
  {
    return _languageName;
  }

  @Override
  public String getTypeCode()
  {
    return _languageTypeCode;
  }

  /**
   * Caches the first lookup result in _gwLocale; later calls return it without consulting the
   * factory.
   */
  public GWLocale getGWLocale() {
    if (_gwLocale == null)
    {
      _gwLocale = findGWLocale();
    }
    return _gwLocale;
  }


  /**
   * Find the best matching locale for this language.
   */
  private GWLocale findGWLocale()
  {
    LocaleFactory factory = MetadataDependencies.getLocaleFactory();
    // An exact code match wins; otherwise the factory's locales are scanned in sorted order for
    // codes that are string prefixes of this code.
    GWLocale locale = factory.getLocaleByCode(getCode());
    if (locale == null)
    {
      SortedSet<GWLocale> locales = new TreeSet<GWLocale>(factory.getAllLocales());
      for (GWLocale l: locales)
      {
        // Keeps the last match in a consecutive run and stops at the first non-match after one;
        // for code fr_CA with a locale fr but no fr_CA, fr is chosen. Being a plain startsWith
        // test, a locale code e would also match language en.
        if (getCode().startsWith(l.getCode()))
        {
          locale = l;
        }
        else if (locale != null)
        {
          break;
        }
      }
      if (locale == null)
      {
        // With no prefix match the factory's default locale is used.
        locale = factory.getDefaultLocale();
      }
    }
    return locale;
  }

  public boolean isUsingExampleForDateFormatHint()
  {
    return _useExampleDate;
  }

  public LanguageType getLanguageType()
  {
    if (_languageType == null)
    {
      // Resolved from the code on first use and kept; the field is not transient, so a
      // deserialized instance keeps a resolved value.
      _languageType = LanguageType.getTypeKey(_languageCode);
    }
    return _languageType;
  }
  
  @Override
  public GWLanguage getParent()
  {
    // The first call builds the ParentHolder and runs its recursive lookup; returns null when no
    // ancestor code has a configured language.
    return _parent.get().getParent();
  }

  /**
   * Convenience method to turn a language code into a GWLanguage.
   * @param languageCode a language code
   * @return the corresponding GWLanguage or null if there is no such language
   */
  public static GWLanguage parseLocaleCode(String languageCode) {
    return MetadataDependencies.getLocaleFactory().getLanguageByCode(languageCode);
  }

  public CollationStrength getSortCollationStrength() {
    return _sortCollationStrength;
  }

  public CollationStrength getLinguisticSearchCollationStrength() {
    return _linguisticSearchCollationStrength;
  }

  public GWCollator getCollator() {
    return _collator;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // defaultReadObject restores _uLocale and _sortCollationStrength, which the collator rebuilt
    // below needs; the transient lazy parent and collator would otherwise be null.
    in.defaultReadObject();
    _parent = new LockingLazyVar<ParentHolder>()
    {
      @Override
      protected ParentHolder init()
      {
        return new ParentHolder();
      }
    };
    _collator = new GWCollator(_uLocale, _sortCollationStrength.getCollatorValue());
  }

  public String getLocalizedDateFormatPattern(String pattern)
  {
    if (pattern == null)
    {
      return null;
    }

    // Returns a cached translation when present; two threads may still both compute and store the
    // same value, which gives equal results.
    if(_localizedFormatCache.containsKey(pattern))
    {
      return _localizedFormatCache.get(pattern);
    }

    StringBuilder sb = new StringBuilder();
    int stringLen = pattern.length();
    // Translates character by character, passing unmapped characters through; with y mapped to a,
    // dd/MM/yyyy becomes dd/MM/aaaa. Quoted literal text is not skipped, so mapped letters inside
    // quotes change too.
    for (int i = 0; i < stringLen; i++)
    {
      String formatChar = String.valueOf(pattern.charAt(i));
      String localizedChar = _localizedFormatPatterns.containsKey(formatChar) ? _localizedFormatPatterns.get(formatChar) : formatChar;
      sb.append(localizedChar);
    }

    String localizedPattern = sb.toString();
    _localizedFormatCache.put(pattern, localizedPattern);
    return localizedPattern;
  }

  public Locale getJavaLocale()
  {
    return _uLocale.toLocale();
  }

  @Override
  public String toString()
  {
    return _languageCode;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    GWLanguage language = (GWLanguage)o;

    // Equality and hashCode use only the code, so instances with the same code but different names
    // or collation settings are equal.
    return _languageCode.equals( language._languageCode );
  }

  @Override
  public int hashCode()
  {
    return _languageCode.hashCode();
  }

  /**
   * Documentation: Get a extjs parameter
   * @param parameter parameter from the enum
   * @return parameter value as a String
   */
  public String getExtJsParameter(HeurisiticsParameters parameter)
  {
    // Since initExtJsSettings puts a key for every constant, a lookup only returns null if that
    // constant's default value is null.
    return _extJsParameters.get(parameter);
  }
}
