/*
 * Renders wizard menu links, giving normal (non-independent) link sets special handling. A normal
 * set also renders the wizard titles after the base begin markup. It gets the "wizardleftnavmenu"
 * style class, adding "embeddedwizard" when embedded style applies, and in that case its id
 * becomes the location's class name without package. Independent sets fall back to the base
 * renderer for id and style class.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.menus.MenuLinksRenderer;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ClassUtil;

public class WizardMenuLinksRenderer extends MenuLinksRenderer {

  protected void renderBegin(RenderContext context, Widget widget) {
    super.renderBegin(context, widget);
    if (isNormalWizardMenuLink(widget)) {
      // Casts the widget's location to Wizard, so normal link sets must sit inside a wizard
      // location.
      renderWizardTitles((Wizard) widget.getLocation(), context);
    }
  }

  @Override
  protected String getMenuLinksId(Widget widget, RenderContext context) {
    if (isNormalWizardMenuLink(widget) && useEmbeddedStyle(widget)) {
       // For a location class a.b.FooWizard the menu links id becomes "FooWizard".
       return ClassUtil.getClassNameNoPackage(widget.getLocation().getClass());
    }
    return super.getMenuLinksId(widget, context);
  }

  protected String getStyleClass(Widget menuLinksWidget) {
    if (isNormalWizardMenuLink(menuLinksWidget)) {
      // Normal embedded links, for example, yield "wizardleftnavmenu embeddedwizard".
      StringBuffer style = new StringBuffer("wizardleftnavmenu");
      if (useEmbeddedStyle(menuLinksWidget)) {
        style.append(' ').append("embeddedwizard");
      }
      return style.toString();
    }
    return super.getStyleClass(menuLinksWidget);
  }

  private boolean isNormalWizardMenuLink(Widget menuLinksWidget) {
    // Casts without checking, so any widget passed in must be a WizardMenuLinksWidget.
    return !((WizardMenuLinksWidget)menuLinksWidget).isIndependent();
  }

  private boolean useEmbeddedStyle(Widget menuLinksWidget) {
    if (((WizardMenuLinksWidget)menuLinksWidget).isWizardEmbedded()) {
      return true;
    }
    // Embedded style also applies when the location has additional menu links that are visible.
    MenuLinksWidget additionalMenuLinks = menuLinksWidget.getLocation().getAdditionalMenuLinks();
    return additionalMenuLinks != null && additionalMenuLinks.isVisible();
  }
}
