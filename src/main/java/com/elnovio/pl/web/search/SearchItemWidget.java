/*
 * A menu item that searches on the text in its child text field. The sibling button's listener
 * calls performSearch, which invokes the configured search handle. A hit goes to the result
 * handle. With no hit, it opens the failure page, posts a validation message, and runs the search
 * panel found on that page again with adjusted criteria. The entered text is kept in _searchValue,
 * which the text field's value handles read and write.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.WebMessage;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

public class SearchItemWidget<T extends SearchItemWidgetConfig> extends MenuItemWidget<T>
{
  private String _searchValue;

  public SearchItemWidget( T config )
  {
    super(config);
  }

  /**
   * Both branches end by clearing the text field when the config requests it.
   */
  protected final void performSearch()
  {
    String searchValue = getTextValue().getCurrentValueAsString();
    Object queryResult = runSearchQuery( searchValue );
    // Any non-null query result counts as a hit; null means there was no match.
    if( queryResult != null )
    {
      navigateToSearchResult(queryResult);
    }
    else
    {
      // The failure handle is invoked for the page it returns, and that result may be null.
      Location searchLocation = PCFTypeUtil.getLocationWidget( navigateToSearchPage( searchValue ) );
      String validationError = getValidationError( searchValue );

      Location location = getLocation();
      Navigator navigator = PLDependencies.getNavigator();
      if( !navigator.containsLocation( location ) )
      {
        // The current location is not on the navigator's stack; attach the failure message
        // to the topmost location instead.
        location = navigator.getTopLocation();
      }
      location.getWebMessageContext().addRequestScopeMessage( new WebMessage( this, new SearcherFailedException( validationError ) ) );

      if( searchLocation != null )
      {
        SearchPanelWidget searchPanel = PCFElementFindUtil.findDescendentByClass( searchLocation, SearchPanelWidget.class );
        if( searchPanel != null )
        {
          searchPanel.resetSearchCriteria();
          // Criteria are reset first, so the after-failure handle adjusts a clean set before the
          // panel searches again.
          modifySearchPageCriteria( searchPanel.getCriteriaValue(), searchValue );
          searchPanel.search();
        }
      }
    }

    if( getConfig().isClearSearchText() )
    {
      getTextValue().setModelValue(null);
    }
  }

  protected Object runSearchQuery( String value )
  {
    return getConfig().getSearch().invoke( this, value );
  }

  protected void navigateToSearchResult( Object queryResult )
  {
    getConfig().getOnResult().invoke( this, queryResult );
  }

  protected pcf.api.Location navigateToSearchPage( String value )
  {
    return (pcf.api.Location)getConfig().getOnFailure().invoke( this, value );
  }

  protected void modifySearchPageCriteria( Serializable criteriaValue, String searchValue )
  {
    IMethodHandle mh = getConfig().getAfterFailure();
    if ( mh != null )
    {
      mh.invoke( this, criteriaValue, searchValue );
    }
  }

  protected String getValidationError( String value )
  {
    return (String)getConfig().getValidationError().invoke( this, value );
  }

  public IEntityPropertyInfo getProperty()
  {
    IMethodHandle methodHandle = getConfig().getProperty();
    // If no property handle is configured, this returns null instead of failing.
    return (IEntityPropertyInfo)(methodHandle == null ? null : methodHandle.invoke( this ));
  }

  public TextValueWidget getTextValue()
  {
    // Finds the child text field by type; performSearch reads the search text through it and
    // clears it.
    return getChild( TextValueWidget.class );
  }

  @Override
  public String getLabel()
  {
    return ExpressionUtil.asStringOrNull( getConfig().getLabel(), this );
  }

  public String getSearchValue()
  {
    return _searchValue;
  }

  public void setSearchValue( String searchValue )
  {
    _searchValue = searchValue;
  }

}
