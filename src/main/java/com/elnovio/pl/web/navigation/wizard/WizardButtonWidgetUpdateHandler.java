/*
 * Handles updates for wizard buttons using the generic action-widget update logic unchanged.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;

public class WizardButtonWidgetUpdateHandler extends ActionWidgetUpdateHandler<WizardButtonWidget> {
}
