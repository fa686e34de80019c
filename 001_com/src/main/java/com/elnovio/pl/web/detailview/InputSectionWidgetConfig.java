/*
 * Compile-time config for a header or footer section, verified to sit at one end of its parent.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

/**
 * A baby DivWidgetConfig
 *
 */
public class InputSectionWidgetConfig extends WidgetConfig
{
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl ctx )
  {
    super.onVerifyWithTypesPopulated( ctx );

    // An error is reported only when widget siblings exist on both sides. For example, a section
    // between two columns fails, while one placed first or last passes.
    if( PCFElementConfigFindUtil.findLeftSibling( this, Widget.class ) != null &&
        PCFElementConfigFindUtil.findRightSibling( this, Widget.class ) != null )
    {
      ctx.addError( this, "Must be either the first widget or the last widget in " + getParent(), null );
    }
  }
}
