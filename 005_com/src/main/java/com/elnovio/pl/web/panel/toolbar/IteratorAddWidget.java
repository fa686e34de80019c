package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.render.RenderContext;

import org.json.JSONObject;

/**
 * Represents a button which can be added to the Iterator header in order to
 * trigger an action method to create and add an element to the datamodel, which the Iterator is iterating over.
 */
public abstract class IteratorAddWidget<T extends IteratorAddWidgetConfig> extends IteratorButtonWidget<T>
{
  public IteratorAddWidget( T compiledElement )
  {
    super( compiledElement );
  }

  IMethodHandle getToCreateAndAdd()
  {
    return getConfig().getToCreateAndAdd();
  }

  public IMethodHandle getPickLocation()
  {
    return getConfig().getPickLocation();
  }

  public IMethodHandle getConversionExpression()
  {
    return getConfig().getConversionExpression();
  }

  @Override
  public boolean isTargetedRefresh()
  {
    // No targeted refresh if the add button opens a picker.
    return super.isTargetedRefresh() && !isPicker();
  }

  private boolean isPicker()
  {
    // Same rule as the bPick test in IteratorAddActionListener. Change the two together.
    return getPickLocation() != null || (getToCreateAndAdd() == null && getIteratorWidget().getPickLocation() != null);
  }

  @Override
  public void executeActionDuringTargetedChange( RenderContext context, JSONObject viewRootInfo )
  {
    super.executeActionDuringTargetedChange( context, viewRootInfo );

    // For a data-only targeted change, pre-render the newly created entries at the end of the iterator.
    if ( viewRootInfo.has( "postOnChangeTarget" ) &&
         "DATA_ONLY".equals( viewRootInfo.get( "postOnChangeTarget" ) ) )
    {
      IteratorEntryWidget[] entries = getIteratorWidget().getEntries();
      // New entries sit at the end, so this walks backwards from the last entry and stops at the
      // first one that is not new. Example: entries [old, old, new, new] pre-render indexes 3 and
      // 2 only.
      for( int counter = entries.length - 1; counter >= 0; counter-- )
      {
        IteratorEntryWidget iew = entries[counter];
        if( iew.isNewlyCreated() )
        {
          iew.preRender( null );
        }
        else
        {
          // Stop at the first entry that isn't newly created.
          break;
        }
      }
    }
  }
}
