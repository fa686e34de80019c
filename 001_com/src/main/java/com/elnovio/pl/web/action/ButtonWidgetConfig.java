/*
 * Button configuration that, after the base verification with types populated, also runs
 * verifyNoActionIfHasSubMenu.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

public class ButtonWidgetConfig extends ActionWidgetConfig
{
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    verifyNoActionIfHasSubMenu(context);
  }
}
