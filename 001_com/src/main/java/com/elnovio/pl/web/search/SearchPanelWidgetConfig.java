/*
 * Holds the configuration of a search panel widget: expressions for the criteria, search, maximum
 * results, caching and search-on-enter, plus the names and types used to expose the criteria and
 * results values. During type population, onPopulateTypes infers the criteria type from the
 * searchCriteria expression when none is known yet. It falls back to Serializable for a void
 * expression and records a precompile error when the type is not serializable. It then publishes
 * the criteria and results as symbols in the child symbol table. Verification requires an id when
 * a parent holds more than one search panel, and code generation is handed to a
 * SearchPanelWidgetConfigCodeGen built in the constructor.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchPanelWidgetConfig extends AbstractPanelDefWidgetConfig implements GeneratesClassCode
{
  // config attributes
  private final NoArgExpression _searchCriteria;
  private final NoArgExpression _maxSearchResults;
  private NoArgExpression _search;
  /**
   * Set only through the two setSearchResultsType overloads; while it stays null, no results
   * symbol is added and verifyTypeRef receives null.
   */
  private LazyType _searchResultsType;
  private final NoArgExpression _cachingEnabled;
  /**
   * Plain flag, on by default, kept apart from the cachingEnabled expression held in
   * _cachingEnabled.
   */
  private boolean _resultCachingEnabled;
  protected String _criteriaName;
  protected String _resultsName;
  private final NoArgExpression _searchOnEnter;

  // side attributes
  private boolean _searchOnRefresh;
  /**
   * Null until onPopulateTypes infers it from the criteria expression; once set, it is never
   * inferred again.
   */
  private LazyType _searchCriteriaType;

  private SearchPanelWidgetConfigCodeGen _codeGen;
  /**
   * Cache for getTypeReference, filled on the first call that resolves a type.
   */
  private LazyType _gosuClass;
  /**
   * Defaults to false because Java zero-initialises boolean fields.
   */
  private boolean _clearInvisibleInputs;

  public SearchPanelWidgetConfig()
  {
    // Declared with Serializable as its return type name; initializeMethods narrows this to the
    // inferred criteria type when that type is known by then.
    _searchCriteria = new NoArgExpression( this, "searchCriteria", Serializable.class.getName() );
    _maxSearchResults = new NoArgExpressionAsObject( this, "maxSearchResults" );
    _search = new NoArgExpressionAsObject( this, "search");
    _cachingEnabled = new NoArgExpressionAsBoolean( this, "cachingEnabled");
    _searchOnEnter = new NoArgExpressionAsBoolean( this, "searchOnEnter");
    // Result caching and search-on-refresh both start enabled.
    _resultCachingEnabled = true;
    _searchOnRefresh = true;
    // The code generator keeps a back reference to this config and reads its names and types when
    // it populates the type.
    _codeGen = new SearchPanelWidgetConfigCodeGen(this);
  }

  public LazyType getTypeReference()
  {
    // A null lookup result is not cached, so a failed lookup is repeated on each call.
    if( _gosuClass == null )
    {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }
    return _gosuClass;
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return _codeGen;
  }

  public void setSearchOnRefresh( boolean searchOnRefresh )
  {
    _searchOnRefresh = searchOnRefresh;
  }

  public boolean isSearchOnRefresh()
  {
    return _searchOnRefresh;
  }

  public boolean getClearInvisibleInputs()
  {
    return _clearInvisibleInputs;
  }

  public void setClearInvisibleInputs( boolean clearInvisibleInputs )
  {
    _clearInvisibleInputs = clearInvisibleInputs;
  }

  public String getSearchCriteriaName()
  {
    return _criteriaName;
  }

  public void setCriteriaName( String criteriaName )
  {
    _criteriaName = criteriaName;
  }

  public String getSearchResultsName()
  {
    return _resultsName;
  }

  public void setResultsName( String resultsName )
  {
    _resultsName = resultsName;
  }

  public BaseMethodCall getSearchOnEnter()
  {
    return _searchOnEnter.get();
  }

  /**
   * Stores raw expression text, which the constructor wrapped as a boolean expression;
   * getSearchOnEnter returns its compiled method call.
   */
  public void setSearchOnEnter( String searchOnEnterInspector )
  {
    _searchOnEnter.set( searchOnEnterInspector );
  }

  public void setSearchCriteria( String criteria )
  {
    _searchCriteria.set( criteria );
  }

  public void setSearch( String searchExpression )
  {
    _search.set( searchExpression );
  }

  public void setCachingEnabled( String cachingEnabled )
  {
    _cachingEnabled.set( cachingEnabled );
  }

  public void setSearchResultsType( IType type )
  {
    _searchResultsType = new LazyType( type );
  }

  /**
   * Parses the type name into a lazy reference, in contrast to the IType overload, which wraps an
   * already resolved type.
   */
  public void setSearchResultsType( String type )
  {
    _searchResultsType = PebblesIntrinsicTypeReference.create( type );
  }

  public void setResultCachingEnabled( boolean resultCachingEnabled )
  {
    _resultCachingEnabled = resultCachingEnabled;
  }

  public void setMaxSearchResults( String maxSearchResults )
  {
    _maxSearchResults.set( maxSearchResults );
  }

  public BaseMethodCall getSearchCriteria()
  {
    return _searchCriteria.get();
  }

  public LazyType getSearchCriteriaType()
  {
    return _searchCriteriaType;
  }

  public BaseMethodCall getSearch()
  {
    return _search.get();
  }

  public BaseMethodCall getCachingEnabled()
  {
    return _cachingEnabled.get();
  }

  public LazyType getSearchResultsType()
  {
    return _searchResultsType == null ? null : _searchResultsType;
  }

  public boolean isResultCachingEnabled()
  {
    return _resultCachingEnabled;
  }

  public BaseMethodCall getMaxSearchResults()
  {
    return _maxSearchResults.get();
  }

  protected void initializeMethods()
  {
    super.initializeMethods();
    // Only a criteria type already inferred replaces the Serializable return type declared in the
    // constructor.
    if(_searchCriteriaType != null)
    {
      _searchCriteria.setReturnType(_searchCriteriaType.getName());
    }
  }

  /**
   * Add the searchCriteria and results as symbols to the kid map.
   */
  public void onPopulateTypes(StandardSymbolTable kidMap)
  {
    super.onPopulateTypes(kidMap);

    IType serializableType = TypeSystem.get(Serializable.class);
    // Inference happens only when no type is known and a criteria expression exists; a type found
    // on an earlier pass is kept.
    if(_searchCriteriaType == null && getSearchCriteria() != null)
    {
      LazyType searchCriteriaType = getSearchCriteria().resolveType(kidMap);
      
      // searchCriteria can be blank
      if ( ((IType) searchCriteriaType.get()).equals( IJavaType.pVOID ) )
      {
        // A blank expression resolves to void (pVOID), and Serializable is substituted so the
        // criteria symbol still has a usable, serializable type.
        searchCriteriaType = new LazyType( serializableType );
      }
      
      _searchCriteriaType = searchCriteriaType;
    }
    if(_searchCriteriaType != null) 
    {
      // Verify that the searchCriteria is serializable
      if( ! serializableType.isAssignableFrom((IType)_searchCriteriaType.get()) )
      {
        // The error is recorded rather than thrown, so the symbol below is still registered with
        // the non-serializable type.
        addPrecompileError( "\"searchCriteria\" must be serializable.  It is of type " + _searchCriteriaType,
            null );
      }
      kidMap.putSymbol( GosuShop.createSymbol(getSearchCriteriaName(), (IType)_searchCriteriaType.get(), null));
    }
    // The results symbol is added only when a results type was configured; its name comes from
    // setResultsName.
    LazyType searchResultsType = getSearchResultsType();
    if(searchResultsType != null) {
      kidMap.putSymbol( GosuShop.createSymbol(getSearchResultsName(), (IType)searchResultsType.get(), null));
    }
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // A panel without a parent skips the sibling check.
    if( getParent() != null )
    {
      List<SearchPanelWidgetConfig> searchPanels = getParent().getChildren(SearchPanelWidgetConfig.class);
      // The list includes this panel, so two sibling panels where this one has a null or empty id
      // produce an error on this panel.
      if( searchPanels.size() > 1 && StringUtils.isEmpty(getId()) )
      {
        context.addError( this, "Must specify the \"id\" for the SearchPanel when there are multiple sibling SearchPanels.", null );
      }
    }

    // Verifies the configured results type under the attribute name searchResultsType.
    verifyTypeRef( _searchResultsType, "searchResultsType" );
  }

  public String getBaseSectionTypeName()
  {
    // The same base section type name is returned for every search panel.
    return "pcf.api.SearchPanel";
  }
}
