/*
 * A search item's text input widget. It finds the search button among its parent's children, and
 * when its own configuration yields no input mask it derives one from the data type of the
 * property its SearchItemWidget parent searches on.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.value.TextValueInputMask;
import com.elnovio.pl.web.value.TextValueWidget;

import gw.entity.IEntityPropertyInfo;

import java.util.Optional;

public class SearchItemValueWidget<T extends SearchItemValueWidgetConfig> extends TextValueWidget<T>
{

  /**
   * This caches the button once found. A null result is not cached, so the parent's children are
   * searched again on each call until a button turns up.
   */
  private SearchItemButtonWidget _searchButton = null;

  public SearchItemValueWidget(T config)
  {
    super( config );
  }

  public SearchItemButtonWidget getSearchItemButtonWidget()
  {
    if ( _searchButton == null )
    {
      PCFElement<?> parent = getParent();
      if ( parent != null )
      {
        _searchButton = parent.getChild( SearchItemButtonWidget.class );
      }
    }
    return _searchButton;
  }

  @Override
  public Optional<TextValueInputMask> getInputMask()
  {
    Optional<TextValueInputMask> mask = super.getInputMask();

    if ( !mask.isPresent() )
    {
      PCFElement<?> parent = getParent();
      if ( parent instanceof SearchItemWidget )
      {
        // Fall back to the mask derived from the searched property's data type
        IEntityPropertyInfo property = ((SearchItemWidget)parent).getProperty();
        mask = getInputMaskFromDataType( null, property );
      }
    }
    return mask;
  }
}
