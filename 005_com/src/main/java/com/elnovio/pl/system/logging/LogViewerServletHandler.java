/*
 * Serves a log file to a browser in two modes. A request with the frame parameter gets an HTML
 * page whose script polls the same URI every INTERVAL_SECONDS, sending only the log parameter.
 * Each poll is answered with the lines added since the last read. The read offset is kept in the
 * session under a key built from the file name. Printing the page resets that offset to 0, so the
 * first poll returns the whole file. Before any output, a request needs a session holding a
 * ServiceToken whose user has VIEWLOG or DEVALLACCESS, and a file path that lies under a logging
 * directory; otherwise it gets a 401 or 404 error.
 */
package com.elnovio.pl.system.logging;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.locale.DisplayKey;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jetbrains.annotations.NotNull;

public class LogViewerServletHandler {
  static final String LOG_FILE_PARAM_NAME = "log";
  private static final String POSITION_PARAM_NAME = "pos";
  static final String FRAME_PARAM_NAME = "frame";
  static final int INTERVAL_SECONDS = 1;

  public static void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // Passing false means an anonymous request does not create a session; without an existing
    // session the request is rejected with 401.
    HttpSession session = request.getSession(false);
    if (session == null) {
      unauthorized(response);
      return;
    }
    ServiceToken serviceToken = (ServiceToken) session.getAttribute("SVC_TKN");
    if (serviceToken == null) {
      unauthorized(response);
      return;
    }
    User currentUser = serviceToken.getUser();
    if (!UserPermKeys.VIEWLOG.hasPermission(currentUser, null) && !UserPermKeys.DEVALLACCESS.hasPermission(currentUser, null)) {
      unauthorized(response);
      return;
    }

    Map<String, String[]> parameterMap = request.getParameterMap();
    // A null result means a 404 has already been sent, so nothing more may be written.
    final String logFileName = validateLogFileName(response, parameterMap);
    if (logFileName == null) {
      return;
    }

    // Only the presence of "frame" matters, not its value; the polling requests omit it and so
    // take the streaming branch.
    if (parameterMap.containsKey(FRAME_PARAM_NAME)) {
      response.setContentType("text/html");
      response.setCharacterEncoding("UTF-8");
      printSkeleton(session, request.getRequestURI(), response.getWriter(), logFileName);
    }
    else {
      streamLogFile(session, response.getWriter(), logFileName);
    }
  }


  static void streamLogFile(HttpSession session, PrintWriter writer, String logFileName) throws IOException {
    // The key is per file, e.g. "app.log:pos", so two logs viewed in one session keep separate
    // offsets; null means no page was printed yet, and reading starts at 0.
    final Long pos = (Long) session.getAttribute(getPositionParamName(logFileName));

    long newPos = streamLogFile(writer, logFileName, pos == null ? 0L : pos);
    session.setAttribute(getPositionParamName(logFileName), newPos);
  }

  @NotNull
  static String getPositionParamName(String logFileName) {
    return logFileName + ":" + POSITION_PARAM_NAME;
  }

  /**
   * @return log file position after streaming is done
   */
  static long streamLogFile(PrintWriter writer, String logFileName, long pos) throws IOException {
    try (final RandomAccessFile file = new RandomAccessFile(logFileName, "r")) {
      // A stored offset past the end, e.g. pos 5000 with a file of length 1200, restarts at 0 and
      // streams all 1200 bytes.
      if (file.length() < pos) {
        // the situation when log file was rotated
        pos = 0;
      }
      file.seek(pos);
      String line;
      // readLine() maps each byte to one char; lines are passed through without any further decoding
      while ((line = file.readLine()) != null) {
        writer.println(line);
      }
      // The pointer after the last line read becomes the next stored offset, so the next poll
      // starts where this one stopped.
      return file.getFilePointer();
    }
  }


  static void printSkeleton(HttpSession session, String requestURI, PrintWriter writer, String logFileName) {
    // Resetting the offset here makes the page's first poll return the file from its start.
    session.setAttribute(getPositionParamName(logFileName), 0L);
    session.setAttribute(LOG_FILE_PARAM_NAME, logFileName);

    String encodedLogFileName;
    try {
      // UTF-8 must be supported by every Java platform, so the catch converts a checked exception
      // that is not expected to occur.
      encodedLogFileName = URLEncoder.encode(logFileName, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }

    writer.println("<html>");
    writer.println("<head>");
    writer.print("<title>");
    writer.print(escapeHtml(DisplayKey.get("LogViewer.Title", logFileName)));
    writer.println("</title>");
    writer.println("<script language=\"javascript\">");
    writer.println("function requestLogLines() {");
    writer.println("  setInterval(function() {");
    writer.println("    var xhttp = new XMLHttpRequest();");
    writer.println("    xhttp.onreadystatechange = function() {");
    // A poll with no new lines returns an empty body and adds nothing. Otherwise the text goes
    // into a text node inside a new PRE element, so log content is shown literally and not parsed
    // as HTML.
    writer.println("      if (xhttp.readyState == 4 && xhttp.status == 200 && xhttp.responseText) {");
    writer.println("        var elem = document.createElement(\"PRE\");");
    writer.println("        var text = document.createTextNode(xhttp.responseText);");
    writer.println("        elem.appendChild(text);");
    writer.println("        document.body.appendChild(elem);");
    writer.println("        window.scrollTo(0, document.body.scrollHeight);"); // scroll down window
    writer.println("      }");
    writer.println("    };");
    // logFileName is URL-encoded so it cannot break out of the script string
    writer.print("    xhttp.open(\"GET\", \"");
    writer.print(requestURI);
    writer.print("?");
    writer.print(LOG_FILE_PARAM_NAME);
    writer.print("=");
    writer.print(encodedLogFileName);
    // We don't include a frame parameter in subsequent requests
    writer.println("\", true);");
    writer.println("    xhttp.send();");
    writer.println("  }");
    writer.print("  , ");
    // The interval is given to setInterval in milliseconds: 1000 * 1 = 1000.
    writer.print(1000 * INTERVAL_SECONDS);
    writer.println(");");
    writer.println("}");
    writer.println("</script>");
    writer.println("</head>");
    writer.println("<body onload=\"requestLogLines()\">");
    writer.println("</body></html>");
    writer.println("</head>");
  }

  /**
   * Null stays null. Example: a<b"c becomes a&lt;b&quot;c.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String validateLogFileName(HttpServletResponse response, Map<String, String[]> parameterMap) throws IOException {
    if (!parameterMap.containsKey(LOG_FILE_PARAM_NAME)) {
      notFound(response);
      return null;
    }
    String[] logFileNames = parameterMap.get(LOG_FILE_PARAM_NAME);
    // A repeated parameter, e.g. ?log=a&log=b, gives an array of length 2 and a 404.
    if (logFileNames.length != 1) {
      notFound(response);
      return null;
    }
    String logFileName = logFileNames[0];

    boolean found = validateFileInLogDir(LoggingSystemProvider.get().getLogDirectories(), logFileName);
    if (!found) {
      notFound(response);
      return null;
    }
    return logFileName;
  }

  static boolean validateFileInLogDir(Collection<Path> logDirectories, String logFileName) {
    // normalize drops "." and ".." segments before the check, e.g. /logs/../etc/x becomes /etc/x
    // and fails for directory /logs. Path.startsWith compares whole name elements, so /logs2/a
    // does not match /logs.
    Path logFilePath = Paths.get(logFileName);
    boolean found = false;
    for (Path logDirectory : logDirectories) {
      // With an empty collection of directories the loop never runs and false is returned.
      found = logFilePath.normalize().startsWith(logDirectory);
      if (found) {
        break;
      }
    }
    return found;
  }

  private static void unauthorized(HttpServletResponse response) throws IOException {
    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
  }

  private static void notFound(HttpServletResponse response) throws IOException {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
  }
}
