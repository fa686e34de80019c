/*
 * Renders the uploader widget through its own template without rendering child widgets. The model
 * is filled with the title, localized labels for the upload interface, the information-input flag
 * and the render id of the wrapped value widget. The root element gets drag-over and drop handler
 * names, plus a has-input marker when information input is enabled. Its default ARIA role is
 * group.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class MediaUploaderWidgetRenderer<T extends MediaUploaderWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public MediaUploaderWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "MediaUploaderWidgetTemplate";
  }

  @Override
  protected boolean shouldRenderChildren() {
    // Returning false stops the base renderer from emitting child widgets. The value widget
    // reaches the template only as the id passed in the model.
    return false;
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // Each put returns the model, so the calls chain, and every label is looked up through
    // DisplayKey while the model is built.
    model.put("title", getWidget().getTitle())
      .put("noFilesSelected", DisplayKey.get("Java.Web.MediaGallery.NoFilesSelected"))
      .put("uploadFiles", DisplayKey.get("Java.Web.MediaGallery.UploadFiles"))
      .put("clearFiles", DisplayKey.get("Java.Web.MediaGallery.ClearFiles"))
      .put("pasteFiles", DisplayKey.get("Java.Web.MediaGallery.PasteFiles"))
      .put("importFiles", DisplayKey.get("Java.Web.MediaGallery.ImportFiles"))
      .put("localizedFilename", DisplayKey.get("Java.Web.MediaGallery.Filename"))
      .put("localizedPreview", DisplayKey.get("Java.Web.MediaGallery.Preview"))
      .put("localizedFileSize", DisplayKey.get("Java.Web.MediaGallery.FileSize"))
      .put("localizedLastModified", DisplayKey.get("Java.Web.MediaGallery.LastModified"))
      .put("localizedExifData", DisplayKey.get("Java.Web.MediaGallery.ExifData"))
      .put("localizedInformation", DisplayKey.get("Java.Web.MediaGallery.Information"))
      .put("confirmClearFiles", DisplayKey.get("Java.Web.MediaGallery.ConfirmClearFiles"))
      .put("hasInformationInput", getWidget().hasInformationInput())
      .put("valueWidgetId", getWidget().getValueWidget().getRenderId());
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // The two event attributes name client-side handlers as plain strings. data-gw-has-input is
    // added, with the value "true", only when information input is enabled.
    attrBuilder.addAttribute("data-gw-dragover", "gwMediaUploader.dragover")
      .addAttribute("data-gw-drop", "gwMediaUploader.drop")
      .addConditionalAttribute(getWidget().hasInformationInput(), "data-gw-has-input", "true");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }
}
