package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaBase;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsBase;
import com.elnovio.pl.domain.document.gen.DocumentTemplateSearchCriteriaBaseStub;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;

import gw.api.util.LocaleUtil;
import gw.document.LocationSymbolProvider;
import gw.document.Symbol;
import gw.document.SymbolProvider;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Criteria used to search for configurable documents registered in the system using metadata, or descriptor entries.
 */
public abstract class DocumentTemplateSearchCriteriaBaseImpl extends DocumentTemplateSearchCriteriaBaseStub implements
    DocumentTemplateSearchCriteriaBase {

  public boolean validate() {
    return true;
  }

  /**
   * Return a map of search criteria for passing to plugin. The search criteria are the same as searching on
   * DocumentTemplateDescriptor so the name/value pairs are keyed by metadata tag name and have a value represented as a
   * String. Note the specified fields to ignore represent fields the caller will directly handle so are not included
   * in the map.
   *
   * @param fieldsToIgnore these fields are left out of the criteria map
   * @return a map of name/value pairs where the name is the metadata tag name of the configurable document descriptor.
   */
  @Override
  public Map<String, String> convertCriteriaToMap(final Set<IEntityPropertyInfo> fieldsToIgnore) {
    // Keys are lowercased property names. Typekeys map to their code and other values to
    // toString(). Null values, ignored fields and properties that are not DM-file columns are left
    // out. Example: a typekey field DocumentType with code "letter" becomes "documenttype" ->
    // "letter".
    final Map<String, String> result = new HashMap<String, String>();
    // for the criteria with the value do something with it
    final Iterator<IEntityPropertyInfo> iterator = getEntityIntrinsicType().getEntityProperties();
    while (iterator.hasNext()) {
      final IEntityPropInfoInternal entityProperty = (IEntityPropInfoInternal) iterator.next();
      //determine if the entity is not in the list to ignore and the entity is colum in DM file
      if (fieldsToIgnore.contains(entityProperty) || !entityProperty.isColumnInDMFile()) {
        continue;
      }
      final Object value = getFieldValue(entityProperty);
      if (value != null) {
        if (value instanceof TypeKey) {
          result.put(entityProperty.getName().toLowerCase(), ((TypeKey) value).getCode());
        }
        else {
          result.put(entityProperty.getName().toLowerCase(), value.toString());
        }
      }
    }
    return result;
  }

  /**
   * Searches the IDocumentTemplateSource plugin with this criteria and converts the found descriptors to search results.
   * 
   * @return template results found by searching with this criteria
   */
  @Override
  public DocumentTemplateSearchResultsBase[] performSearch(final Location symbolProvider) {
    IDocumentTemplateDescriptor[] descriptors = performSearch((SymbolProvider) new LocationSymbolProvider(symbolProvider));
    
    // Converting descriptor to DocumentTemplateSearchResultsBase
    final EntityBundleImpl bundle = new EntityBundleImpl();
    // Results share one new bundle. A descriptor that fails populateFromDescriptor is logged and
    // dropped, so fewer results than descriptors may be returned.
    List<DocumentTemplateSearchResultsBase> results = new ArrayList<DocumentTemplateSearchResultsBase>(descriptors.length);
    for (IDocumentTemplateDescriptor descriptor : descriptors) {
      DocumentTemplateSearchResultsBase searchResults = DocumentTemplateSearchResultsBase.TYPE.newInstance( bundle );
      try {
        searchResults.populateFromDescriptor(descriptor);
        results.add(searchResults);
      } catch (Exception e) {
        LoggerCategory.PLUGIN.error("Failed to load a template (" + descriptor.getName(null) + ") due to exception: ", e);
      }
    }
    
    return results.toArray(new DocumentTemplateSearchResultsBase[results.size()]);
  }

  /**
   * getValue() returns a non-null object, so checkRequiredAgainstAvailable counts any symbol
   * resolved to this placeholder as present. Only the symbol's name matters for that check.
   */
  private static final Symbol PSUEDO_SYMBOL = new Symbol() {
    @Override
    public IType getType() {
      return null;
    }

    @Override
    public Object getValue() {
      return this;
    }
  };

  @Override
  public IDocumentTemplateDescriptor[] performSearch(final Set<String> availSymbols) {
    // Symbol names are matched case-insensitively: both sides are lowercased before comparison.
    final Set<String> caseLessSymbolNames = new HashSet<String>();
    for (final String symName : availSymbols) {
      caseLessSymbolNames.add(symName.toLowerCase());
    }

    return performSearch(new SymbolProvider() {
      @Override
      public Symbol getSymbol(final String name) {
        return caseLessSymbolNames.contains(name.toLowerCase()) ? PSUEDO_SYMBOL : null;
      }
    });
  }

  /**
   * Searches the template source, keeping only templates whose required symbols the symbol provider supplies.
   */
  @Override
  public IDocumentTemplateDescriptor[] performSearch(final SymbolProvider symbolProvider) {
    IDocumentTemplateSource dts;
    try {
      // A failed plugin lookup is logged and turned into an exception whose message can be shown
      // to the user.
      dts = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
    }
    catch (final PluginException e) {
      LoggerCategory.PLUGIN.error(e);
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_Template_Plugin_Exception);
    }

    final Set<IEntityPropertyInfo> propsToIgnore = getPropsToIgnore();

    final Map<String, String> criteriaMap = convertCriteriaToMap(propsToIgnore); // the criteria map is used for search.
    final LanguageType language = getLanguage();

    if (language != null) {
      // Language goes under the "locale" key. getPropsToIgnore excludes it from
      // convertCriteriaToMap so it is not also sent under its field name.
      criteriaMap.put("locale", LocaleUtil.toLocale(language).getCode());
    }
    int maxSearchResults = getMaxResults();
    // The default Integer.MAX_VALUE is never doubled. Example: getMaxResults() of 50 asks the
    // source for 100, and the loop below then stops at 100 kept templates.
    if (maxSearchResults < Integer.MAX_VALUE) maxSearchResults *= 2; // we have to search for more than we need in case we filter out some templates because of symbols.
    final IDocumentTemplateDescriptor[] templates = dts.getDocumentTemplates(getEffectivedate(), criteriaMap, maxSearchResults);
    final List<IDocumentTemplateDescriptor> resultsList = new ArrayList<IDocumentTemplateDescriptor>();

    // Filters run in order: scope, then permission, then required symbols. A template is kept only
    // if it passes all three.
    for (int i = 0; i < templates.length && resultsList.size() < maxSearchResults; i++) {
      final IDocumentTemplateDescriptor template = templates[i];
      // skip templates scoped to gosu or gscript
      if ("gosu".equals(template.getScope()) || "gscript".equals(template.getScope())) {
        continue;
      }
      //determine the permission is not empty and if current user has property's permission
      if (!StringUtils.isEmpty(template.getRequiredPermission()) &&
      !PLDependencies.getPermissionCache().hasPermission(PLDependencies.getCommonDependencies().getCurrentUserID(), SystemPermissionType.getTypeKey(template.getRequiredPermission()))) {
        continue;
      }
      // Expected to be a comma-separated list of symbol names.
      final String requiredSymbols = (String) template.getMetadataPropertyValue("requiredsymbols");

      // skip templates with a required symbol that is missing
      if (!StringUtils.isEmpty(requiredSymbols) && checkRequiredAgainstAvailable(symbolProvider, requiredSymbols)) {
        continue;
      }

      resultsList.add(template);
    }
    return resultsList.toArray(new IDocumentTemplateDescriptor[resultsList.size()]);
  }

  // Returns true if any of the required symbols is missing or has no value.
  private boolean checkRequiredAgainstAvailable(final SymbolProvider symbolProvider, final String requiredSymbols) {
    // StringUtils.split drops empty tokens but does not trim them. So "a, b" looks up " b", and
    // the case-insensitive provider still compares that name with its leading space.
    final String[] symbolNames = StringUtils.split(requiredSymbols, ',');
    for (final String symbolName : symbolNames) {
      final Symbol symbol = symbolProvider.getSymbol(symbolName);
      if (symbol == null || symbol.getValue() == null) {
        return true;
      }
    }

    return false;
  }

  protected int getMaxResults() {
    // Unlimited by default. Subclasses override this to cap the number of results.
    return Integer.MAX_VALUE;
  }

  private Set<IEntityPropertyInfo> getPropsToIgnore() {
    final Set<IEntityPropertyInfo> propsToIgnore = new HashSet<IEntityPropertyInfo>();
    // For now, we ignore effective dates.
    propsToIgnore.add(DocumentTemplateSearchCriteriaBase.EFFECTIVEDATE_PROP.get());

    // ignore the ID and bean version fields.
    propsToIgnore.add(DocumentTemplateSearchCriteriaBase.ID_PROP.get());
    propsToIgnore.add(DocumentTemplateSearchCriteriaBase.BEANVERSION_PROP.get());

    // ignore the language field because it is handled separately.
    propsToIgnore.add(DocumentTemplateSearchCriteriaBase.LANGUAGE_PROP.get());
    return propsToIgnore;
  }

}
