package gw.api.web;

import com.elnovio.pl.rest.dispatch.SwaggerRestDispatcher;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.servlet.GosuServlet;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.document.ContentDisposition;
import gw.internal.xml.ws.server.PLWebservicesServlet;
import gw.lang.PublishInGosu;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * A set of utilities for accessing general information from the context of a web-request.
 */
@PublishInGosu
public class WebUtil {

  /**
   * The parameter from the current action event.
   * @return the parameter passed with the actionEvent
   */
  public static String getActionEventParameter(){
    // Returns null when there is no current event or it is not an ActionEvent, since instanceof is
    // false for null; only an ActionEvent carries a parameter.
    WidgetEvent event = AbstractActionListener.getCurrentEvent();
    if (event instanceof ActionEvent) {
      return ((ActionEvent)event).getParameter();
    }
    return null;
  }

  /**
   * The ID from the current action event.
   * @return the ID of the source of the actionEvent
   */
  public static String getActionEventWidgetId() {
    // Same rule as getActionEventParameter: null unless the current event is an ActionEvent.
    WidgetEvent event = AbstractActionListener.getCurrentEvent();
    if (event instanceof ActionEvent) {
      return event.getWidgetSource().getId();
    }
    return null;
  }

  /**
   * Retrieves the path to all built-in resources.
   * @return The absolute path to the base-directory from the servlet-root.
   */
  public static String getResourcesPath() {
    WebController controller = PLDependencies.getWebController();
    // Joined with exactly one slash, so a base URL of /app and a resources dir of resources give
    // /app/resources.
    return controller.getBaseURL() + '/' + controller.getResourcesDir();
  }

  /**
   * Retrieves the path to all localized built-in resources.
   * @return The absolute path to the localized base-directory from the servlet-root.
   */
  public static String getLocalizedResourcesPath() {
    WebController controller = PLDependencies.getWebController();
    return controller.getBaseURL() + '/' + controller.getLocalizedResourcesDir();
  }

  /**
   * Gets the base path of the application
   * @return the path
   */
  public static String getBasePath() {
    return PLDependencies.getWebController().getBaseURL();
  }

  /**
   * Retrieves the relative path to all built-in resources.
   * @return The relative path to the base-directory from the servlet-root.
   */
  public static String getResourcesDir() {
    return PLDependencies.getWebController().getResourcesDir();
  }

  /**
   * Retrieves the relative path to all localized built-in resources.
   * @return The relative path to the localized base-directory from the servlet-root.
   */
  public static String getLocalizedResourcesDir() {
    return PLDependencies.getWebController().getLocalizedResourcesDir();
  }

  /**
   * Copy and download a file to the client computer
   * @param contentType the MIME content type
   * @param file the file's location on disk
   */
  public static void copyFileToClient(String contentType, File file) throws IOException {
    // The file stream is opened here and handed over to WebFileUtil; the disposition comes from
    // the current download widget when there is one.
    WebFileUtil.copyStreamToClient(contentType,
      file.getName(),
      new BufferedInputStream(new FileInputStream(file)),
      (int) file.length(),
      WebUtil.disposition());
  }

  /**
   * Copy and download a stream to the client computer
   * @param contentType the MIME content type
   * @param name the file name
   * @param inputStream the stream which will be copied to the client
   * @param contentLength the number of bytes in the inputstream
   */
  public static void copyStreamToClient(String contentType,
                                        String name,
                                        InputStream inputStream,
                                        int contentLength) throws IOException {

    WebFileUtil.copyStreamToClient(contentType,
      name,
      inputStream,
      contentLength,
      WebUtil.disposition());
  }

  public enum ScopingSource {
    WebService,
    GosuServlet,
    UI,
    SwaggerRest,
    Unknown,
    ;
  }

  /**
   * The context of the current web-request.
   * @return the request's source
   */
  public static ScopingSource getScopingSource() {
    // The checks run in a fixed order and the first match wins, so a GosuServlet request is
    // reported even if a Swagger or UI request is also present.
    if (GosuServlet.getRequest() != null) {
      return ScopingSource.GosuServlet;
    } else if (SwaggerRestDispatcher.getRequest() != null) {
      return ScopingSource.SwaggerRest;
    } else if (PLWebservicesServlet.hasRequestLocalMapForCurrentThread()) {
      return ScopingSource.WebService;
    } else {
      // The web controller may be absent; that case, like a controller with no request, yields
      // Unknown.
      return Optional.ofNullable(PLDependencies.getWebController())
        .map(c -> c.getRequest() != null)
        .orElse(false) ? ScopingSource.UI : ScopingSource.Unknown;
    }
  }

  // Uses the download setting of the current download widget, or the default disposition if there is none
  private static ContentDisposition disposition() {
    // The default disposition is built even when a download widget supplies one, because orElse
    // takes its argument eagerly.
    return RequestAttributeUtil.getDownloadWidget()
      .map(ActionWidget::getDownload)
      .orElse(ContentDisposition.getDefaultContentDisposition());

  }
}
