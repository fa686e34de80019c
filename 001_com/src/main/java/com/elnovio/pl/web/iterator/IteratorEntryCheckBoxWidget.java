/*
 * Models a checkbox in an iterator, either one per entry or a sync group box for the whole
 * iterator. After creation it finds its ancestor iterator, and on enter it collects the toolbar
 * flag children of the nearest entry; both feed getActiveFlags, which the renderer turns into
 * JavaScript. Its checked state lives in a field that the _checked property declared by its config
 * reads and writes, and editability follows whether the box hides when read-only.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFlagElement;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.CheckBoxValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class IteratorEntryCheckBoxWidget extends CheckBoxValueWidget
{
  private static final String CHECKBOX_GROUP_SUFFIX = "cbgroup";
  /**
   * Raw list of ToolbarFlagElement children, set in onEnter only when the nearest matching
   * ancestor is an entry.
   */
  private List _toolbarFlags;
  private IteratorWidget _iteratorWidget;
  /**
   * Backs the _checked property and starts as false.
   */
  private Boolean _checkedValue = Boolean.FALSE;


  public IteratorEntryCheckBoxWidget( final IteratorEntryCheckBoxWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext cxt )
  {
    super.onPostCreate( cxt );
    // Looked up only once; later calls keep the first iterator found.
    if( _iteratorWidget == null )
    {
      _iteratorWidget = (IteratorWidget) PCFElementFindUtil.findAncestor( this, PCFElementByClassCriteria.ITERATOR_WIDGET );
    }
    // A box that does not hide when read-only is marked always editable on its compiled config,
    // matching isAlwaysEditable.
    if( !isHideIfReadOnly() )
    {
      ( (ValueWidgetConfig) getCompiledElement() ).setAlwaysEditable( true );
    }
  }

  // entry checkboxes never report a change
  public boolean isChanged()
  {
    return false;
  }

  protected boolean isStartChecked()
  {
    BaseMethodCall methodCall = getConfig().getStartChecked();
    return methodCall != null && Boolean.TRUE.equals( methodCall.invoke( this ) );
  }

  private IteratorEntryCheckBoxWidgetConfig getConfig()
  {
    return (IteratorEntryCheckBoxWidgetConfig) getCompiledElement();
  }

  protected void onEnter()
  {
    super.onEnter();

    // Stops at whichever kind comes first, so a box placed directly under an iterator collects no
    // entry flags.
    final PCFElement iteratorEntryOrIterator = PCFElementFindUtil.findAncestor( this, new PCFElementFindCriteria()
    {
      public boolean isMatch( PCFElement node )
      {
        return node instanceof IteratorEntryWidget ||
               node instanceof IteratorWidget;
      }
    } );
    if( iteratorEntryOrIterator instanceof IteratorEntryWidget )
    {
      _toolbarFlags = iteratorEntryOrIterator.getChildren( ToolbarFlagElement.class );
    }
  }

  public List<String> getActiveFlags( RenderContext cxt )
  {
    List<String> result = new ArrayList<String>();
    // The iterator's render id goes first, so a box with two active flags under a known iterator
    // yields three entries.
    if( _iteratorWidget != null )
    {
      //instead of using the expr ID of the widget use the render ID
      result.add( _iteratorWidget.getRenderId( cxt ) );
    }

    if( _toolbarFlags != null )
    {
      for( Object _toolbarFlag : _toolbarFlags )
      {
        ToolbarFlagElement toolbarFlagElement = (ToolbarFlagElement) _toolbarFlag;
        if( toolbarFlagElement.isActive() )
        {
          result.add( toolbarFlagElement.getName() );
        }
      }
    }
    return result;
  }

  public String getGroupId( RenderContext cxt )
  {
    // Relies on the iterator found in onPostCreate; a render id of "lv1" gives "lv1cbgroup".
    return _iteratorWidget.getRenderId( cxt ) + CHECKBOX_GROUP_SUFFIX;
  }

  public boolean isWidgetVisible( boolean includeIteratorEntry, RenderContext cxt, Boolean parentEditable )
  {
    // A sync group box is hidden while the iterator has no entries; per-entry boxes apply only the
    // inherited check.
    return ( !isSyncGroup() || _iteratorWidget.getEntries().length != 0 ) &&
           super.isWidgetVisible( includeIteratorEntry, cxt, parentEditable );
  }

  public boolean isAlwaysEditable()
  {
    return !isHideIfReadOnly();
  }

  public boolean isHideIfReadOnly()
  {
    if( super.isHideIfReadOnly() )
    {
      return true;
    }
    // Otherwise falls back to the nearest row iterator's row setting; with no row iterator the box
    // does not hide.
    RowIteratorWidget iteratorWidget = (RowIteratorWidget) PCFElementFindUtil.findAncestor( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    return iteratorWidget != null && iteratorWidget.getRowConfig().isHideCheckBoxesIfReadOnly();
  }

  public boolean isSyncGroup()
  {
    return ( (IteratorEntryCheckBoxWidgetConfig) getCompiledElement() ).isSyncGroup();
  }

  public Boolean getCheckedValue()
  {
    return _checkedValue;
  }

  public void setCheckedValue( Boolean checkedValue )
  {
    _checkedValue = checkedValue;
  }

}
