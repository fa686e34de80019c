/*
 * Renders an image widget through ImageWidgetTemplate, filling the template model from the
 * widget's IImageWidget values and sizing. The constructor caches the thumb and full URLs, and
 * usesThumb drives the rest from them. With a thumb, the thumb becomes primaryUrl and the element
 * gets a thumb click handler that carries the full URL. Without one, the full URL is primaryUrl.
 * Subclasses change the click behaviour by overriding usesThumb and populateActionAttributes.
 */
package com.elnovio.pl.web.media;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.BadgeStylesEnum;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;
import gw.api.web.media.ImageStyle;
import gw.api.web.media.ObjectFit;

import java.util.Optional;

@SuppressWarnings("unchecked")
public class ImageWidgetRenderer<T extends Widget<?> & IImageWidget> extends TemplateBasedWidgetRenderer<T> {
  private Optional<String> _thumbUrl;
  private Optional<String> _url;

  public ImageWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // Both URLs are read once here, so the widget must already hold its final URLs when the
    // renderer is built; later changes are not seen.
    _thumbUrl = ((IImageWidget) widget).getThumbURL();
    _url = ((IImageWidget) widget).getImageURL();
  }

  @Override
  protected String getTemplatePath() {
    return "ImageWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);

    if (usesThumb()) {
      model.putOptional("primaryUrl", _thumbUrl);
    } else {
      model.putOptional("primaryUrl", _url);
    }

    var imageWidget = (IImageWidget<?>) getWidget();

    // orElse runs getDefaultAltText even when alt text exists. A missing badge style or image
    // style puts null in the model, and a missing fit becomes Contain.
    model.put("altText", imageWidget.getAltText().orElse(getDefaultAltText()))
        .put(  "badgeStyleCss", imageWidget.getBadgeStyle()
            .map(BadgeStylesEnum::cssClass)
            .orElse(null))
        .put("objectFit", imageWidget.getObjectFit().orElse(ObjectFit.Contain).cssClass())
        .putOptional("badgeText", ((IImageWidget) getWidget()).getBadgeText())
        .put("imageHeightAndWidth", buildHeightAndWidthForImage(new HtmlStyleBuilder()))
        .put( "imageStyleCss", imageWidget.getImageStyle()
            .map(ImageStyle::cssClass)
            .orElse(null));
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-ImageWidget");
  }

  /*
   * This area is used for action based on the widget.
   */
  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    populateActionAttributes(attrBuilder);
  }

  protected void populateActionAttributes(HtmlAttributeBuilder attrBuilder) {
    if (usesThumb()) {
      attrBuilder.addAttribute("data-gw-click", "gwImageWidget.clickThumb")
        .addOptionalAttribute("data-gw-modal-url", _url);
    }
  }

  /**
   * Uses the last path segment of the full URL, so images/cat.png gives cat.png. With no URL or an
   * empty one, it returns the NoFileSpecified display key text.
   */
  protected String getDefaultAltText() {
    if (_url.isPresent() && !Strings.isNullOrEmpty(_url.get())) {
      String[] arr = _url.get().split("/");
      return arr[arr.length - 1];
    }

    return DisplayKey.get("Java.Web.Media.NoFileSpecified");
  }

  /**
   * Returning false keeps the base renderer from applying the configured sizes to the outer
   * element; they reach the image through imageHeightAndWidth instead.
   */
  @Override
  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  @Override
  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.img);
  }

  /**
   * Adds each size the widget reports as an inline style, skipping the absent ones.
   */
  protected HtmlStyleBuilder buildHeightAndWidthForImage(HtmlStyleBuilder styleBuilder) {
    var widget = getWidget();

    styleBuilder
      .addOptionalStyle("height", widget.getHeight())
      .addOptionalStyle("min-width", widget.getMinWidth())
      .addOptionalStyle("max-width", widget.getMaxWidth());

    styleBuilder
        .addOptionalStyle("width", widget.getWidth())
        .addOptionalStyle("min-height", widget.getMinHeight())
        .addOptionalStyle("max-height", widget.getMaxHeight());

    return styleBuilder;
  }

  protected boolean usesThumb() { return _thumbUrl.isPresent(); }
}
