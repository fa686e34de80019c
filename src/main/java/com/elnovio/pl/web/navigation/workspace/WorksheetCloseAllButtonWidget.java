/*
 * An action widget whose behavior comes entirely from ActionWidget; this class only passes its
 * config through.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.ActionWidgetConfig;

public class WorksheetCloseAllButtonWidget<T extends ActionWidgetConfig> extends ActionWidget<T>
{
   public WorksheetCloseAllButtonWidget(T compiledElement)
  {
    super(compiledElement);
  }

}
