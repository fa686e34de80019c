/*
 * Holds a list view's configuration: optional width and height bounds kept as raw strings, display
 * flags, a handle for the empty-table label and a style name, all exposed through read-only
 * getters.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.layout.StyleablePanelWidgetConfig;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewWidgetConfig extends StyleablePanelWidgetConfig implements IWidthSizing, IHeightSizing
{
  public static final String ID_SUFFIX = "LV";

  private String  _width;
  private String  _minWidth;
  private String  _maxWidth;

  private String  _height;
  private String  _minHeight;
  private String  _maxHeight;

  private boolean _alternateEntryStyle;
  private boolean _disableUserCustomization;
  private boolean _stretch;
  private IMethodHandle _emptyTableLabel;
  private String _listViewStyle;
  private boolean _bottomPaging;

  public Optional<ListViewStyleEnum> getListViewStyle()
  {
    // A null style falls back to ListViewStyleEnum.defaultStyle. Any other string must exactly
    // match an enum constant name, because valueOf throws IllegalArgumentException otherwise.
    return Optional.ofNullable( _listViewStyle == null ? ListViewStyleEnum.defaultStyle : ListViewStyleEnum.valueOf( _listViewStyle ) );
  }

  public boolean isAlternateEntryStyle()
  {
    return _alternateEntryStyle;
  }

  public boolean isAllowUserCustomization()
  {
    // The field stores the negated flag, so when it is unset (false), user customization is
    // allowed.
    return !_disableUserCustomization;
  }

  public IMethodHandle getEmptyTableLabel() {
    return _emptyTableLabel;
  }

  @Override
  public Optional<String> getWidth()
  {
    // Each sizing getter wraps its raw string, so an unset value gives an empty Optional instead
    // of null.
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

  public boolean isStretch()
  {
    return _stretch;
  }

  public boolean hasBottomPaging() {
    return _bottomPaging;
  }

}
