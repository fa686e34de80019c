/*
 * Renders a media gallery widget through a named HTML template. Each media object from the widget
 * becomes a JSON string, and those strings go into the template model with the title, localized
 * paging labels and the render id. The root element gets a gallery build flag and the page size as
 * data attributes. It is also announced as an ARIA region labelled by an element whose id is the
 * render id plus "-label".
 */
package com.elnovio.pl.web.media;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.json.JsonObject;
import gw.api.locale.DisplayKey;
import gw.api.web.BadgeStylesEnum;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;
import gw.api.web.media.MediaImageExifObject;
import gw.api.web.media.ObjectFit;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MediaGalleryWidgetRenderer<T extends MediaGalleryWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public MediaGalleryWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "MediaGalleryWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // Objects are serialized one by one in list order, so the template receives the strings in the
    // same order that getMediaObjects returns them.
    List<String> mediaObjects = getWidget().getMediaObjects()
        .stream()
        .map(this::serializeMediaObject)
        .collect(Collectors.toList());

    model.put("mediaObjects", mediaObjects);
    model.put("title", getWidget().getTitle());

    // Both entries are put in the model only when their condition holds, so otherwise the template
    // sees them as absent. A page size of zero or below leaves hasPaging unset.
    model.putConditional(getWidget().isHideData(),"hideDataClass", "gw-hide-data");
    model.putConditional(getWidget().getPageSize() > 0,"hasPaging", true);

    model.put("first", DisplayKey.get("Java.ListView.PageFirst"));
    model.put("prev", DisplayKey.get("Java.ListView.PagePrev"));
    model.put("next", DisplayKey.get("Java.ListView.PageNext"));
    model.put("last", DisplayKey.get("Java.ListView.PageLast"));
    model.put("renderId", getWidget().getRenderId());
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    attrBuilder.addFlagAttribute("data-gw-media-gallery-build",true);
    // The page size is written even when paging is off, for example "0" for a size of zero, so
    // client code always finds the attribute.
    attrBuilder.addAttribute("data-gw-page-size", "" + getWidget().getPageSize());
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // For render id "g1" the labelled-by reference is "g1-label".
    return Optional.of(AriaInfo.create()
        .with(AriaInfoKey.ROLE, AriaRole.region)
        .with(AriaInfoKey.LABELLED_BY, ImmutableList.of(getWidget().getRenderId() + "-label")));
  }

  /**
   * Builds one flat JSON object per media item. Badge style and object fit are turned into CSS
   * class names here. EXIF data is passed on as the string the object already holds, without
   * parsing.
   */
  private String serializeMediaObject(MediaImageExifObject object) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.put("url", object.getUrl());
    jsonObject.put("thumbUrl", object.getThumbUrl());
    jsonObject.put("badgeLabel", object.getBadgeLabel());
    jsonObject.put("badgeStyleCss", BadgeStylesEnum.cssClassOf(object.getBadgeStyle()));
    jsonObject.put("objectFitCss", ObjectFit.cssClassOf(object.getObjectFit()));
    jsonObject.put("altText", object.getAltText());
    jsonObject.put("listInfoTitle", object.getListedInfoTitle());
    jsonObject.put("listedInfo", object.getListedInfo());
    jsonObject.put("fileName", object.getFileName());
    jsonObject.put("exifJSONString", object.getExifJsonString());
    jsonObject.put("paragraphInfo", object.getParagraphInfo());

    return jsonObject.toJsonString();
  }
}
