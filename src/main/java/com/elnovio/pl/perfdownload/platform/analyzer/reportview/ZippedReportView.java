/*
 * Serves the contents of a zip archive that is read fully into memory at construction. The bytes
 * of each file entry are stored under its slash-separated path, and each directory level records
 * the names directly beneath it. A request for a directory redirects to its index.html or its sole
 * child, or else gets a generated HTML listing. That listing is built on the first request and
 * stored beside the file bytes. Files are served with a content type chosen from their extension.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.reportview;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;

public class ZippedReportView {
  /**
   * Maps an entry path to its content; generated listings are added under their directory path,
   * which ends in a slash or is empty for the root.
   */
  private final Map<String, byte[]> _subPathToBytes;
  /**
   * Maps a directory path to the names directly inside it, with subdirectory names keeping their
   * trailing slash; set semantics drop repeats from entries that share a directory.
   */
  private final Multimap<String, String> _subPathToFileList;

  public ZippedReportView(ZipInputStream zis) throws IOException {
    _subPathToBytes = new HashMap<>();
    _subPathToFileList = HashMultimap.create();

    try {
      ZipEntry zipEntry;
      while ((zipEntry = zis.getNextEntry()) != null) {
        String name = zipEntry.getName();
        // Entry names are normalised to forward slashes on platforms whose separator differs.
        if (File.separatorChar != '/') {
          name = name.replaceAll("\\" + File.separator, "/");
        }
        assert !name.startsWith("/");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // ZipInputStream reports end of stream at the end of the current entry, so only this
        // entry's bytes are copied; directory entries are not stored but still feed the directory
        // index.
        StreamUtil.copy(zis, baos);
        if (!zipEntry.isDirectory()) {
          _subPathToBytes.put(name, baos.toByteArray());
        }

        findSubDirectories(name);
      }
    } finally {
      zis.close();
    }
  }

  private void findSubDirectories(String path) {
    _subPathToFileList.put("", findBasename(path, 0));
    int index = 0;
    // Registers the path under each ancestor directory: for a/b/c.txt the root gets a/, a/ gets
    // b/, and a/b/ gets c.txt. The loop stops at a trailing slash, so a directory entry a/b/ adds
    // b/ under a/ and no empty child.
    for (index = path.indexOf('/', index); index != -1 && index + 1 < path.length(); index = path.indexOf('/', index + 1)) {
      String subDir = path.substring(0, index + 1);
      assert subDir.endsWith("/");
      _subPathToFileList.put(subDir, findBasename(path, index + 1));
    }
  }

  private String findBasename(String path, int startingIndex) {
    assert path.charAt(startingIndex) != '/' : "startingIndex: " + startingIndex + "; path: " + path;
    assert startingIndex >= 0 : startingIndex;
    assert startingIndex == 0 || path.charAt(startingIndex - 1) == '/' : "startingIndex: " + startingIndex + "; path: " + path;

    // Returns the segment that begins at startingIndex, keeping its slash if it is a directory;
    // (a/b/c.txt, 2) gives b/.
    int index = path.indexOf('/', startingIndex);
    if (index == -1) {
      return path.substring(startingIndex);
    } else {
      return path.substring(startingIndex, index + 1);
    }
  }

  public void handleRequest(String subPath, HttpServletResponse response) throws IOException {
    boolean wasRedirected = maybeRedirect(subPath, response);

    if (!wasRedirected) {
      if (!_subPathToBytes.containsKey(subPath)) {
        response.sendError(404);
        return;
      }

      byte[] bytes = _subPathToBytes.get(subPath);
      assert bytes != null;

      // Lowercasing only affects extension matching, because the bytes were already fetched with
      // the path's original case.
      subPath = subPath.toLowerCase();
      if (subPath.endsWith(".htm") || subPath.endsWith(".html") || subPath.endsWith("/")) {
        response.setContentType("text/html");
      } else if (subPath.endsWith(".js")) {
        response.setContentType("application/javascript");
      } else if (subPath.endsWith(".css")) {
        response.setContentType("text/css");
      } else if (subPath.endsWith(".png")) {
        response.setContentType("image/png");
      } else if (subPath.endsWith(".jpg")) {
        response.setContentType("image/jpeg");
      } else if (subPath.endsWith(".swf")) {
        response.setContentType("application/x-shockwave-flash");
      } else if (subPath.endsWith(".xls") || subPath.endsWith(".xlsm")) {
        response.setContentType("application/excel");
      } else if (subPath.endsWith(".txt") || subPath.endsWith(".json")) {
        response.setContentType("text/plain");
      } else {
        System.out.println("Warning: Unknown content type for: " + subPath);
      }

      StreamUtil.copy(new ByteArrayInputStream(bytes), response.getOutputStream());
    }
  }

  private boolean maybeRedirect(String subPath, HttpServletResponse response) throws IOException {
    // Only directory requests, the empty root or a path ending in a slash, are considered; both
    // redirects are relative, so the browser resolves them against the directory URL.
    if (subPath.equals("") || subPath.endsWith("/")) {
      if (_subPathToBytes.containsKey(subPath + "index.html")) {
        response.sendRedirect("index.html");
        return true;
      }

      // A directory holding exactly one name redirects straight to it, such as a lone report/
      // folder under the root.
      List<String> files = new ArrayList<>(_subPathToFileList.get(subPath));
      if (files.size() == 1) {
        response.sendRedirect(files.get(0));
        return true;
      }

      // Generate an html for this directory, and cache it.
      if (!_subPathToBytes.containsKey(subPath)) {
        // Sorting gives a stable listing order, and each name is escaped for both the href and the
        // link text.
        Collections.sort(files);
        StringBuilder htmlSB = new StringBuilder();
        htmlSB.append("<html><head></head><body>\n");
        htmlSB.append("<ul>\n");
        Escaper htmlEscaper = HtmlEscapers.htmlEscaper();
        for (String file : files) {
          String escapedFile = htmlEscaper.escape(file);
          htmlSB.append("  <li><a href=\"./").append(escapedFile).append("\">").append(escapedFile).append("</a></li>\n");
        }
        htmlSB.append("</ul>\n");
        htmlSB.append("</body></html>");
        _subPathToBytes.put(subPath, StreamUtil.toBytes(htmlSB));
      }
    }
    // Returning false after a listing is stored lets handleRequest serve those bytes like a file.
    return false;
  }
}
