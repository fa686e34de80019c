/*
 * Holds the settings of a panel reference: collapse behaviour, accordion grouping, badge
 * visibility, style, border, inner and outer spacing, and icon. Unset object fields surface as
 * empty Optionals and unset booleans as false. The panel-specific style and spacing fields answer
 * the generic widget style and spacing accessors.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.IWidgetWithIconConfig;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

@SuppressWarnings("squid:S1700")
public class PanelRefWidgetConfig extends AbstractRefWidgetConfig
  implements IWidgetWithIconConfig, OtherFileRefConfig, SkipWhenIdentifyingMeaningfulParent {

  /**
   * The renderer reads this to add the gw-collapsed class. In this code it is not checked against
   * _collapsible.
   */
  private boolean _startCollapsed;
  private boolean _collapsible;
  /**
   * When set, the renderer writes it to the data-gw-accordion-group attribute.
   */
  private String _accordionGroupId;
  /**
   * When set, the renderer writes it to the data-gw-custom-collapse attribute.
   */
  private String _sharedPersistentCollapseId;
  /**
   * Drives the gw-badge-collapsed-only class that the renderer puts on the title area.
   */
  private boolean _titleBadgeOnlyVisibleWhenCollapsed;
  /**
   * Returned through getWidgetStyle rather than through a panel-specific getter.
   */
  private IMethodHandle _panelStyle;
  private boolean _border;
  /**
   * Returned through getWidgetInnerSpacing and getWidgetOuterSpacing respectively.
   */
  private WidgetSpacing _panelInnerSpacing;
  private WidgetSpacing _panelOuterSpacing;
  private IMethodHandle _icon;
  private String _iconType;
  private IMethodHandle _iconColor;
  private IMethodHandle _iconAltText;

  @Override
  public Optional<IMethodHandle> getIconColor() {
    return Optional.ofNullable( _iconColor );
  }

  @Override
  public Optional<String> getIconType() {
    return Optional.ofNullable( _iconType );
  }

  @Override
  public Optional<IMethodHandle> getIcon() {
    return Optional.ofNullable( _icon );
  }

  @Override
  public Optional<IMethodHandle> getIconAltText() {
    return Optional.ofNullable( _iconAltText );
  }

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return Optional.ofNullable( _panelOuterSpacing );
  }

  @Override
  public Optional<WidgetSpacing> getWidgetInnerSpacing() {
    return Optional.ofNullable( _panelInnerSpacing );
  }

  @Override
  public boolean hasBorder() {
    return _border;
  }

  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable( _panelStyle );
  }

  public boolean isStartCollapsed() {
    return _startCollapsed;
  }

  public boolean isCollapsible() {
    return _collapsible;
  }

  public Optional<String> getAccordionGroupId() {
    return Optional.ofNullable( _accordionGroupId );
  }

  public Optional<String> getSharedPersistentCollapseId() {
    return Optional.ofNullable( _sharedPersistentCollapseId );
  }

  public boolean isBadgeOnlyVisibleWhenCollapsed() {
    return _titleBadgeOnlyVisibleWhenCollapsed;
  }
}
