/*
 * Builds the platform's table that pairs widget classes with the printer classes that render them,
 * and installs it as the printer class map held by PLDependencies. The constructor fills the table
 * by calling registerClasses, so a map is complete once constructed, and init creates one and
 * hands it over. Six widget classes get BlankPrinter, TemplateValueWidget gets
 * DefaultWidgetPrinter, and the rest get a printer nested in or named after their widget.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;
import com.elnovio.pl.web.dashboard.DashboardColumnWidget;
import com.elnovio.pl.web.dashboard.ViewMoreLinkWidget;
import com.elnovio.pl.web.layout.SpacerWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.ListViewWidgetPrinter;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.print.BlankPrinter;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.value.DateCriterionChoiceValueWidget;
import com.elnovio.pl.web.widget.TemplatePanelWidget;

public class PlatformPCFPrinterClassMap extends PCFPrinterClassMapImpl
{

  protected PlatformPCFPrinterClassMap()
  {
    // Registration runs from the constructor, so a subclass that overrides registerClasses has its
    // override called before the subclass's own field initializers have run.
    registerClasses();
  }

  public static void init()
  {
    // Each call builds a new map and passes it to PLDependencies.
    PLDependencies.setPCFPrinterClassMap(new PlatformPCFPrinterClassMap());
  }

  /**
   * Each call takes the printer class first and the widget class second.
   */
  protected void registerClasses() {
    // Panel
    registerPrinterClassForWidgetClass( CardWidget.CardWidgetPrinter.class, com.elnovio.pl.web.panel.card.CardWidget.class );
    // List views print through their print sequence
    registerPrinterClassForWidgetClass( ListViewWidgetPrinter.class, ListViewWidget.class );
    //Links
    registerPrinterClassForWidgetClass(LinkWidget.LinkPrinter.class, LinkWidget.class);
    // Choice values
    registerPrinterClassForWidgetClass(BlankPrinter.class, DateCriterionChoiceValueWidget.class);
    // TemplateValueWidget is the only widget here paired with DefaultWidgetPrinter rather than
    // BlankPrinter or a widget-specific printer.
    registerPrinterClassForWidgetClass(DefaultWidgetPrinter.class, TemplateValueWidget.class);
    // Toolbar
    registerPrinterClassForWidgetClass( BlankPrinter.class, ToolbarFilterWidget.class );
    // Dashboard
    registerPrinterClassForWidgetClass( BlankPrinter.class, ViewMoreLinkWidget.class);
    // Layout
    registerPrinterClassForWidgetClass( BlankPrinter.class, SpacerWidget.class);
    // Template
    registerPrinterClassForWidgetClass(BlankPrinter.class, TemplatePanelWidget.class);
    // Column
    registerPrinterClassForWidgetClass( BlankPrinter.class, DashboardColumnWidget.class);
  }

}
