/*
 * Declares the friend-access contract for `DocumentCreationInfo`. It lets holders of
 * `FRIEND_ACCESSOR` read and write a creation's contents and file extension, and read its context
 * object map.
 */
package com.elnovio.pl.document;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.document.DocumentCreationInfo;

import java.util.Map;

public class DocumentCreationInfoAccessor {

  /**
   * Bound to `DocumentCreationInfo`, whose side provides the `FriendAccess` implementation.
   */
  @SuppressWarnings("com.elnovio.tools.HC_FRIEND_SUBCLASS")
  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
      new FriendAccessor<FriendAccess>(
          DocumentCreationInfo.class);

  public interface FriendAccess {

    String getDocumentCreationContents(
        DocumentCreationInfo pDocCreationInfo);

    void setDocumentCreationContents(
        DocumentCreationInfo pDocCreationInfo,
        String pContents);

    String getDocumentCreationFileExt(
        DocumentCreationInfo pDocCreationInfo);

    void setDocumentCreationFileExt(
        DocumentCreationInfo pDocCreationInfo,
        String pFileExt);

    Map<String, Object> getContextObjectMap(
        DocumentCreationInfo pDocCreationInfo);
  }
}
