package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builds the Edit, Update and Cancel buttons from an EditButtonsWidgetConfig and adds no dividers
 * between them. A button is left out only when its visibility string is "false", ignoring case.
 * Each included button is also visible only in a matching location state: Edit when the location
 * is not in edit mode and can edit, Update and Cancel only in edit mode.
 */
public class EditButtonsWidget<T extends EditButtonsWidgetConfig>
    extends AbstractToolbarButtonsWidget<T>
{
  public EditButtonsWidget( T config )
  {
    super( config );
  }

  @Override
  protected List<ToolbarButtonWidget<?>> getButtons()
  {
    ArrayList<ToolbarButtonWidget<?>> buttons = new ArrayList<ToolbarButtonWidget<?>>();

    // "false".equalsIgnoreCase returns false for null, so a missing visibility string keeps the
    // button.
    if( !("false".equalsIgnoreCase( getConfig().getEditVisible() )) )
    {
      buttons.add( new EditButtonWidget<ToolbarButtonWidgetConfig>( getConfig().getEditConfig(),
          loc -> !loc.isInEditMode() && loc.canEdit() ) );
    }

    if( !("false".equalsIgnoreCase( getConfig().getUpdateVisible() )) )
    {
      buttons.add( new EditButtonWidget<ToolbarButtonWidgetConfig>( getConfig().getUpdateConfig(),
          Location::isInEditMode ) );
    }

    if( !("false".equalsIgnoreCase( getConfig().getCancelVisible() )) )
    {
      buttons.add( new EditButtonWidget<ToolbarButtonWidgetConfig>( getConfig().getCancelConfig(),
          Location::isInEditMode ) );
    }

    return buttons;
  }

  /**
   * Combines the normal visibility check with a location predicate. Because of short-circuit
   * evaluation, the predicate is tested only when the base check passes.
   */
  private static class EditButtonWidget<C extends ToolbarButtonWidgetConfig>
    extends ToolbarButtonWidget<C>
  {
    private final Predicate<Location> _visible;

    public EditButtonWidget( C config, Predicate<Location> visible )
    {
      super( config );
      _visible = visible;
    }

    @Override
    public boolean isWidgetVisible(
      boolean renderedOnly, RenderContext renderContext, Boolean parentEditable )
    {
      return super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) && _visible.test( getLocation() );
    }
  }

  @Override
  public List<Integer> getDividers()
  {
    // The empty list means onPostCreate adds only the buttons, with no divider widgets.
    return Collections.emptyList();
  }

  public IMethodHandle getPickValue()
  {
    return getConfig().getPickValue();
  }
}
