/*
 * Renders a wizard menu item as an embedded list of the wizard's steps. renderBegin opens a div
 * classed by the wizard's class name, starts the menu links block and writes the wizard titles
 * before the inherited item output. renderEnd ends the links block and the inherited output, and
 * closes the div last so everything written between the two calls stays inside it.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.menus.MenuLinksRenderer;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ClassUtil;

import java.io.Writer;

/**
 * When the active wizard menu item is being displayed, it actually
 * displays all of the wizard steps, so you can click through them.
 */
public class ActiveWizardMenuItemRenderer extends MenuItemRenderer {
  
  public void renderBegin(RenderContext context, Widget menuWidget) {
   final Writer out = context.getOut();
   // The cast assumes the widget is an ActiveWizardMenuItemWidget; any other widget type throws
   // ClassCastException here.
   Wizard wizard = ((ActiveWizardMenuItemWidget) menuWidget).getWizard();
    HTMLRenderUtil.openDiv(out, ClassUtil.getClassNameNoPackage(wizard.getClass()), "wizardleftnavmenu embeddedwizard");
    MenuLinksRenderer.renderMeueLinksBegin(out);
    MenuLinksRenderer.renderWizardTitles(wizard, context);
    super.renderBegin(context, menuWidget);
  }

  public void renderEnd(RenderContext context, Widget menuWidget) {
   final Writer out = context.getOut();
   MenuLinksRenderer.renderMenuLinksEnd(out);
    super.renderEnd(context, menuWidget);    
    HTMLRenderUtil.closeDiv(out);
  }

}
