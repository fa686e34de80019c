/*
 * Renders the checkbox of an input group. Its description always refreshes on change, and when the
 * checkbox does not post on change, the client script also toggles the enclosing InputGroupWidget,
 * found by its render id; such an ancestor must exist.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.CheckBoxValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;

public class InputGroupCheckBoxValueRenderer extends CheckBoxValueRenderer
{

  @Override
  protected boolean isCheckboxDescriptionRefreshOnChange( ValueWidget checkBox )
  {
    return true;
  }

  protected String getExtraCheckBoxJS( ValueWidget checkbox, RenderContext context )
  {
    String js = super.getExtraCheckBoxJS( checkbox, context );
    if (!checkbox.isPostOnChange())
    {
      js += "EventHandlers.toggleInputGroup(this, \"" + PCFElementFindUtil.findAncestor( checkbox, InputGroupWidget.class ).getRenderId( context ) + "\");";
    }
    return js;
  }
  
}
