package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

/**
 * A page of the app that sends the browser on to another URL, e.g. a report written outside the
 * app. The URL is relative to the page's own directory.
 */
public class HtmlRedirectPage extends HtmlPageBase {

  private final String _redirectURL;

  public HtmlRedirectPage(String pageName, String redirectURL) {
    super(null, pageName);
    HtmlChunkUtil.validateAttributeIsNotNull(redirectURL, "Redirect URL");
    _redirectURL = redirectURL;
  }

  @Override
  void render(Writer writer) throws IOException {
    writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Strict//EN\">\n" +
        "<html>\n" +
        "<head>\n" +
        "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
        "  <title>");
    new HtmlStringLiteral(_pageName).render(writer);
    writer.write("</title>\n" +
        "  <meta http-equiv=\"REFRESH\" content=\"0;url=");
    writer.write(_redirectURL);
    writer.write("\">\n" +
        "</head>\n" +
        "<body>\n" +
        "Click <a href=\"");
    writer.write(_redirectURL);
    writer.write("\">here</a> if you are not redirected.\n" +
        "</body>\n" +
        "</html>\n");
  }
}
