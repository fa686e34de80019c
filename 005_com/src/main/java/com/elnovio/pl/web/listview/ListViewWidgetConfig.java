/*
 * Holds the configuration of a list view: sizing strings, display flags, an empty-table label
 * handle and a style name. Its getters turn absent sizing values into empty Optionals rather than
 * nulls, and derive the style and the customization flag from the stored fields.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewWidgetConfig extends AbstractPanelDefWidgetConfig implements IWidthSizing, IHeightSizing {
  // Keys
  public static final String ID_SUFFIX = "LV";

  // Attributes
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;
  private boolean _alternateEntryStyle;
  private boolean _disableUserCustomization;
  private boolean _stretch;
  private IMethodHandle _emptyTableLabel;
  private String _listViewStyle;


  /**
   * A null style string falls back to the enum's default style. Any other value must exactly match
   * a constant name, because Enum.valueOf throws IllegalArgumentException otherwise; a lowercase
   * spelling of a valid name, for example, fails. The result is empty only if defaultStyle itself
   * is null.
   */
  public Optional<ListViewStyleEnum> getListViewStyle() {
    return Optional.ofNullable((_listViewStyle == null)
        ? ListViewStyleEnum.defaultStyle
        : ListViewStyleEnum.valueOf(_listViewStyle));
  }

  public boolean isAlternateEntryStyle() {
    return _alternateEntryStyle;
  }

  /**
   * Inverts the stored disable flag, so an unset flag (false) means customization is allowed.
   */
  public boolean isAllowUserCustomization() {
    return !_disableUserCustomization;
  }

  public IMethodHandle getEmptyTableLabel() {
    return _emptyTableLabel;
  }

  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable(_height);
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable(_minHeight);
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable(_maxHeight);
  }

  public boolean isStretch() {
    return _stretch;
  }
}
