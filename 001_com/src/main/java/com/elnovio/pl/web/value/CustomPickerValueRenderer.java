package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * Class for rendering pickers who allow users to type free text in addition to selecting from a list.
 * The picker counts as editable only when free text input is enabled; otherwise it is rendered
 * by TextValueRenderer as a regular text field.
 */
public class CustomPickerValueRenderer extends TextValueRenderer
{
  /**
   * Counts as editable only when the base check passes and the widget is a free-input picker;
   * every other widget type is never editable here.
   */
  protected boolean isEditable( Widget value )
  {
    if( !super.isEditable( value ) )
    {
      return false;
    }
    if( value instanceof BasePickerValueWidget )
    {
      return ((BasePickerValueWidget) value).isFreeInputEnabled();
    }
    return false;
  }

  protected void renderReadOnlyItem(RenderContext context, ValueWidget value, boolean asLink)
  {
    // If the widget is editable as a plain text field (but not as a free text picker), render it as an
    // editable text field; otherwise render it read-only.
    if( super.isEditable(value) )
    {
      super.renderEditableItem(context, value);
    }
    else
    {
      super.renderReadOnlyItem(context, value, asLink);
    }
  }

}
