/*
 * Renders a screen as a wrapper around its children. When the screen has a current location, a
 * "ScreenLocationName" part carrying the URL-encoded destination hash and the location name is
 * placed before all other children. Outside a workspace, the title bar and title-placed toolbar
 * are left out, because the center panel's top section renders those same widgets. The element
 * gets the edit cycle id, then either the value ids of enclosing iterated wizard steps or a
 * no-track flag, a dashboard class when applicable, and a default ARIA region role.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class ScreenWidgetRenderer<T extends ScreenWidget> extends WrapperOnlyWidgetRenderer<T> implements TemplateRendererMixin, IStyleTagRenderer {
  /**
   * Built once in the constructor; null when the widget has no current location, in which case
   * renderChildren adds nothing for it.
   */
  private final HtmlPart _locationName;

  public ScreenWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    final Location currentLocation = getWidget().getCurrentLocation();
    if (currentLocation != null) {
      // Example: a render id "S1" gives the div id "S1_LocationName".
      final String locationDivId = getRenderId() + "_LocationName";
      HtmlTemplate.Model model = getTemplateModel("ScreenLocationName");
      model.put("id", locationDivId);
      model.put("destHash", RenderUtil.urlEncodeUTF8(PLDependencies.getWebController().getSession().getDestinationHash()));
      model.put("locationName", currentLocation.getLocationName());
      _locationName = HtmlPart.createFromTemplateModel(locationDivId, model);
    } else {
      _locationName = null;
    }
  }

  @Override
  public String getContentStylingTag() {
    return "ScreenWidget";
  }


  @Override
  public List<HtmlPart> renderChildren() {
    final ImmutableList.Builder<HtmlPart> childListBuilder = ImmutableList.builder();
    if( _locationName != null ) {
      // The location-name part is added first, so it precedes every child rendered by the
      // superclass.
      childListBuilder.add( _locationName );
    }

    //put other children after
    childListBuilder.addAll( super.renderChildren() );

    return childListBuilder.build();
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    if (getWidget().shouldRenderOwnTitleAndToolbar()) {
      return w -> true;
    } else {
      // Each child is compared by identity against the title bar and the title-placed toolbar, and
      // either match is skipped.
      return w -> !(isSameWidget(w, getWidget().getTitleBar()) || isSameWidget(w, getWidget().getToolbarIfAllowedInTitle()));
    }
  }

  private boolean isSameWidget(Widget wA, Optional<? extends Widget> optionalWB) {
    // Uses reference equality, and an empty Optional never matches.
    return optionalWB.map(wb -> wA == wb).orElse(false);
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    Location location = getWidget().getLocation();
    attrBuilder.addAttribute("data-gw-edit-id", location.getEditCycleId());

    // List the step value ids of all enclosing iterated wizard steps, outermost first
    if (location.getLocationConfig().highlightChangedValues()) {
      WizardStep iteratedWizardStep = findEnclosingIteratedWizardStep(getWidget());
      if (iteratedWizardStep != null) {
        StringBuilder valueIds = new StringBuilder();
        while (iteratedWizardStep != null) {
          if (valueIds.length() > 0) valueIds.insert(0, ",");
          valueIds.insert(0, iteratedWizardStep.getStepValueId());
          iteratedWizardStep = findEnclosingIteratedWizardStep(iteratedWizardStep);
        }
        attrBuilder.addAttribute("data-gw-entry-value-ids", valueIds.toString());
      }
    } else {
      // When changed values are not highlighted, only the no-track flag is added and no step ids
      // are listed.
      attrBuilder.addFlagAttribute("data-gw-no-track", true);
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(getWidget().isDashboardContainer(), "gw-DashboardScreen");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo(){
    return optionalAriaInfoForRole(AriaRole.region);
  }

  private WizardStep findEnclosingIteratedWizardStep(Widget<?> widget) {
    // The walk stops at the first Location ancestor, so steps outside this location are ignored.
    // Steps whose iterated value is null are passed over.
    for (PCFElement<?> p = widget.getParent(); p != null && !(p instanceof Location); p = p.getParent()) {
      if (p instanceof WizardStep && ((WizardStep) p).getIteratedValue() != null) {
        return (WizardStep) p;
      }
    }
    return null;
  }
}
