/*
 * Renders a wizard menu link as a west-panel menu item, adding wizard-specific CSS classes and
 * tying the expander to the widget's collapsed state and to whether it leads to the current
 * location. The constructor checks once whether the link's step is a step group. That check
 * decides whether the start-expanded state comes from the widget or from the superclass. While the
 * widget is collapsed, no children are rendered and the expander is hidden.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.WestPanelMenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Collections;
import java.util.List;

public class WizardMenuLinkWidgetRenderer<T extends WizardMenuLinkWidget<?>> extends WestPanelMenuItemWidgetRenderer<T> {

  private final WizardStepGroup _wizardStepGroup;
  private final boolean _isWizardStepGroup;

  public WizardMenuLinkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // Cached once at construction in final fields, so a later change to the widget's step is not
    // reflected here.
    _wizardStepGroup = getWizardStepGroup();
    _isWizardStepGroup = _wizardStepGroup != null;
  }

  private WizardStepGroup getWizardStepGroup() {
    IWizardStep wizardStep = getWidget().getStep();

    return wizardStep instanceof WizardStepGroup ? (WizardStepGroup) wizardStep : null;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if( getWidget().isCollapsed() ) {
      return Collections.emptyList();
    }

    return super.renderChildren();
  }

  /**
   * A first visible sequential step is marked first only when its parent is not a menu link or the
   * parent link's step is independent. For example, the first step inside a sequential group link
   * does not get the first-step class.
   */
  private boolean isFirstSequentialStep() {
    if( getWidget().isFirstVisibleSequentialStep() ) {
      PCFElement parent = getWidget().getParent();
      if( parent instanceof WizardMenuLinkWidget ) {
        return ((WizardMenuLinkWidget) parent).getStep().isIndependent();
      } else {
        return true;
      }
    }

    return false;
  }

  private boolean isFinalSequentialStep() {
    return getWidget().isFinalVisibleSequentialStep();
  }

  private boolean isIndependentStep() {
    return getWidget().isIndependentStep();
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    final IWizardStep wizardStep = getWidget().getStep();

    cssBuilder.addConditionalClass( wizardStep.isVisited(),
                                    "gw-visited" );
    cssBuilder.addConditionalClass( isFirstSequentialStep(),
                                    "gw-first-step" );
    cssBuilder.addConditionalClass( isFinalSequentialStep(),
                                    "gw-final-step" );
    cssBuilder.addConditionalClass( isIndependentStep(),
                                    "gw-independent-step" );
  }

  @Override
  protected boolean shouldStartExpanded() {
    // A step group's expansion follows the widget's collapsed flag; any other step defers to the
    // superclass default.
    if( _isWizardStepGroup ) {
      return !getWidget().isCollapsed();
    }

    return super.shouldStartExpanded();
  }

  @Override
  protected boolean shouldHideExpander() {
    return getWidget().isCollapsed();
  }

  @Override
  protected boolean shouldDisableExpander() {
    return getWidget().leadsToCurrentLocationOrAnyDescendentDoes();
  }

  @Override
  protected boolean hasGraphics() {
    return true;
  }

}
