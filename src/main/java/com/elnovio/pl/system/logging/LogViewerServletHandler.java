package com.elnovio.pl.system.logging;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.util.GosuEscapeUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jetbrains.annotations.NotNull;

/**
 * Serves a page that polls one log file and appends new lines to it. The read offset for each file
 * is kept in the HTTP session between polls.
 */
public class LogViewerServletHandler {

    /**
     * This name is both the request parameter and the session attribute that holds the chosen file
     * name.
     */
    static final String LOG_FILE_PARAM_NAME = "log";
    private static final String POSITION_PARAM_NAME = "pos";
    static final String FRAME_PARAM_NAME = "frame";
    /**
     * The page script multiplies this by 1000 for setInterval, so 1 gives a poll every 1000 ms.
     */
    static final int INTERVAL_SECONDS = 1;

    /**
     * Handler for the log viewer servlet. Returns either the polling page or the log lines written since the last request.
     */
    public static void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {

        //Get User
        HttpSession session = request.getSession(false);
        // getSession(false) never creates a session, so a caller without one gets 401 rather than
        // a fresh empty session.
        if (session == null) {
            //return 401 unauthorized
            unauthorized(response);
            return;
        }
        // A session without a service token under "SVC_TKN" is treated like no session.
        ServiceToken serviceToken = (ServiceToken) session.getAttribute("SVC_TKN");
        if(serviceToken == null) {
            //return 401 unauthorized
            unauthorized(response);
            return;
        }
        // Either VIEWLOG or DEVALLACCESS is enough; lacking both gives 401.
        User currentUser = serviceToken.getUser();

        //Check permissions
        if(!UserPermKeys.VIEWLOG.hasPermission(currentUser, null) && !UserPermKeys.DEVALLACCESS.hasPermission(currentUser, null)) {
            //return 401 unauthorized
            unauthorized(response);
            return;
        }

        //Validate params
        Map<String, String[]> parameterMap = request.getParameterMap();
        // On null the 404 has already been sent, so nothing more may be written to the response.
        String logFileName = validateLogFileName(response, parameterMap);
        if(logFileName == null) {
            // response is already handled
            return;
        }

        //Handle request page or content request
        if (parameterMap.containsKey(FRAME_PARAM_NAME)) {
            // Only the presence of the frame parameter matters, not its value. The encoding is set
            // before getWriter, because the writer's charset is fixed when it is obtained.
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");
            //return skeleton page
            printSkeleton(session, request.getRequestURI(), response.getWriter(), logFileName);
        } else {
            //return updated log lines
            streamLogFile(session, response.getWriter(), logFileName);
        }
    }

    /**
     * Offsets are stored under a key per file name, so viewing several files in one session keeps
     * separate positions.
     */
    static void streamLogFile(HttpSession session, PrintWriter writer, String logFileName) throws IOException {
        Long pos = (Long) session.getAttribute(getPositionParamName(logFileName));
        // No stored offset means the first poll of this file in this session, so the whole file is
        // sent.
        if(pos == null) {
            //very first time
            pos = 0L;
        }

        long newPos = streamLogFile(writer, logFileName, pos);

        // The offset is stored only after streaming returns. If reading throws, the next poll
        // starts again from the old offset.
        session.setAttribute(getPositionParamName(logFileName), newPos);
    }

    @NotNull
    static String getPositionParamName(String logFileName) {
        // For example, "server.log" gives the key "server.log:pos".
        return logFileName + ":" + POSITION_PARAM_NAME;
    }

    /**
     * Adds all log lines that were written since the given position to the response body.
     * @param writer writer bound to the response body
     * @param logFileName name of file that is opened for reading
     * @param pos position in the log file since which log lines were already written into the response body
     * @return the new position marker
     * @throws IOException if the log file cannot be read
     */
    static long streamLogFile(PrintWriter writer, String logFileName, long pos) throws IOException {
        RandomAccessFile file;

        // try-with-resources closes the file even when readLine or the writer throws.
        try (RandomAccessFile file_ = new RandomAccessFile(logFileName, "r"); ) {
            file = file_;

            //ensure we don't seek past end of file
            if(file.length() < pos)  {
                //has file shrank, i.e. rolled over to new file?
                pos = 0;
            }

            // A file shorter than the stored offset is read again from byte 0, so the seek never
            // passes the end.
            file.seek(pos);
            String line;
            // RandomAccessFile.readLine turns each byte into one char without charset decoding. A
            // last line without a line break is still sent.
            while ((line = file.readLine()) != null) {
                writer.println(line);
            }
            // The read position becomes the next start offset. For example, after reading a
            // 4096-byte file it returns 4096, and the next poll sends only bytes after it.
            return file.getFilePointer();
        }
    }

    /**
     * Prints out a HTML page that continuously polls for log file diffs and integrates into the page.
     * @param session HTTP session used to store the position marker and the log file name
     * @param requestURI used as source url when polling for log file diffs
     * @param writer writer bound to the response body to write to
     * @param logFileName path of the log file to show
     */
    static void printSkeleton(HttpSession session, String requestURI, PrintWriter writer, String logFileName) {
        // start reading from the beginning of the file
        session.setAttribute(getPositionParamName(logFileName), 0L);
        // The offset was reset to 0 just above, so reloading the page replays the whole file.
        session.setAttribute(LOG_FILE_PARAM_NAME, logFileName);
        writer.println("<html>");
        writer.println("<head>");
        writer.print("<title>");
        // The file name comes from the request, so the title is HTML-escaped.
        writer.print(GosuEscapeUtil.escapeForHTML(DisplayKey.get("LogViewer.Title", logFileName)));
        writer.println("</title>");
        writer.println("<script language=\"javascript\">");
        writer.println("function requestLogLines() {");
        writer.println("  setInterval(function() {");
        writer.println("    var xhttp = new XMLHttpRequest();");
        writer.println("    xhttp.onreadystatechange = function() {");
        // Empty poll responses add no element, so idle periods leave the page unchanged.
        writer.println("      if (xhttp.readyState == 4 && xhttp.status == 200 && xhttp.responseText) {");
        writer.println("        var elem = document.createElement(\"PRE\");");
        writer.println("        var text = document.createTextNode(xhttp.responseText);");
        writer.println("        elem.appendChild(text);");
        writer.println("        document.body.appendChild(elem);");
        writer.println("        window.scrollTo(0, document.body.scrollHeight);");
        writer.println("      }");
        writer.println("    };");
        writer.print("    xhttp.open(\"GET\", \"");
        // The poll URL carries only the log parameter, without frame, so each poll takes the
        // streaming branch. It is JavaScript-escaped for the string literal and then HTML-escaped.
        String finalURI = requestURI + "?" + LOG_FILE_PARAM_NAME + "=" + logFileName;
        writer.print(GosuEscapeUtil.escapeForHTML(JavaScriptRenderUtil.escapeForJavaScriptString(finalURI)));
        writer.println("\", true);");
        writer.println("    xhttp.send();");
        writer.println("  }");
        writer.print("  , ");
        writer.print(INTERVAL_SECONDS * 1000);
        writer.println(");");
        writer.println("}");
        writer.println("</script>");
        writer.println("</head>");
        writer.println("<body onload=\"requestLogLines()\">");
        writer.println("</body></html>");
        writer.println("</head>");
    }

    /**
     * The log parameter is rejected with 404 when it is missing, given more than once, or outside
     * every log directory.
     */
    private static String validateLogFileName(HttpServletResponse response, Map<String, String[]> parameterMap) throws IOException {
        if(!parameterMap.containsKey(LOG_FILE_PARAM_NAME)) {
            //return 404 not found
            notFound(response);
            return null;
        }
        String[] logFileNames = parameterMap.get(LOG_FILE_PARAM_NAME);
        // For example, "log=a&log=b" gives two values and is refused.
        if(logFileNames.length != 1) {
            //return 404 not found
            notFound(response);
            return null;
        }
        String logFileName = logFileNames[0];

        boolean found = validateFileInLogDir(LoggingSystemProvider.get().getLogDirectories(), logFileName);
        if(!found) {
            //return 404 not found
            notFound(response);
            return null;
        }
        return logFileName;
    }

    /**
     * Check that the log file name is contained in one of the log directories. This safe guards against an attack where the user manipulates the
     * request URL to read arbitrary files.
     * @param logDirectories log directories that serve as a white list
     * @param logFileName filename that is validated
     * @return true if the logFileName is contained in one of the logDirectories
     */
    static boolean validateFileInLogDir(Collection<Path> logDirectories, String logFileName) {
        // A name the platform cannot parse as a path makes Paths.get throw InvalidPathException,
        // which is not caught here.
        Path logFilePath = Paths.get(logFileName);
        boolean found = false;
        for (Path logDirectory : logDirectories) {
            // normalize removes "." and ".." segments first. startsWith compares whole path
            // elements, not string prefixes, so "/logs2/x" does not start with "/logs", and a
            // relative path never starts with an absolute directory. An empty directory collection
            // gives false.
            found = logFilePath.normalize().startsWith(logDirectory);
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * sendError commits the response, so callers must stop writing afterwards.
     */
    private static void unauthorized(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private static void notFound(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
}
