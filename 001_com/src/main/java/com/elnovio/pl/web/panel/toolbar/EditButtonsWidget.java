/*
 * Supplies up to three buttons, edit, update and cancel, to the divider-weaving base class with no
 * dividers. Each button's runtime visibility also depends on the page location. Edit shows outside
 * edit mode when the location allows editing, while update and cancel show only in edit mode, so
 * the two groups never appear together. Second-pass verification checks the pick value's type
 * against the location.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;

import java.util.ArrayList;

public class EditButtonsWidget extends AbstractToolbarButtonsWidget
{
  public EditButtonsWidget( EditButtonsWidgetConfig widgetConfig )
  {
    super( widgetConfig );
  }

  protected ToolbarButtonWidget[] getButtons()
  {
    ArrayList<ToolbarButtonWidget> buttons = new ArrayList<ToolbarButtonWidget>();

    // A button is left out only when its visible attribute equals "false" ignoring case; null or
    // any other text keeps it.
    if( !"false".equalsIgnoreCase( getConfig().getEditVisible() ) )
    {
      ToolbarButtonWidget edit = new ToolbarButtonWidget( getConfig().getEditConfig() )
      {
        public boolean isWidgetVisible( boolean ignoreInvisibleParents, RenderContext renderContext, Boolean widgetEditAllowed )
        {
          Location location = getLocation();

          // On top of the configured visibility, edit is hidden while the location is already
          // editing or when the location does not allow editing.
          return super.isWidgetVisible( ignoreInvisibleParents, renderContext, widgetEditAllowed )
                  && !location.isInEditMode() && location.canEdit();
        }
      };
      buttons.add( edit );
    }

    if( !"false".equalsIgnoreCase( getConfig().getUpdateVisible() ) )
    {
      ToolbarButtonWidget update = new ToolbarButtonWidget( getConfig().getUpdateConfig() )
      {
        public boolean isWidgetVisible( boolean ignoreInvisibleParents, RenderContext renderContext, Boolean widgetEditAllowed )
        {
          // Shown only in edit mode, on top of its configured visibility; cancel below follows the
          // same rule.
          return super.isWidgetVisible( ignoreInvisibleParents, renderContext, widgetEditAllowed ) && getLocation().isInEditMode();
        }
      };
      buttons.add( update );
    }

    if( !"false".equalsIgnoreCase( getConfig().getCancelVisible() ) )
    {
      ToolbarButtonWidget cancel = new ToolbarButtonWidget( getConfig().getCancelConfig() )
      {
        public boolean isWidgetVisible( boolean ignoreInvisibleParents, RenderContext renderContext, Boolean widgetEditAllowed )
        {
          return super.isWidgetVisible( ignoreInvisibleParents, renderContext, widgetEditAllowed ) && getLocation().isInEditMode();
        }
      };
      buttons.add( cancel );
    }

    // Buttons are added to the toolbar in this order: edit, update, cancel.
    return buttons.toArray( new ToolbarButtonWidget[buttons.size()] );
  }

  protected Integer[] getDividers()
  {
    // Empty, so the base class adds no divider, not even a trailing one.
    return new Integer[0];
  }

  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );
    BaseMethodCall pickValueExpr = getConfig().getPickValue();
    // Skipped when no pick value is configured or the widget has no location; otherwise the pick
    // value's return type is checked against the location.
    if( pickValueExpr != null )
    {
      Location location = getLocation();
      if( location != null )
      {
        location.verifyPickValueTypeMatchesReturnType( context, pickValueExpr.getReturnType(), this, true );
      }
    }
  }

  public BaseMethodCall getPickValue()
  {
    return getConfig().getPickValue();
  }

  private EditButtonsWidgetConfig getConfig()
  {
    return (EditButtonsWidgetConfig) getCompiledElement();
  }
}
