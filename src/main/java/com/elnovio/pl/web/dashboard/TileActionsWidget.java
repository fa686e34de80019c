package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.stream.Collectors;

public class TileActionsWidget<T extends TileActionsWidgetConfig> extends SectionWidget<T>
{

  public TileActionsWidget( T config )
  {
    super( config );
  }

  /**
   * Evaluates the configured dropdown button label.
   *
   * @return the label of a dropdown menu button, or null if none is configured
   */
  public String getDropdownButtonLabel()
  {
    IMethodHandle dropdownButtonLabelConfig = getConfig().getDropdownButtonLabel();
    // The expression must yield a String or the cast fails. Null is returned when no label is
    // configured.
    return dropdownButtonLabelConfig != null ? (String) dropdownButtonLabelConfig.invoke( this ) : null;
  }

  /**
   * Returns a list of TileActionWidget instances that are nested within this widget
   * and currently visible.
   *
   * @return a list of {@link TileActionWidget} instances
   */
  public List<TileActionWidget> getVisibleActionChildren()
  {
    // Searches all descendants, not just direct children. Visibility is evaluated at call time, so
    // the result can change between calls.
    return PCFElementFindUtil.findDescendentsByClass( this, TileActionWidget.class ).stream()
        .filter( Widget::isVisible ).collect( Collectors.toList() );
  }

}
