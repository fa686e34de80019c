/*
 * Renders the file input and queues client commands for its dropzones and for client-initiated
 * downloads. render registers dropzones before the HTML is produced, and the element carries
 * upload limits as JSON computed from the session's current usage. The static
 * registerDeferredDownloads matches download specs saved on the request to widgets on the top
 * screen by id. It then emits one deferred-download command per matched widget and posts a
 * user-visible message for any request it cannot serve.
 */
package com.elnovio.pl.web.value;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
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

/**
 * Renders a file input
 */
public class FileValueWidgetRenderer<T extends FileValueWidget<?>> extends ValueWidgetRenderer<T> {
  private static final String PROP_FILE_INPUT_ElEMENT_ID = "fileInputElementId";
  private static final String PROP_DROPZONE_ELEMENT_IDS = "dropzoneElementIds";
  private static final String PROP_CONTENT_DISPOSITION = "contentDisposition";

  public FileValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.FILE;
  }

  @Override
  public HtmlPart render() {
    // Queues the dropzone command on the context before the base render runs.
    registerDropzones();
    return super.render();
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    attrBuilder.addAttribute("data-gw-file-info", getUploadFileInfo());
  }

  @Override
  public String getOnChangeMethod() {
    return "gwFileValue.fileChangeHandler";
  }

  private void registerDropzones() {
    List<String> dropzonWidgetIds = ((FileValueWidget) getWidget()).getDropzoneTargetsRenderIds();
    // No command is sent when the widget has no dropzones.
    if (!dropzonWidgetIds.isEmpty()) {
      getContext().addClientCommand(Command.REGISTER_DROPZONES.build(ImmutableMap.of(
              PROP_FILE_INPUT_ElEMENT_ID, ((FileValueWidget) getWidget()).getRenderId(),
              PROP_DROPZONE_ELEMENT_IDS, dropzonWidgetIds
      )));
    }
  }

  public static void registerDeferredDownloads(RenderContext context) {
    List<RequestAttributeUtil.WidgetDownloadSpec> downloadSpecs = RequestAttributeUtil.getMarkedFileInputsForClientInitiatedDownload();

    if (downloadSpecs == null) {
      // nothing marked for client initiated download
      return;
    }
    // When the current request is itself a download, a warning message is posted and none of the
    // specs are acted on.
    if (RequestAttributeUtil.isDownload()) {
      // Programmer error - a client initiated download can't be requested while the server is rendering a download
      getTopLocation().getWebMessageContext().addRequestScopeMessage(
              new WebMessage(
                      null,
                      new UserDisplayableException(new DisplayKey("Java.Document.Download.Error.ServerDownload"))
              )
      );
      return;
    }

    // Collectors.toMap throws IllegalStateException if two specs name the same widget id.
    Map<String, RequestAttributeUtil.WidgetDownloadSpec> specsByWidgetId = wrapSpecsInMap(downloadSpecs);

    // Associate spec with corresponding widget
    Map<RequestAttributeUtil.WidgetDownloadSpec, Widget> widgetsBySpec = getTopLocation().getScreen()
            .descendantsOfType(Widget.class)
            .filter(widget -> widget.getId() != null)
            .filter(widget -> specsByWidgetId.containsKey(widget.getId()))
            .filter(Widget::allowsRenderId)
            .collect(Collectors.toMap(w -> specsByWidgetId.remove(w.getId()), Function.identity()));

    // If specsByWidgetId isn't empty any more, the widget whose id was specified couldn't be found - this is a
    // programmer error - warn so they're aware of the issue.
    if (!specsByWidgetId.isEmpty()) {
      getTopLocation().getWebMessageContext().addRequestScopeMessage(
              new WebMessage(
                      null,
                      new UserDisplayableException(
                              new DisplayKey("Java.Document.Download.Error.WidgetsNotFoundForClientDownload"),
                              specsByWidgetId.keySet().toString()
                      )
              )
      );
    }

    // Only specs whose widget was found, has an id and allows a render id produce a command.
    widgetsBySpec.forEach((spec, widget) ->
            context.addClientCommand(Command.DEFERRED_DOWNLOAD.build(ImmutableMap.of(
                    PROP_FILE_INPUT_ElEMENT_ID, widget.getRenderId(),
                    PROP_CONTENT_DISPOSITION, String.valueOf(spec.getContentDisposition())
            )))
    );
  }

  private static Map<String, RequestAttributeUtil.WidgetDownloadSpec> wrapSpecsInMap(List<RequestAttributeUtil.WidgetDownloadSpec> specs) {
    return specs.stream()
            .collect(Collectors.toMap(RequestAttributeUtil.WidgetDownloadSpec::getFileInputWidgetId, Function.identity()));
  }

  private static Location getTopLocation() {
    Navigator navigator = PLDependencies.getNavigator();

    // Prefers the active worksheet and falls back to the top location of the main frame when there
    // is none.
    Location location = navigator.getWorkspace().getActiveWorksheet();
    if (location == null) {
      location = navigator.getFrame(FrameId.MAIN).getTopLocation();
    }

    return location;
  }

  private static String getUploadFileInfo() {
    JSONObject uploadInfo = new JSONObject();
    uploadInfo.put("maxFileSize", DocumentUploadWebFile.getMaximumFileUploadSizeLimit());
    uploadInfo.put("maxTotalSize", DocumentUploadWebFile.getMaximumFileUploadTotalSizeLimit());
    // The remaining budget is the total limit minus what this session has already uploaded; for
    // example, a limit of 100 with 30 bytes used gives 70, and the file count is computed the same
    // way.
    uploadInfo.put("availableSpace", DocumentUploadWebFile.getMaximumFileUploadTotalSizeLimit() - PLDependencies.getWebController().getSession().getDocumentUploadUsedSizeBytes());
    uploadInfo.put("maxFileUploadCount", DocumentUploadWebFile.getMaximumFileUploadCountLimit());
    uploadInfo.put("availableFileUploadCount", DocumentUploadWebFile.getMaximumFileUploadCountLimit() - PLDependencies.getWebController().getSession().getDocumentUploadCount());

    return uploadInfo.toJSONString();
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableFileValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    // The widget is cast to the raw FileValueWidget type to read the multiple flag, value display
    // and button text.
    model.put("multiple", ((FileValueWidget) getWidget()).isMultiple());
    model.put("valueDisplayed", ((FileValueWidget) getWidget()).isValueDisplayed());
    model.put("renderId", getRenderId());
    model.put("buttonText", ((FileValueWidget) getWidget()).getButtonText());
  }
}
