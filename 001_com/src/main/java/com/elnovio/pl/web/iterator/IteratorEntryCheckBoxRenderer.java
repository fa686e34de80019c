/*
 * Renders iterator entry checkboxes and the JavaScript attached to them. A box is either a
 * per-entry box or a sync group box; a sync group box takes no value updates, gets a syncGroup CSS
 * class and a delayed update call once rendered, while a per-entry box emits one delayed flag call
 * for each active flag. getExtraCheckBoxJS builds the click handler by appending calls to the
 * string the parent class returns.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.listview.ListViewRowRenderContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.CheckBoxValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import java.util.List;

public class IteratorEntryCheckBoxRenderer extends CheckBoxValueRenderer
{
  private static final String CB_BUTTON_FLAG_FUNCTION = "DHTML.addCBFlag";
  private static final String REFRESH_TOOLBAR_BUTTONS_FUNCTION = "DHTML.refreshButtonAvailability";
  private static final String DESELECT_SELECT_ALL_FUNCTION = "DHTML.refreshSelectAllCheckbox";
  private static final String UPDATE_CHECKBOX_GROUP_FUNCTION = "DHTML.updateCheckboxGroup";

  public void updateValue( ValueUpdateContext cxt, Widget widget, Boolean parentEditableOverride )
  {
    IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget) widget;
    // sync group checkboxes take no value updates
    if( !checkBox.isSyncGroup() )
    {
      super.updateValue( cxt, widget, parentEditableOverride );
    }
  }

  private static final String CHECK_SHIFT_CLICK = "DHTML.checkCheckboxShiftClick";

  protected void renderCheckbox( RenderContext cxt, ValueWidget value, boolean fake, String extraClass )
  {
    IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget) value;
    ListViewRowRenderContext lvcxt = (ListViewRowRenderContext) cxt;
    // The list view row context decides whether this box is drawn; when it refuses, nothing is
    // written, not even the delayed scripts.
    if( !lvcxt.requestRenderEntryCheckbox( checkBox ) )
    {
      return;
    }
    // Appends " syncGroup" for sync group boxes, so an extraClass of "row" becomes "row
    // syncGroup".
    extraClass = StringUtil.asStringOrEmpty( extraClass ) + (checkBox.isSyncGroup() ? " syncGroup" : "");
    super.renderCheckbox( cxt, value, fake, extraClass );

    String renderId = checkBox.getRenderId( cxt );
    if( !checkBox.isSyncGroup() )
    {
      List<String> activeFlags = checkBox.getActiveFlags( cxt );
      for( String activeFlag : activeFlags )
      {
        // Each call passes this box's render id and one flag as a JavaScript string literal; when
        // an iterator is known, the first flag is its render id.
        cxt.writeDelayed( CB_BUTTON_FLAG_FUNCTION + "('" + renderId +
                          "', " + JavaScriptRenderUtil.stringLiteral( activeFlag ) + ")\n" );
      }
    }
    // A sync group checkbox (like "Select All") refreshes its checked state once rendered
    else
    {
      cxt.writeDelayed( "DHTML.updateCheckAllCheckbox(" + JavaScriptRenderUtil.stringLiteral( renderId ) + ");\n" );
    }
  }

  protected String getExtraCheckBoxJS( ValueWidget checkbox, RenderContext cxt )
  {
    String refreshJavaScript = super.getExtraCheckBoxJS( checkbox, cxt );
    IteratorEntryCheckBoxWidget iteratorEntryCheckBoxWidget = (IteratorEntryCheckBoxWidget) checkbox;
    List<String> activeFlags = iteratorEntryCheckBoxWidget.getActiveFlags( cxt );
    boolean syncGroup = iteratorEntryCheckBoxWidget.isSyncGroup();
    // Sync group boxes get the group update call and per-entry boxes get the shift-click check,
    // never both.
    if( syncGroup )
    {
      refreshJavaScript += ";" + UPDATE_CHECKBOX_GROUP_FUNCTION + "(this)";
    }
    else
    {
      refreshJavaScript += ";" + CHECK_SHIFT_CLICK + "(this, event)";
    }
    // A per-entry box with no active flags skips the toolbar refresh but still gets the select-all
    // refresh below.
    if( activeFlags.size() > 0 || syncGroup )
    {
      refreshJavaScript += ";" + REFRESH_TOOLBAR_BUTTONS_FUNCTION + "()";
    }
    refreshJavaScript += ";" + DESELECT_SELECT_ALL_FUNCTION + "(this)";
    // Appended last on every path, after the box-specific calls.
    refreshJavaScript += "; DHTML.cancelBubbleIfNoAltKey(event); EventHandlers.clickHandler(event, true);";
    return refreshJavaScript;
  }
}
