package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Renders {@link ScreenWidget}.
 */
public class ScreenWidgetRenderer<T extends ScreenWidget> extends WrapperOnlyWidgetRenderer<T> implements TemplateRendererMixin, IStyleContainerRenderer {
  /**
   * The HTML part containing the location name of this screen.
   */
  private final HtmlPart _locationName;

  /**
   * Constructor.
   *
   * @param context
   *    the current render context
   * @param widget
   *    the widget to render
   */
  public ScreenWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // A screen with no current location gets no location-name part, and `renderChildren` then adds
    // nothing for it.
    Location currentLocation = getWidget().getCurrentLocation();
    if (currentLocation != null) {
      // The suffix keeps the location-name div id apart from the screen's own render id, e.g.
      // "Screen1" gives "Screen1_LocationName".
      String locationDivId = getRenderId() + "_LocationName";

      HtmlTemplate.Model model = getTemplateModel("ScreenLocationName");
      model.put("id", locationDivId);
      // The destination hash is URL-encoded as UTF-8 before it goes into the template model.
      model.put("destHash", RenderUtil.urlEncodeUTF8(PLDependencies.getWebController().getSession().getDestinationHash()));
      model.put("locationName", currentLocation.getSmokeTestStepId());
      _locationName = HtmlPart.createFromTemplateModel(locationDivId, model);
    } else {
      _locationName = null;
    }
  }

  /**
   * @see IStyleContainerRenderer#getContentStylingTag
   */
  @Override
  public String getContentStylingTag() {
    return "ScreenWidget";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<HtmlPart> renderChildren() {
    ImmutableList.Builder<HtmlPart> childListBuilder = ImmutableList.builder();

    // When present, the location-name part always comes first, ahead of the inherited children.
    if (_locationName != null) {
      childListBuilder.add(_locationName);
    }

    childListBuilder.addAll(super.renderChildren());

    return childListBuilder.build();
  }

  /**
   * Renders all children when the screen renders its own title and toolbar; otherwise skips the title bar and the
   * toolbar allowed in the title.
   */
  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    if (getWidget().shouldRenderOwnTitleAndToolbar()) {
      return w -> true;
    }
    // Matching is by identity (==), not equals. An empty Optional matches nothing, so a missing
    // title bar or toolbar filters out no child.
    return w -> (!isSameWidget(w, getWidget().getTitleBar())
        && !isSameWidget(w, getWidget().getToolbarIfAllowedInTitle()));
  }

  /**
   * Does the given Widget match the particular optional Widget.
   */
  private boolean isSameWidget(Widget widget, Optional<? extends Widget> optionalWidget) {
    return optionalWidget.map(candidate -> widget == candidate).orElse(false);
  }

  /**
   * Adds the
   * {@code data-gw-edit-id="editcontroller_uniqueid"}
   * attribute to identify which editcontroller the ScreenWidget is a part of in the template.
   */
  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // The empty-string concatenation turns the edit controller hash into a string, whatever its
    // type.
    attrBuilder.addAttribute("data-gw-edit-id", "" + getWidget().getLocation().getEditController().getEditControllerHash());
  }


  /** Add the {@code gw-DashboardScreen} class when the screen is a dashboard container. */
  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(getWidget().isDashboardContainer(), "gw-DashboardScreen");
  }

}
