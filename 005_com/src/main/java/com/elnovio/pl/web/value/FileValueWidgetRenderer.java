/*
 * Renders the file upload widget. Before normal rendering it sends a client command registering
 * its dropzones, and it adds the upload limits as a JSON data attribute. It also puts multiple,
 * valueDisplayed, renderId and buttonText into the editable template. The static
 * registerDeferredDownloads matches pending client-initiated download requests to widgets on the
 * top location's screen and sends one deferred-download command per match, reporting problems as
 * request-scope messages.
 */
package com.elnovio.pl.web.value;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;

public class FileValueWidgetRenderer<T extends FileValueWidget<?>> extends ValueWidgetRenderer<T> {

  private static final String PROP_FILE_INPUT_ElEMENT_ID = "fileInputElementId";
  private static final String PROP_DROPZONE_ELEMENT_IDS = "dropzoneElementIds";
  private static final String PROP_CONTENT_DISPOSITION = "contentDisposition";

  public FileValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public HtmlPart render() {
    // Dropzone registration is queued on the render context before the widget's own markup is
    // produced.
    registerDropzones();
    return super.render();
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    attrBuilder.addAttribute("data-gw-file-info", getUploadFileInfo());
  }

  private void registerDropzones() {
    List<String> dropzonWidgetIds = getWidget().getDropzoneTargetsRenderIds();
    // No command is sent when no dropzones are configured.
    if (!dropzonWidgetIds.isEmpty()) {
      final Map<String, Object> dz = ImmutableMap.of(
          PROP_FILE_INPUT_ElEMENT_ID, getWidget().getRenderId(),
          PROP_DROPZONE_ELEMENT_IDS, dropzonWidgetIds);
      getContext().addClientCommand(Command.REGISTER_DROPZONES.build(dz));
    }
  }

  /**
   * Registers client commands for the widgets for which a client initiated download was requested.
   */
  public static void registerDeferredDownloads(final RenderContext context) {
    // A null list means no widget was marked for client-initiated download, so nothing is sent.
    List<RequestAttributeUtil.WidgetDownloadSpec> downloadSpecs = RequestAttributeUtil.getMarkedFileInputsForClientInitiatedDownload();

    // if no download requests, then nothing to do here
    if (downloadSpecs == null) {
      return;
    }

    // check if we were processing a download request on the server
    if (RequestAttributeUtil.isDownload()) {
      // When the current request is itself a server download, no deferred download is issued and
      // an error message is shown instead.
      getTopLocation().getWebMessageContext().addRequestScopeMessage(
          new WebMessage(
              null,
              new UserDisplayableException(
                  new DisplayKey(
                      "Java.Document.Download.Error.ServerDownload"))));// NON-NLS
      return;
    }
    // Duplicate widget ids among the specs make Collectors.toMap throw IllegalStateException. The
    // key function below removes each matched spec from this map, so afterwards it holds only
    // specs whose widget was not found. Because the filter runs per element before that removal,
    // only the first widget found with a given id is matched.
    Map<String, RequestAttributeUtil.WidgetDownloadSpec> specsByWidgetId = wrapSpecsInMap(downloadSpecs);

    //locate all widget instances
    final Map<RequestAttributeUtil.WidgetDownloadSpec, Widget> widgetsBySpec = getTopLocation()
        .getScreen()
        .descendantsOfType(Widget.class)
        .filter(widget -> widget.getId() != null)
        .filter(widget -> specsByWidgetId.containsKey(widget.getId()))
        .filter(Widget::allowsRenderId)
        .collect(Collectors.toMap(w -> specsByWidgetId.remove(w.getId()), Function.identity()));

    // Unmatched ids are reported together in one message, while the matched widgets still get
    // their download commands.
    if (!specsByWidgetId.isEmpty()) {
      getTopLocation().getWebMessageContext().addRequestScopeMessage(
          new WebMessage(
              null,
              new UserDisplayableException(
                  new DisplayKey(
                      "Java.Document.Download.Error.WidgetsNotFoundForClientDownload"),// NON-NLS
                  specsByWidgetId.keySet().toString())));
    }

    // submitting command for deferred download
    widgetsBySpec.forEach((spec, widget) ->
        context.addClientCommand(
            Command.DEFERRED_DOWNLOAD.build(
                ImmutableMap.of(
                    PROP_FILE_INPUT_ElEMENT_ID, widget.getRenderId(),
                    PROP_CONTENT_DISPOSITION, String.valueOf(spec.getContentDisposition())
                )))
    );
  }

  private static Map<String, RequestAttributeUtil.WidgetDownloadSpec> wrapSpecsInMap(
      List<RequestAttributeUtil.WidgetDownloadSpec> specs) {
    return specs.stream().collect(
        Collectors.toMap(RequestAttributeUtil.WidgetDownloadSpec::getFileInputWidgetId, Function.identity()));
  }

  /**
   * Prefers the active worksheet and falls back to the main frame's top location when no worksheet
   * is visible.
   */
  private static Location getTopLocation() {
    final Navigator navigator = PLDependencies.getNavigator();
    Location location = navigator.getWorkspace().getActiveWorksheet();
    if (null == location) {
      // no worksheet visible, will use the frame's top location then
      location = navigator.getFrame(FrameId.MAIN).getTopLocation();
    }
    return location;
  }

  /**
   * The remaining values subtract the session's usage from the limits. A total limit of 100 MB
   * with 30 MB already uploaded gives availableSpace 70 MB, and a count limit of 10 with 3 uploads
   * gives availableFileUploadCount 7.
   */
  private static String getUploadFileInfo() {
    JSONObject uploadInfo = new JSONObject();
    uploadInfo.put("maxFileSize", DocumentUploadWebFile.getMaximumFileUploadSizeLimit());
    uploadInfo.put("maxTotalSize", DocumentUploadWebFile.getMaximumFileUploadTotalSizeLimit());
    uploadInfo.put("availableSpace",
        DocumentUploadWebFile.getMaximumFileUploadTotalSizeLimit() - PLDependencies.getWebController().getSession().getDocumentUploadUsedSizeBytes());
    uploadInfo.put("maxFileUploadCount", DocumentUploadWebFile.getMaximumFileUploadCountLimit());
    uploadInfo.put("availableFileUploadCount", DocumentUploadWebFile.getMaximumFileUploadCountLimit() -
        PLDependencies.getWebController().getSession().getDocumentUploadCount());
    return uploadInfo.toJSONString();
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableFileValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    model.put("multiple", getWidget().isMultiple());
    model.put("valueDisplayed", getWidget().isValueDisplayed());
    model.put("renderId", getRenderId());
    model.put("buttonText", getWidget().getButtonText());
  }
}
