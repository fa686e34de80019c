/*
 * Holds a toolbar's size settings, each returned as an Optional that is empty when unset, plus a
 * title-placement flag. It also decides whether the toolbar is a naming container, which is true
 * only when its parent is an AbstractRefWidgetConfig with a non-empty shared section id.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class ToolbarWidgetConfig extends WidgetConfig implements IWidthSizing
{
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;
  private boolean _allowTitlePlacement;

  public boolean isAllowTitlePlacement()
  {
    return _allowTitlePlacement;
  }

  @Override
  public Optional<String> getWidth()
  {
    return Optional.ofNullable( _width );
  }

  @Override
  public Optional<String> getMinWidth()
  {
    return Optional.ofNullable( _minWidth );
  }

  @Override
  public Optional<String> getMaxWidth()
  {
    return Optional.ofNullable( _maxWidth );
  }

  @Override
  public Optional<String> getHeight()
  {
    return Optional.ofNullable( _height );
  }

  @Override
  public Optional<String> getMinHeight()
  {
    return Optional.ofNullable( _minHeight );
  }

  @Override
  public Optional<String> getMaxHeight()
  {
    return Optional.ofNullable( _maxHeight );
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // The pcfElement argument is not used, and a null or empty section id both count as no
    // section.
    return !StringUtils.isEmpty( getAssociatedSectionId() );
  }

  private String getAssociatedSectionId()
  {
    if( getParent() instanceof AbstractRefWidgetConfig )
    {
      return ( (AbstractRefWidgetConfig)getParent() ).getSharedSectionId();
    }
    // Any other parent, including no parent, yields an empty id, so isNamingContainer returns
    // false.
    return "";
  }
}
