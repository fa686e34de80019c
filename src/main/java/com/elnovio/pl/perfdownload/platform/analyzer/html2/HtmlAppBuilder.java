package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import gw.util.GosuExceptionUtil;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;

/**
 * The app builder is responsible for figuring out how to package and install the bits and
 * pieces of the app, including linking up pieces with the index.html page on the app.
 * The app GUI is packaged up into an app directory that contains the index.html file an all
 * the supporting js and css files for displaying tables, charts and such.
 *
 *
 */
public class HtmlAppBuilder {
  /**
   * Minimum gap between messages from maybeLog; messages inside the gap are dropped.
   */
  private static final long LOG_INTERVAL_DURATION_NANOS = Duration.ofSeconds(30).toNanos();

  private boolean _consoleLogging;
  private Logger _logger;

  private String _appName;
  private String _baseName;
  private HtmlAppBuilderOutputHandler _outputHandler;
  private boolean _immediateOutput;

  private String _rawDataFileName;
  private InputStream _rawData;

  private final Set<String> _moduleNames;
  private final List<HtmlAppModule> _modules;

  private long _lastLogTime = 0;

  /**
   * Per-thread current builder, so elements rendered on the same thread can reach it. The
   * constructor sets it and build() clears it, so a second builder created before build() replaces
   * the first.
   */
  private static ThreadLocal<HtmlAppBuilder> _currentAppBuilder = new ThreadLocal<>();

  public static HtmlAppBuilder getCurentAppBuilder() {
    return _currentAppBuilder.get();
  }

  public static void setCurentAppBuilder(HtmlAppBuilder appBuilder) {
    _currentAppBuilder.set(appBuilder);
  }


  public HtmlAppBuilder() {
    _consoleLogging = false;
    _moduleNames = new HashSet<>();
    _modules = new ArrayList<>();

    // Save the app builder we are creating for later retrieval from other elements on the page
    setCurentAppBuilder(this);
  }

  public HtmlAppBuilder withConsoleLogging(boolean consoleLogging) {
    _consoleLogging = consoleLogging;
    return this;
  }

  public HtmlAppBuilder withLogger(Logger logger) {
    _logger = logger;
    return this;
  }

  public HtmlAppBuilder withName(String appName) {
    HtmlChunkUtil.validateAttributeIsNull(_appName, "Application name");
    _appName = appName;
    // The base name is derived once from the app name; since the name is set-once, it cannot go
    // stale.
    _baseName = HtmlChunkUtil.constructBaseName(_appName);
    return this;
  }

  /**
   * Add an output handler which will be invoked to handle the creation of the actual folder/files of the app.
   * By default, the pages will be output at the end of the build() method and the index.html
   * redirects to the first page of the first module.
   *
   * @param outputHandler implementation of HtmlAppBuilderOutputHandler to call for output of the app's final files.
   */
  public HtmlAppBuilder withOutputHandler(HtmlAppBuilderOutputHandler outputHandler) throws IOException {
    return withOutputHandler(outputHandler, false);
  }

  /**
   * Add an output handler which will be invoked to handle the creation of the actual folder/files of the app.
   * By default, the generated pages will be held and then output at the end of the build() method.
   * If you would like to reduce memory usage, set immediateOutput to true, but note that the final
   * resulting index.html will be based on the app structure instead of redirecting to the first page.
   * The index.html will then list each module with references to each page in the module.
   *
   * @param outputHandler implementation of HtmlAppBuilderOutputHandler to call for output of the app's final files.
   * @param immediateOutput true to initialize the build immediately and output pages as they are generated;
   *                        the index.html then lists modules and pages instead of redirecting
   */
  public HtmlAppBuilder withOutputHandler(HtmlAppBuilderOutputHandler outputHandler, boolean immediateOutput) throws IOException {
    HtmlChunkUtil.validateAttributeIsNull(_outputHandler, "Output handler");
    _outputHandler = outputHandler;
    _immediateOutput = immediateOutput;

    // Immediate mode writes the libraries and raw data right here, so withName and withRawData
    // must be called before this; raw data added later is never saved.
    if(_immediateOutput) {
      // Initialize the build immediately
      maybeLog("Initializing build for immediate output");
      initBuild();
    }
    return this;
  }

  @SuppressWarnings({"UnstableApiUsage"})
  public HtmlAppBuilder withRawData(String rawDataFileName, InputStream rawData) {
    Preconditions.checkNotNull(rawDataFileName);
    Preconditions.checkNotNull(rawData);

    // Raw data may be given once; it is copied to the output during initBuild.
    HtmlChunkUtil.validateAttributeIsNull(_rawData, "Raw Data");
    _rawDataFileName = rawDataFileName;
    _rawData = rawData;
    return this;
  }

  public HtmlAppBuilder addModule(HtmlAppModule module) {
    // Uniqueness is by qualifier, which is also the module's anchor name in the static index.html.
    if(_moduleNames.contains(module.getModuleNameQualifier())) {
      throw new IllegalStateException("Duplicate modules have the same qualifying name: " + module.getModuleNameQualifier());
    }
    _moduleNames.add(module.getModuleNameQualifier());
    _modules.add(module);
    return this;
  }

  /**
   * If true, the main build methods should report progress to the console.
   */
  boolean isConsoleLogging() {
    return _consoleLogging;
  }

  /**
   * If true, the main build methods should stream their HTML pages as they are added and avoid caching
   * them in memory until build() is called.
   */
  boolean isImmediateOutput() {
    return _immediateOutput;
  }

  String getAppName() {
    return _appName;
  }

  String getBaseName() {
    return _baseName;
  }

  /**
   * Any exception, including a missing module or page, is caught and turned into a failure
   * index.html; build() itself does not rethrow it.
   */
  public void build() throws IOException {
    try {
      // If the build hasn't been initialized yet, then we are in deferred output mode.
      if(!isImmediateOutput()) {
        maybeLog("Initializing build for deferred output");
        initBuild();
      }

      // Checked after initBuild, so the libraries and raw data are already written when this
      // fails.
      if(_modules.isEmpty()) {
        throw new IllegalStateException("At least one app module is required");
      }

      // Output each module.  This also results in the output of all the apps pages.
      for(int i = 0; i < _modules.size(); i++) {
        HtmlAppModule module = _modules.get(i);
        module.render(this);
        maybeLog("Generated module {} of {}", i + 1, _modules.size());
      }

      // Only reached on success; on failure the failure page is written as index.html instead.
      finishBuild();
    } catch(Exception e) {
      // Save the index.html on the output handler describing the exception we just got.
      maybeLog("Generating index.html");
      generateFailureIndexHtml(e);
    } finally {
      // Now that we are no longer within the scope of this builder, remove the reference.
      setCurentAppBuilder(null);
    }
  }

  void initBuild() throws java.io.IOException {
    maybeLog("Rendering report...");
    HtmlChunkUtil.validateAttributeIsNotNull(_appName, "Application name");
    HtmlChunkUtil.validateAttributeIsNotNull(_outputHandler, "Output handler");

    // The handler is initialized before anything is written through it.
    _outputHandler.initialize();

    copyJavascriptLibraries();

    // Copy in the raw data.
    saveRawData();
  }

  private void copyJavascriptLibraries() {
    try {
      // The archives and files are class-path resources next to this class; an IOException becomes
      // an unchecked exception.
      _outputHandler.unzip(new ZipInputStream(getClass().getResourceAsStream("bootstrap.zip")));
      _outputHandler.unzip(new ZipInputStream(getClass().getResourceAsStream("datatables-1.9.4.zip")));
      _outputHandler.unzip(new ZipInputStream(getClass().getResourceAsStream("jqplot-1.0.4r1121.zip")));
      _outputHandler.copyResource(getClass(), "elnovio.css", "elnovio/css/elnovio.css");
      _outputHandler.copyResource(getClass(), "elnovio.js", "elnovio/js/elnovio.js");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings({"UnstableApiUsage", "NullableProblems"})
  private void saveRawData() throws java.io.IOException {
    // Raw data is optional; without a file name nothing is written.
    if (_rawDataFileName != null) {
      try (OutputStream outputStream = _outputHandler.getOutputStream(_rawDataFileName)) {
        //noinspection UnstableApiUsage
        ByteStreams.copy(_rawData, outputStream); // dump raw data into output stream
      }
    }
  }

  void finishBuild() throws java.io.IOException {
    // The main index.html:
    //   - For immediate output, the index.html is just the list of modules
    // and their child pages.
    //   - For deferred output, the main index.html is a simple redirect to the first page in the
    // first module
    maybeLog("Generating index.html");
    if(isImmediateOutput()) {
      generateStaticIndexHtml();
    } else {
      generateRedirectIndexHtml();
    }
  }

  private void generateStaticIndexHtml() throws java.io.IOException {
    if(!isImmediateOutput()) {
      throw new IllegalStateException("generateStaticIndexHtml() should only be called for immediate output mode");
    }

    // Write an index listing each module and links to its pages
    try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(_outputHandler.getOutputStream("index.html")))) {
      writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Strict//EN\">\n" +
          "<html>\n" +
          "<head>\n" +
          "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
          "  <title>");
      writer.write(_appName);
      writer.write("</title>\n" +
          "</head>\n" +
          "<body>\n");

      for (HtmlAppModule module : _modules) {
        writer.write("<a name=\"");
        // This anchor name matches the fragment built by getModuleBreadcrumbUrl, so a module
        // breadcrumb lands on this section.
        writer.write(HtmlAppModule.getModuleNameQualifier(module.getModuleName()));
        writer.write("\"></a>");

        writer.write("<h3>");
        writer.write(module.getModuleName());
        writer.write("</h3>\n");

        writer.write("<ul>\n");
        for(HtmlPageBase page : module.getPages()) {
          writer.write("    <li><a href=\"");
          // index.html is at the root, so the page's relative path is used unchanged.
          writer.write(getHomeToModuleUrl(page));
          writer.write("\">");
          writer.write(page.getPageName());
          writer.write("</a></li>\n");
        }
        writer.write("</ul>\n");
      }

      writer.write("</body>\n" +
      "</html>\n");
    }
  }

  private void generateRedirectIndexHtml() throws java.io.IOException {
    if(isImmediateOutput()) {
      throw new IllegalStateException("generateRedirectIndexHtml() should only be called for legacy (non-immediate) output mode");
    }

    // Choose the first page to redirect to
    HtmlPageBase firstPage = _modules.get(0).getPages().get(0);
    String url = firstPage.getRelativePathName();

    try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(_outputHandler.getOutputStream("index.html")))) {
      writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Strict//EN\">\n" +
          "<html>\n" +
          "<head>\n" +
          "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
          "  <title>");
      writer.write(_appName);
      writer.write("</title>\n" +
          "  <meta http-equiv=\"REFRESH\" content=\"0;url=");
      writer.write(url);
      writer.write("\">\n" +
          "</head>\n" +
          "<body>\n" +
          "Click <a href=\"");
      writer.write(url);
      writer.write("\">here</a> if you are not redirected.\n" +
          "</body>\n" +
          "</html>\n");
    }
  }

  @SuppressWarnings("Duplicates")
  private void generateFailureIndexHtml(Exception e) {
    try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(_outputHandler.getOutputStream("index.html")))) {
      writer.write("<html><body>\n");
      writer.write("Report generation failed with an exception. The raw data has been saved for offline report generation.\n");
      writer.write("<pre>\n");
      writer.write(GosuExceptionUtil.getStackTraceAsString(e));
      writer.write("</pre>\n");
      writer.write("</body></html>\n");
    }
    catch(IOException ex) {
      // Attach the write failure to the original exception
      e.addSuppressed(ex);
    }
  }


  /**
   * Generates a navigation bar for the given page containing the module and page names.  In deferred
   * output mode it also contains a dropdown per module listing the module's pages.
   */
  void generateNavBar(Writer writer, HtmlPage forPage) throws IOException {
    // Generate the navbar for the current page.  It can be either a breadcrumb style nav bar setup
    // for static output, or a set of dropdowns in deferred output mode.
    String ulClass = "breadcrumb";
    // Deferred mode adds pill styling to hold the per-module dropdowns.
    if (!isImmediateOutput()) {
      ulClass += " nav nav-pills";
    }

    writer.write("<ul class=\"" + ulClass + "\">\n");
    if (!isImmediateOutput()) {
      writeDropdowns(writer);
    }

    // Generate the breadcrumbs leading to the current page.
    writeBreadcrumbs(writer, forPage);
    writer.write("</ul>");
  }

  private void writeDropdowns(Writer writer) throws IOException {
    if(isImmediateOutput()) {
      throw new IllegalStateException("writeDropdowns() should only be called for legacy (non-immediate) output mode");
    }

    for(HtmlAppModule module : _modules) {
      // Non-word characters become '_', e.g. module "Load Test" gives id "buttonLoad_Test".
      String moduleButtonId = "button" + module.getModuleName().replaceAll("\\W", "_");
      writer.write("<li class=\"dropdown\">\n");

      writer.write("  <a class=\"dropdown-toggle\" type=\"button\" id=\"");
      writer.write(moduleButtonId);
      writer.write("\" data-toggle=\"dropdown\">");
      writer.write(module.getModuleName());
      writer.write("<b class=\"caret\"></b></a>\n");

      writer.write("  <ul class=\"dropdown-menu\" aria-labelledby=\"");
      writer.write(moduleButtonId);
      writer.write("\">\n");
      for (HtmlPageBase page : module.getPages()) {
        writer.write("    <li><a class=\"dropdown-item\" href=\"");
        // The dropdown is written into a page one directory down, so the link steps back to the
        // root first.
        writer.write(getModuleToModuleUrl(page));
        writer.write("\">");
        writer.write(page.getPageName());
        writer.write("</a></li>\n");
      }
      writer.write("  </ul>\n");

      writer.write("</li>\n");
    }
  }

  private void writeBreadcrumbs(Writer writer, HtmlPage forPage) throws IOException {
    // List the home page, if the page is in static mode
    final String DIVIDER = (isImmediateOutput() ? "/" : ">");
    final String NO_LINK_PADDING_ADJUST = " style=\"padding-top:7px\"";

    if(isImmediateOutput()) {
      writer.write("  <li><a href=\"");
      writer.write(getHomeBreadcrumbUrl());
      writer.write("\">");
      writer.write(getHomeBreadcrumbName());
      writer.write("</a> <span class=\"divider\">" + DIVIDER +"</span></li>\n");
    }

    // List the current module before the page, linking it if the page is in static mode
    String moduleStartTag = "";
    String moduleEndTag = "";
    String modulePaddingAdjust = "";
    if(isImmediateOutput()) {
      moduleStartTag = "<a href=\"" + getModuleBreadcrumbUrl(forPage.getContainingModuleName()) + "\">";
      moduleEndTag = "</a>";
    } else {
      // When not in static mode the module is not linked, but its text should align with the page text,
      // so set its top padding
      modulePaddingAdjust = NO_LINK_PADDING_ADJUST;
    }

    writer.write("  <li" + modulePaddingAdjust + ">");
    writer.write(moduleStartTag);
    writer.write(forPage.getContainingModuleName());
    writer.write(moduleEndTag);
    writer.write(" <span class=\"divider\">" + DIVIDER +"</span></li>\n");

    // List the page as the active page
    writer.write("  <li style=\"padding-top:7px\" class=\"active\">");
    writer.write(forPage.getPageName());
    writer.write("</li>\n");
  }

  @SuppressWarnings("Duplicates")
  private String getHomeToModuleUrl(HtmlPageBase page) {
    return page.getRelativePathName();
  }

  @SuppressWarnings("Duplicates")
  private String getModuleToModuleUrl(HtmlPageBase page) {
    return "../" + page.getRelativePathName();
  }

  @SuppressWarnings("SameReturnValue")
  private String getHomeBreadcrumbName() {
    // ... just a home button
    return "Home";
  }

  @SuppressWarnings("SameReturnValue")
  private String getHomeBreadcrumbUrl() {
    // All module file while always be generated under their own directory, one level down from the home.
    return "../index.html";
  }

  private String getModuleBreadcrumbUrl(String moduleName) {
    // All module file while always be generated under their own directory, one level down from the home.
    return  "../index.html#" + HtmlAppModule.getModuleNameQualifier(moduleName);
  }

  void generatePage(HtmlPageBase page) throws java.io.IOException {
    // HTML pages go through a character writer; closing it flushes the buffer and closes the
    // handler's stream.
    try(BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(_outputHandler.getOutputStream(page.getRelativePathName())))) {
      page.render(writer);
    }
  }

  void generatePage(ReportFile reportFile) throws java.io.IOException {
    // Report files are written as raw bytes, not through a writer.
    try(OutputStream outputStream = _outputHandler.getOutputStream(reportFile.getRelativePathName())) {
      reportFile.save(outputStream);
    }
  }

  @SuppressWarnings("EmptyMethod")
  void verifyPage(HtmlPageBase page) throws java.io.IOException {
    // TODO - verify HTML contents, maybe validate structure of the page, it's layout, the box widths, etc.
  }

  @SuppressWarnings("EmptyMethod")
  void verifyPage(ReportFile reportFile) throws java.io.IOException {

  }

  /**
   * Logs to the logger if it has been set.
   * Only logs at most once every 30 seconds to prevent the logs from consuming too much of the output.
   */
  void maybeLog(String format, Object... args) {
    if(_logger != null) {
      // Messages within 30 seconds of the last logged one are dropped, not queued; nothing is
      // logged without a logger.
      long elapsed = System.nanoTime() - _lastLogTime;
      if(elapsed > LOG_INTERVAL_DURATION_NANOS) {
        _lastLogTime = System.nanoTime();
        _logger.info(format, args);
      }
    }
  }
}
