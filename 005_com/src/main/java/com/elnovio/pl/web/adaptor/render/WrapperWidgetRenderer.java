package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Base class for a widget renderer that wraps its result in a wrapper template (a div by default). This renderer handles the case
 * where the widget is not visible by rendering an invisible placeholder.
 *
 * Subclasses just need to implement {@link WrapperWidgetRenderer#renderWrappedHtml()} to render the widget. The
 * content returned by those will be placed inside the wrapper.
 */
public abstract class WrapperWidgetRenderer<T extends Widget<?>> extends WidgetRendererBase<T> implements TemplateRendererMixin {

  /**
   * Alignments missing from this map make getAlignmentCssClass return null.
   */
  private final static Map<WidgetAlignment, String> ALIGN_CLASSES_BY_ALIGNMENT = ImmutableMap.of(
    WidgetAlignment.CENTER, "gw-align-h--center",
    WidgetAlignment.RIGHT, "gw-align-h--right",
    WidgetAlignment.LEFT, "gw-align-h--left"
  );

  protected final static Optional<String> DIV_WRAPPER_TEMPLATE_NAME = Optional.of("wrapper/WrapperDiv");

  /**
   * Construct a renderer for the specified widget in the specified context.
   *
   * @param context The current rendering context.
   * @param widget  The widget that should be rendered.
   */
  public WrapperWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  protected Optional<String> getWrapperTemplateName() {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  /**
   * Defaults to the wrapper template, so an empty wrapper name also means invisible widgets render
   * nothing.
   */
  protected Optional<String> getPlaceholderTemplateName() {
    return getWrapperTemplateName();
  }

  /**
   * @return The CSS classes for the placeholder that holds the space for the widget when it is not visible. By default, this is the
   * widget type class plus {@code gw-placeholder}.
   */
  protected CssClassBuilder getPlaceholderClasses() {
    CssClassBuilder classes = new CssClassBuilder();
    classes.addClass(getWidgetTypeCssClass());
    classes.addClass("gw-placeholder");
    return classes;
  }

  @Override
  public HtmlPart render() {
    // Checked first, so invisible widgets never render their own HTML or their children.
    if (!hasVisibleContent()) {
      return renderInvisible();
    }

    // Widget HTML is rendered before the children.
    HtmlTemplate.Result wrappedHtml = renderWrappedHtml();
    List<HtmlPart> wrappedChildren = renderChildren();

    Optional<String> wrapperTemplateName = getWrapperTemplateName();
    if (!wrapperTemplateName.isPresent()) {
      //no wrapper; return the content directly
      String renderId = unwrappedContentHasId() ? getRenderId(): null;
      return HtmlPart.createFromTemplateResult(renderId, wrappedHtml, wrappedChildren);
    }

    // Own HTML and children are merged into one id-less part inside the wrapper. Without own HTML,
    // the children sit directly in the wrapper.
    if (wrappedHtml != null) {
      wrappedChildren = ImmutableList.of(HtmlPart.createFromTemplateResult(null, wrappedHtml, wrappedChildren));
    }

    HtmlTemplate.Model model = getTemplateModel(wrapperTemplateName.get());
    model.put("id", getRenderId());
    model.put("classes", buildOuterElementCssClasses());
    model.put("styles", buildOuterElementStyles());
    model.put("attributes", buildOuterElementAttributes());
    // False here, true in renderInvisible; the same template can serve both.
    model.put("placeholder", false);

    return HtmlPart.createFromTemplateModel(getRenderId(), model, wrappedChildren);
  }

  /**
   * Render the HTML that should be used under the content wrapper of this widget. If there is no such HTML (because the render only uses
   * the children), then this method will return {@code null}.
   *
   * @return The HTML for this widget, which will be placed under the common wrapper, or {@code null} if there is no additional
   * content to render.
   */
  abstract protected HtmlTemplate.Result renderWrappedHtml();

  /**
   * @return The CSS class that is associated with the given alignment.
   */
  protected String getAlignmentCssClass(WidgetAlignment alignment) {
    return ALIGN_CLASSES_BY_ALIGNMENT.get(alignment);
  }

  /**
   * @return Whether or not the unwrapped content of this renderer will have its id on the unwrapped content directly. Override this to
   * return {@code false} for the scenario where the unwrapped content does not have its id.
   */
  protected boolean unwrappedContentHasId() {
    return true;
  }

  private HtmlPart renderInvisible() {
    //if this thing is invisible, render a placeholder, but only if there is a placeholder template
    if (!getPlaceholderTemplateName().isPresent()) {
      return HtmlPart.EMPTY;
    }

    // The placeholder gets only the id, the placeholder classes and the flag: no styles,
    // attributes or children.
    HtmlTemplate.Model model = getTemplate(getPlaceholderTemplateName().get()).createModel();
    model.put("id", getRenderId());
    model.put("classes", getPlaceholderClasses());
    model.put("placeholder", true);

    return HtmlPart.createFromTemplateModel(getRenderId(), model);
  }

}
