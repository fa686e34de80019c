package gw.api.contact;

import java.util.HashSet;
import java.util.Set;

/**
 * Tokens for the records a contact sync is working on, held for the current thread until the sync
 * clears them. A token names the system, the record's id in that system and the entity name, for
 * example "ab", an address book UID and "Contact".
 */
public class ContactTokenThreadLocal {

  private static final ThreadLocal<Set<String>> TOKENS = new ThreadLocal<Set<String>>() {
    @Override
    protected Set<String> initialValue() {
      return new HashSet<String>();
    }
  };

  private ContactTokenThreadLocal() {
  }

  /**
   * Adds the token for one record. Setting the same token twice keeps one copy.
   */
  public static void setToken(String system, String id, String entityName) {
    TOKENS.get().add(system + ":" + id + ":" + entityName);
  }

  /**
   * Drops every token the current thread holds.
   */
  public static void clearAllTokens() {
    TOKENS.get().clear();
  }
}
