/*
 * Records which file downloads have finished so the browser can poll for their outcome. A download
 * request carries a downloadRequestId parameter, and markRequestAsSuccessful adds that id to a set
 * held in a SessionVar. A later AJAX request sends the same id in __downloadStatus and gets back
 * JSON {"success": true} once, because the check removes the id. Ids never marked, or already
 * polled, answer false.
 */
package com.elnovio.pl.web.controller.document;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import gw.api.web.SessionVar;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadStatusHandler extends AjaxWebRequestHandler {
  public static final String ORIGINAL_REQUEST_ID_PARAM = "downloadRequestId";

  private static final String STATUS_REQUEST_PARAM = "__downloadStatus";
  private static final SessionVar<Set<String>> _successfulDownloads = new SessionVar<>();

  @Override
  protected void handleAjaxRequest(WebRequestInfo request) throws IOException {
    checkStatus(request);
  }

  private void checkStatus(WebRequestInfo request) throws IOException {
    final String downloadRequestId = request.getRequestWrapper().getParameterValue(STATUS_REQUEST_PARAM);
    // A ConcurrentHashMap key set rejects null, so a request without the status parameter throws
    // NullPointerException here rather than answering false.
    final boolean isSuccessful = popDownloadRequest(downloadRequestId);

    writeJsonResponse(request, new JSONObject(ImmutableMap.of("success", isSuccessful)));
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return STATUS_REQUEST_PARAM;
  }

  public static boolean isDownloadRequest(WebRequestWrapper requestWrapper) {
    return !Strings.isNullOrEmpty(requestWrapper.getParameterValue(ORIGINAL_REQUEST_ID_PARAM));
  }

  /**
   * The same null rule holds here, so callers check isDownloadRequest before marking.
   */
  public static void markRequestAsSuccessful(WebRequestWrapper requestWrapper) {
    addSuccessfulDownloadRequest(requestWrapper.getParameterValue(ORIGINAL_REQUEST_ID_PARAM));
  }

  private static void addSuccessfulDownloadRequest(String downloadRequestId) {
    getOrCreateIdsVar().add(downloadRequestId);
  }

  private static boolean popDownloadRequest(String downloadRequestId) {
    return getOrCreateIdsVar().remove(downloadRequestId);
  }

  /**
   * The set is created on first use, and its concurrent implementation lets marks and polls from
   * different requests touch it at the same time.
   */
  private static Set<String> getOrCreateIdsVar() {
    Set<String> ids = _successfulDownloads.get();
    if (ids == null) {
      ids = ConcurrentHashMap.newKeySet();
      _successfulDownloads.set(ids);
    }
    return ids;
  }
}
