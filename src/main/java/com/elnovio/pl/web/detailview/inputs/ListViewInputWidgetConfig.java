/*
 * Holds the settings for a list-view input. These cover list-view customization and style, size
 * bounds, label text and styling, and a label-above expression. Plain strings for sizes become
 * Optional values, so unset entries read as empty. The label and label-above values are method
 * handles that the widget evaluates against itself. The reference must resolve to a
 * ListViewWidgetConfig.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewInputWidgetConfig extends AbstractRefWidgetConfig {
  private boolean _disableUserCustomization;
  /**
   * Stored as a name and converted to ListViewStyleEnum only when read.
   */
  private String _listViewStyle;

  private String _width;
  private String _minWidth;
  private String _maxWidth;

  private String _height;
  private String _minHeight;
  private String _maxHeight;

  /**
   * An expression, not literal text; the widget evaluates it to produce the label string.
   */
  private IMethodHandle _label;
  private boolean _boldLabel;
  private String _labelStyleClass;

  /**
   * An expression whose result must be Boolean.TRUE for the label to go above; it may be null.
   */
  private IMethodHandle _labelAbove;

  public IMethodHandle getLabel() {
    return _label;
  }

  public boolean isBoldLabel() {
    return _boldLabel;
  }

  public String getLabelStyleClass() {
    return _labelStyleClass;
  }

  public IMethodHandle isLabelAbove() {
    return _labelAbove;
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

  public Optional<ListViewStyleEnum> getListViewStyle() {
    // A null name gives an empty Optional; a name that matches no ListViewStyleEnum constant makes
    // valueOf throw IllegalArgumentException.
    return Optional.ofNullable(_listViewStyle == null ? null : ListViewStyleEnum.valueOf(_listViewStyle));
  }

  public boolean isDisableUserCustomization() {
    return _disableUserCustomization;
  }

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    // Restricts the referenced section config to list views, matching the widget's ListViewWidget
    // reference type.
    return ListViewWidgetConfig.class;
  }
}
