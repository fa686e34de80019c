/*
 * Renders a wizard menu link in the west-panel menu. It adds CSS classes that reflect the step's
 * state, draws the step's own icon, and gives step groups collapse behaviour. The constructor
 * looks up the step group once and caches it. The widget's isCollapsed result then decides whether
 * children render, whether the expander is hidden and whether a group starts expanded.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.WestPanelMenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class WizardMenuLinkWidgetRenderer<T extends WizardMenuLinkWidget<?>> extends WestPanelMenuItemWidgetRenderer<T> {

  /**
   * Null when the linked step is not a WizardStepGroup. It is computed once from the widget's
   * step, so it assumes that step does not change while this renderer exists.
   */
  private final WizardStepGroup _wizardStepGroup;
  private final boolean _isWizardStepGroup;

  public WizardMenuLinkWidgetRenderer(RenderContext ctx, T widget) {
    super(ctx, widget);
    _wizardStepGroup = getWizardStepGroup();
    _isWizardStepGroup = _wizardStepGroup != null;
  }

  private WizardStepGroup getWizardStepGroup() {
    IWizardStep wizardStep = getWidget().getStep();
    return wizardStep instanceof WizardStepGroup ?
            (WizardStepGroup) wizardStep :
            null;
  }

  /**
   * This is overridden here to avoid rendering menu links that are children of the menu link widget
   * if the widget is collapsed
   */
  @Override
  public List<HtmlPart> renderChildren() {
    // A collapsed group returns no parts at all, so its nested step links are never rendered
    // rather than rendered hidden.
    if(getWidget().isCollapsed()) {
      return Collections.EMPTY_LIST;
    } else {
      return super.renderChildren();
    }
  }

    /**
     * True only for the first visible sequential step, and only when the link is not nested or its
     * parent link's step is independent. For example, the first visible step under a normal group
     * link gives false, while the same step under an independent group gives true.
     */
    private boolean isFirstSequentialStep() {
    //The menu link is the first sequential step if it is the first visible sequential step and is not nested under a non-independent step
    if(getWidget().isFirstVisibleSequentialStep()) {
      PCFElement parent = getWidget().getParent();
      if(parent instanceof WizardMenuLinkWidget) {
        return ((WizardMenuLinkWidget)parent).getStep().isIndependent();
      } else {
        return true;
      }
    } else {
      return false;
    }
    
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

    IWizardStep wizardStep = getWidget().getStep();
    // Each class is added only when its condition holds, so a step can carry several of these
    // classes at once.
    cssBuilder.addConditionalClass(wizardStep.isVisited(), "gw-visited");
    cssBuilder.addConditionalClass(isFirstSequentialStep(), "gw-first-step");
    cssBuilder.addConditionalClass(isFinalSequentialStep(), "gw-final-step");
    cssBuilder.addConditionalClass(isIndependentStep(), "gw-independent-step");
  }

  @Override
  protected boolean shouldStartExpanded() {
    // A group starts expanded exactly when it is not collapsed; other links keep the parent
    // renderer's choice.
    if(_isWizardStepGroup) {
      // If we are on this step or any of its descendant steps
      // we must expand it for the user
      return !getWidget().isCollapsed();
    } else {
      return super.shouldStartExpanded();
    }
  }

  @Override
  protected boolean shouldHideExpander() {
    return getWidget().isCollapsed();
  }

  @Override
  protected boolean shouldDisableExpander() {
    // The expander is disabled whenever this link or any descendant leads to the current location.
    return getWidget().leadsToCurrentLocationOrAnyDescendentDoes();
  }

  @Override
  protected boolean hasGraphics() {
    return true;
  }

  @Override
  public Optional<NestedTemplate> getIconHtml(IWidgetWithIcon<?> widget) {
    // The cast assumes every widget passed here is a WizardMenuLinkWidget; any other widget throws
    // ClassCastException.
    WizardMenuLinkWidget<?> menuLinkWidget = (WizardMenuLinkWidget<?>) widget;
    IWizardStep stepWidget = menuLinkWidget.getStep();
    // When the step itself carries an icon, its type, colour, icon string and alt text replace the
    // link widget's own icon.
    if (stepWidget instanceof IWidgetWithIcon<?>) {
      IWidgetWithIcon<?> iconWidget = (IWidgetWithIcon<?>) stepWidget;
      return getIconHtml(iconWidget.getIconType(), iconWidget.getIconColor(), iconWidget.getIconStr(), iconWidget.getIconAltText(), null, null, false);
    } else {
      return super.getIconHtml(widget);
    }
  }

  @Override
  protected String getAriaCurrentString() {
    // The value given for the ARIA current-state attribute, marking the current step of a process.
    return "step";
  }
}
