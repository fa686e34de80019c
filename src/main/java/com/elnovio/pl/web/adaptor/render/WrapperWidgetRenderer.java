package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Abstract base class for widget renderers which have a wrapper element surrounding their HTML content.
 *
 * @param <T> The type of widget
 */
public abstract class WrapperWidgetRenderer<T extends Widget<?>> extends WidgetRendererBase<T>
  implements TemplateRendererMixin {

  /**
   * Only these three alignments have a class; any other value maps to null, so no horizontal
   * alignment class is produced.
   */
  private static final Map<WidgetAlignment, String> ALIGN_CLASSES_BY_ALIGNMENT = ImmutableMap.of(
          WidgetAlignment.CENTER, "gw-align-h--center",
          WidgetAlignment.RIGHT, "gw-align-h--right",
          WidgetAlignment.LEFT, "gw-align-h--left");

  private static final Map<WidgetVerticalAlignment, String> VERTICAL_ALIGN_CLASSES_BY_ALIGNMENT = ImmutableMap.of(
          WidgetVerticalAlignment.TOP, "gw-align-v--top",
          WidgetVerticalAlignment.MIDDLE, "gw-align-v--middle",
          WidgetVerticalAlignment.BOTTOM, "gw-align-v--bottom");

  /**
   * Shared default returned by getWrapperTemplateName(); the same template also serves as the
   * placeholder template unless a subclass overrides either method.
   */
  protected static final Optional<String> DIV_WRAPPER_TEMPLATE_NAME = Optional.of("wrapper/WrapperDiv");

  /**
   * Constructor for {@link WrapperWidgetRenderer}.
   *
   * @param context The render context.
   * @param widget The widget to render.
   */
  public WrapperWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /**
   * Returns the template name to use for the placeholder element, or an empty {@link Optional}, if none should be
   * used. By default, this method returns the same as {@link #getWrapperTemplateName()}; thus, the template should
   * have an option to render a wrapper or placeholder. Override, if that is not the case.
   *
   * @return The template name
   *
   * @see #getWrapperTemplateName()
   * @see #render()
   */
  protected Optional<String> getPlaceholderTemplateName() {
    return getWrapperTemplateName();
  }

  /**
   * Builds the CSS classes of the placeholder element to use.
   *
   * @return The CSS classes for the placeholder element.
   */
  protected CssClassBuilder getPlaceholderClasses() {
    final CssClassBuilder classes = new CssClassBuilder();
    classes.addClass(getWidgetTypeCssClass());
    classes.addClass("gw-placeholder");
    return classes;
  }

  /**
   * Only renders wrapper HTML code, if there is some meaningful HTML content. {@inheritDoc}
   */
  @Override
  public HtmlPart render() {
    // A widget without visible content still produces its placeholder element, never its wrapper
    // or content.
    if (!hasVisibleContent()) {
      return renderInvisible();
    }

    // The wrapped HTML and its children are rendered before deciding on the wrapper, because both
    // paths below need them.
    final HtmlTemplate.Result wrappedHtml = renderWrappedHtml();
    List<HtmlPart> wrappedChildren = renderChildren();
    final Optional<String> wrapperTemplateName = getWrapperTemplateName();
    // With no wrapper, the content itself becomes the part; it carries the render ID unless
    // unwrappedContentHasId() returns false, in which case the part has no ID.
    if (!wrapperTemplateName.isPresent()) {
      String renderId = unwrappedContentHasId() ? getRenderId() : null;
      return HtmlPart.createFromTemplateResult(renderId, wrappedHtml, wrappedChildren);
    }

    // When renderWrappedHtml() returns null, the children are placed directly inside the wrapper
    // instead.
    if (wrappedHtml != null) {
      // Nest the wrapped content, with its children, as the single child of the wrapper
      wrappedChildren = ImmutableList.of(HtmlPart.createFromTemplateResult(null, wrappedHtml, wrappedChildren));
    }

    final HtmlTemplate.Model model = getTemplateModel(wrapperTemplateName.get());
    // The same value is both the element's id attribute and the part's ID, so a null here leaves
    // both unset.
    String renderId = shouldWrapperHaveId() ? getRenderId() : null;
    model.put("id", renderId);
    model.put("classes", buildOuterElementCssClasses());
    model.put("styles", buildOuterElementStyles());
    model.put("attributes", buildOuterElementAttributes());
    // The flag tells a template shared with the placeholder to render the wrapper form.
    model.put("placeholder", false);
    return HtmlPart.createFromTemplateModel(renderId, model, wrappedChildren);
  }

  /**
   * Returns whether the wrapper element should also have the render ID of the widget, or not. By default, this method
   * returns <code>true</code>. Override to change this behavior.
   *
   * @return <code>true</code> if the render ID should be assign to the wrapper element, <code>false</code> otherwise.
   */
  protected boolean shouldWrapperHaveId() {
    return true;
  }

  /**
   * Renders the HTML for the widget itself (that is, without any wrapper).
   *
   * @return The rendered template result, or <code>null</code> if there is none.
   */
  protected abstract HtmlTemplate.Result renderWrappedHtml();

  /**
   * Returns the CSS class name, such as <code>gw-align-h--left</code>, for the given {@link WidgetAlignment}.
   *
   * @param alignment The alignment.
   *
   * @return The CSS class name.
   */
  protected String getAlignmentCssClass(final WidgetAlignment alignment) {
    // Returns null for an alignment with no mapped class.
    return ALIGN_CLASSES_BY_ALIGNMENT.get(alignment);
  }

  /**
   * Returns the CSS class name, such as <code>gw-align-v--top</code>, for the given {@link WidgetVerticalAlignment}.
   *
   * @param alignment The vertical alignment.
   *
   * @return The CSS class name.
   */
  protected String getVerticalAlignmentCssClass(WidgetVerticalAlignment alignment) {
    if (alignment == null) {
      return null;
    }

    return VERTICAL_ALIGN_CLASSES_BY_ALIGNMENT.get(alignment);
  }

  /**
   * Returns the name of the template which is used to render the wrapper element. By default this is a
   * <code>&lt;div&gt;</code> wrapper. If empty, no wrapper element is rendered.
   *
   * @return The template name.
   */
  protected Optional<String> getWrapperTemplateName() {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  /**
   * Returns whether the element rendered by {@link #renderWrappedHtml()} should have the {@link #getRenderId() render
   * ID} assigned when no wrapper element is rendered.
   *
   * @return <code>true</code> if the unwrapped content has an ID.
   */
  protected boolean unwrappedContentHasId() {
    return true;
  }

  /**
   * Renders the placeholder for an invisible widget, or nothing if there is no placeholder template.
   *
   * @return The HTML part.
   */
  private HtmlPart renderInvisible() {
    // With no placeholder template, an invisible widget renders nothing at all.
    if (!getPlaceholderTemplateName().isPresent()) {
      return HtmlPart.EMPTY;
    }

    final HtmlTemplate.Model model = getTemplate(getPlaceholderTemplateName().get()).createModel();
    // The placeholder always carries the render ID, even where shouldWrapperHaveId() returns
    // false.
    model.put("id", getRenderId());
    model.put("classes", getPlaceholderClasses());
    model.put("placeholder", true);
    return HtmlPart.createFromTemplateModel(getRenderId(), model);
  }
}
