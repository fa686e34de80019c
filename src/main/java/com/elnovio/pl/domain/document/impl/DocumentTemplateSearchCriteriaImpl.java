/*
 * Searches document templates through the IDocumentTemplateSource plugin and wraps the matches as
 * DocumentTemplateSearchResults beans. The owner's set fields, minus those in getPropsToIgnore,
 * become a map from lower-case names to strings, while language and effective date are passed
 * separately. The plugin's descriptors are then filtered by scope, by the current user's required
 * permission and by whether the given SymbolProvider supplies each required symbol. Both
 * performSearch forms meet in innerPerformSearch, and the Location form wraps its location in a
 * LocationSymbolProvider. getMaxResults caps the search, and subclasses can override it.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.DocumentTemplateSearchCriteria;
import entity.DocumentTemplateSearchResults;

import gw.api.util.LocaleUtil;
import gw.document.LocationSymbolProvider;
import gw.document.Symbol;
import gw.document.SymbolProvider;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.pl.logging.LoggerCategory;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.DocumentTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import pcf.api.Location;

import typekey.LanguageType;
import typekey.SystemPermissionType;

public class DocumentTemplateSearchCriteriaImpl extends AbstractVersionableBeanProxy
  implements DocumentTemplateSearchCriteriaInternalMethods, DocumentTemplateSearchCriteriaPublicMethods
{
  private SymbolProvider _symbolProvider;

  public DocumentTemplateSearchCriteriaImpl( DocumentTemplateSearchCriteria owner )
  {
    super( owner );
  }

  protected DocumentTemplateSearchCriteria getOwner()
  {
    return (DocumentTemplateSearchCriteria) super.getOwner();
  }

  public boolean validate()
  {
    // Accepts every criteria state, and no field is checked before searching.
    return true;
  }

  public Map<String, String> convertCriteriaToMap( Set<IEntityPropertyInfo> fieldsToIgnore )
  {
    Map<String, String> result = new HashMap<>();

    // Walks each entity property of the owner's type and keeps only non-denormalized columns,
    // arrays and links that are not in fieldsToIgnore. Null values are left out of the map
    // entirely.
    for ( Iterator<IEntityPropertyInfo> iterator = getOwner().getIntrinsicType().getEntityProperties(); iterator.hasNext(); )
    {
      IEntityPropInfoInternal entityProperty = InternalMethods.asIEntityPropInfoInternal(iterator.next());
      if ( !fieldsToIgnore.contains( entityProperty ) && entityProperty.isNonDenormColumnOrArrayOrLink() )
      {
        Object value = getRawFieldValue( entityProperty );
        if ( value != null )
        {
          // Type keys contribute their code and other values their toString, stored under the
          // lower-cased property name. Example: a type key property named DocType holding the code
          // letter gives the entry doctype=letter.
          if ( value instanceof TypeKey )
          {
            result.put( entityProperty.getName().toLowerCase(), ( (TypeKey) value ).getCode() );
          }
          else
          {
            result.put( entityProperty.getName().toLowerCase(), value.toString() );
          }
        }
      }
    }

    return result;
  }

  public DocumentTemplateSearchResults[] performSearch( Location location )
  {
    return this.convertToDocumentTemplateSearchResults( innerPerformSearch( new LocationSymbolProvider( location ) ) );
  }

  public DocumentTemplateSearchResults[] performSearch( SymbolProvider symbolProvider )
  {
    return this.convertToDocumentTemplateSearchResults( innerPerformSearch( symbolProvider ) );
  }

  private IDocumentTemplateDescriptor[] innerPerformSearch( SymbolProvider symbolProvider )
  {
    IDocumentTemplateSource dts;
    try
    {
      // A failed plugin lookup is logged in full and surfaced as a user-facing message instead of
      // a PluginException.
      dts = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin( "IDocumentTemplateSource" );
    }
    catch (PluginException e)
    {
      LoggerCategory.PLUGIN.error(e.getMessage(), e);
      throw new UserDisplayableException( new DisplayKey( "Java.Document.Template.Plugin.Exception" ) );
    }

    Set<IEntityPropertyInfo> propsToIgnore = getPropsToIgnore();

    Map<String, String> criteriaMap = convertCriteriaToMap( propsToIgnore );

    // Language is in propsToIgnore, so it enters the map here as the code of the language from
    // LocaleUtil rather than as the type key's own code.
    LanguageType language = getOwner().getLanguage();
    if ( language != null )
    {
      criteriaMap.put( "language", LocaleUtil.toLanguage( language ).getCode() );
    }

    // A finite limit is doubled and used both as the plugin's maximum and as the cap on kept
    // templates. Integer.MAX_VALUE is left as it is, because doubling it would overflow to a
    // negative number. Example: a limit of 25 asks the plugin for 50 and keeps at most 50.
    int maxSearchResults = getMaxResults();
    if ( maxSearchResults < Integer.MAX_VALUE )
      maxSearchResults *= 2;

    // The effective date goes to the plugin as its own argument, which is why getPropsToIgnore
    // keeps it out of the map.
    IDocumentTemplateDescriptor[] templates = dts.getDocumentTemplates( getOwner().geteffectivedate(), criteriaMap, maxSearchResults );

    List<IDocumentTemplateDescriptor> resultsList = new ArrayList<>();
    for ( int i = 0; i < templates.length && resultsList.size() < maxSearchResults; i++ )
    {
      IDocumentTemplateDescriptor template = templates[ i ];

      // A template is kept only if its scope is neither the Gosu scope nor the older gscript name.
      // It must also either have no required permission or belong to a current user who holds that
      // system permission.
      if ( !IDocumentTemplateDescriptor.Scope.SCOPE_GOSU.getValue().equals( template.getScope() )
            && !"gscript".equals( template.getScope() ) //also exclude the older Gosu template scope name
            && ( StringUtils.isEmpty( template.getRequiredPermission() ) ||
              PLDependencies.getPermissionCache().hasPermission(
                            PLDependencies.getCommonDependencies().getCurrentUserID(),
                            SystemPermissionType.getTypeKey(template.getRequiredPermission()))))
      {
        try
        {
          // Required symbols come from the requiredsymbols metadata, and the template is kept only
          // if the provider supplies each one. An exception while parsing or checking is logged as
          // a warning and skips just that template.
          Map<String, IType> requiredSymbols = DocumentTemplateUtil.validateRequiredSymbols((String)template.getMetadataPropertyValue("requiredsymbols"));
          if ( symbolProviderProvidesAllRequiredSymbols( symbolProvider, requiredSymbols ) )
          {
            resultsList.add( template );
          }
        }
        catch ( Throwable e )
        {
          LoggerCategory.PLUGIN.warn( 'O' + "n " + template.getTemplateId() + ": " + e.getMessage() );
        }
      }
    }

    return resultsList.toArray( new IDocumentTemplateDescriptor[ resultsList.size() ] );
  }

  private DocumentTemplateSearchResults[] convertToDocumentTemplateSearchResults( IDocumentTemplateDescriptor[] descriptors )
  {
    List<DocumentTemplateSearchResults> results = new ArrayList<>( descriptors.length );
    for ( IDocumentTemplateDescriptor descriptor : descriptors )
    {
      // Each result bean is created in the criteria's bundle. A descriptor that fails to populate
      // is logged and left out of the returned array.
      DocumentTemplateSearchResults searchResults = new DocumentTemplateSearchResults( getOwner().getBundle() );

      try
      {
        InternalMethods.asDocumentTemplateSearchResultsInternal(searchResults).populateFromDescriptor( descriptor );
        results.add( searchResults );
      }
      catch ( Exception e )
      {
        LoggerCategory.PLUGIN.error( "Failed to load a template (" + descriptor.getName( null ) + ") due to exception: ", e );
      }
    }

    // The array is made through the entity type, so its runtime type is the
    // DocumentTemplateSearchResults array type.
    return results.toArray( (DocumentTemplateSearchResults[]) DocumentTemplateSearchResults.TYPE.get().makeArrayInstance( results.size() ) );
  }

  private boolean symbolProviderProvidesAllRequiredSymbols( SymbolProvider symbolProvider, Map<String, IType> requiredSymbols )
  {
    // A symbol counts only if it is present, of the required type by equals, and has a non-null
    // value. The first miss returns false, and an empty requirement map returns true.
    for ( String symbolName : requiredSymbols.keySet() )
    {
      Symbol symbol = symbolProvider.getSymbol( symbolName );
      if ( symbol == null || !symbol.getType().equals( requiredSymbols.get( symbolName ) ) || symbol.getValue() == null )
      {
        return false;
      }
    }
    return true;
  }

  protected int getMaxResults()
  {
    // The default is unlimited. A subclass override caps results, and innerPerformSearch then
    // doubles that cap.
    return Integer.MAX_VALUE;
  }

  private Set<IEntityPropertyInfo> getPropsToIgnore()
  {
    Set<IEntityPropertyInfo> propsToIgnore = new HashSet<>();
    // Effective date and language are passed to the plugin separately, so they stay out of the
    // generic map, as do ID and BeanVersion.
    propsToIgnore.add(DocumentTemplateSearchCriteria.EFFECTIVEDATE_PROP.get());
    propsToIgnore.add(DocumentTemplateSearchCriteria.ID_PROP.get());
    propsToIgnore.add(DocumentTemplateSearchCriteria.BEANVERSION_PROP.get());
    propsToIgnore.add(DocumentTemplateSearchCriteria.LANGUAGE_PROP.get());
    return propsToIgnore;
  }
}
