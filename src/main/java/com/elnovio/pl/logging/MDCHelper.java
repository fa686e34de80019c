/*
 * Static helpers put values for the HTTP session, the user and the server into the SLF4J
 * diagnostic context and remove them again. Each configure call has a matching clear, and
 * clearManaged removes all five keys.
 */
package com.elnovio.pl.logging;

import entity.Credential;
import entity.User;

import java.util.Objects;

import javax.servlet.http.HttpSession;

import org.slf4j.MDC;

/**
 * Class that helps populate the Mapped Diagnostic Context.
 */
public final class MDCHelper {

  public static void configureSession(HttpSession session) {
    if (session != null) {
      MDC.put("session", session.getId());
    }
  }

  public static void clearSession() {
    MDC.remove("session");
  }

  public static void configureUser(User user) {
    if (user != null) {
      // Objects.toString with a null default keeps the value null for a null ID, rather than the
      // text "null".
      MDC.put("user", Objects.toString(user.getID(), null));
      final Credential credential = user.getCredential();
      // The userID key holds the credential's user name and is null when the user has no
      // credential.
      MDC.put("userID", credential != null ? credential.getUserName() : null);
      MDC.put("userName", user.getDisplayName());
    }
  }

  public static void clearUser() {
    MDC.remove("user");
    MDC.remove("userID");
    MDC.remove("userName");
  }

  // Managed clear will fully clear session, user and server information
  public static void clearManaged() {
    MDCHelper.clearSession();
    MDCHelper.clearUser();
    MDCHelper.clearServer();
  }

  @Deprecated
  public static void configureServer(String serverId) {
    MDC.put("server", serverId);
  }

  @Deprecated
  public static void clearServer() {
    MDC.remove("server");
  }

  private MDCHelper() {
    // do not allow instances of this class
  }

}
