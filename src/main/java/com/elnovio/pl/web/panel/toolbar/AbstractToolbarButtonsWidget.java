package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayDeque;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * After creation, adds the subclass's buttons as child widgets in order and inserts a divider
 * widget before each button whose index appears in getDividers. A divider index equal to the
 * button count puts one divider after the last button. For example, with three buttons and
 * dividers [1, 3], the children are button 0, divider, button 1, button 2, divider. Every divider
 * shares the config from getDividerConfig.
 */
public abstract class AbstractToolbarButtonsWidget<T extends AbstractToolbarButtonsWidgetConfig>
    extends Widget<T>
{
  public AbstractToolbarButtonsWidget( T config )
  {
    super( config );
  }

  protected abstract List<ToolbarButtonWidget<?>> getButtons();
  protected abstract List<Integer> getDividers();

  @Override
  protected final void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );

    List<ToolbarButtonWidget<?>> buttons = getButtons();
    List<Integer> dividers = getDividers();
    int lastDivider = -1;
    int numButtons = buttons.size();

    for( Integer divider : dividers )
    {
      assert divider > lastDivider && divider <= numButtons:
          getClass().getSimpleName() + " - " +
          StringUtils.join( getDividers(), "," ) + " not a valid set of dividers";
    }

    // Dividers are consumed in list order. Each one is matched only when it equals the current
    // loop index, so an index that is skipped stops all later dividers from being placed inside
    // the loop.
    ArrayDeque<Integer> stackOfDividers = new ArrayDeque<Integer>( dividers );

    Integer divider = stackOfDividers.poll();
    for( int i = 0; i < buttons.size(); i++ )
    {
      if( divider != null && divider == i )
      {
        add( new ToolbarDividerWidget( getConfig().getDividerConfig() ) );
        divider = stackOfDividers.poll();
      }
      add( buttons.get( i ) );
    }

    // Only the one pending divider is added after the loop; any further entries left in the deque
    // are not added.
    if( divider != null )
    {
      add( new ToolbarDividerWidget( getConfig().getDividerConfig() ) );
    }
  }

}
