/*
 * Builds a toolbar's child widgets by interleaving buttons supplied by a subclass with divider
 * widgets placed before the button indexes the subclass lists. The work happens once in
 * onPostCreate, which is final, so subclasses only answer getButtons and getDividers.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractToolbarButtonsWidget extends Widget
{
  protected AbstractToolbarButtonsWidget( AbstractToolbarButtonsWidgetConfig widgetConfig )
  {
    super( widgetConfig );
  }

  protected final void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate(context);

    ToolbarButtonWidget[] buttons = getButtons();
    Integer[] dividers = getDividers();

    int lastIndex = -1;
    int numButtons = buttons.length;
    // With assertions enabled, each divider must be at least 0 and at most the button count; a
    // value equal to the count means a divider after the last button.
    for (Integer divider : dividers) {
      assert divider > lastIndex && divider <= numButtons :
          getClass().getSimpleName() + " - " + StringUtils.join(getDividers(), ",") + " not a valid set of dividers";
    }

    //
    // weave in the dividers to the array of buttons returned by the subclass
    //
    NullSafeIntStack dividersStack = new NullSafeIntStack( dividers );
    // Dividers are consumed in array order, so they must ascend. Example: three buttons and
    // dividers {1, 3} give button 0, divider, button 1, button 2, then the trailing divider for
    // index 3.
    Integer divider = dividersStack.pop();
    for( int i = 0; i < buttons.length; i++ )
    {
      if( divider != null && divider.intValue() == i )
      {
        add( new ToolbarDividerWidget( getConfig().getDividerConfig() ) );
        divider = dividersStack.pop();
      }
      add( buttons[i] );
    }
    // Only one trailing divider is added here, even if more remain on the stack.
    if( divider != null )
    {
      add( new ToolbarDividerWidget( getConfig().getDividerConfig() ) );
    }
  }

  private AbstractToolbarButtonsWidgetConfig getConfig()
  {
    return (AbstractToolbarButtonsWidgetConfig) getCompiledElement();
  }

  protected abstract ToolbarButtonWidget[] getButtons();

  protected abstract Integer[] getDividers();

  /**
   * Yields divider indexes first to last and returns null once exhausted instead of throwing, so
   * the weaving loop can treat "no more dividers" as null.
   */
  private class NullSafeIntStack
  {
    private Stack<Integer> _stack;

    public NullSafeIntStack( Integer[] elements )
    {
      _stack = new Stack<Integer>();
      // Pushing in reverse makes the first array element pop first.
      for( int i=elements.length-1 ; i>=0 ; i-- )
      {
        _stack.push( elements[i] );
      }
    }

    public Integer pop()
    {
      if( !_stack.isEmpty() )
      {
        return _stack.pop();
      }
      else
      {
        return null;
      }
    }
  }
}
