/*
 * Holds one keyboard shortcut: an event id and a key string. It builds map keys that scope a
 * shortcut to a top-level panel and to whether it opens a menu, and it can strip known key words
 * from the key.
 */
package com.elnovio.pl.web.action;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shortcut {
  private static final List<String> wordsInShortcuts = ImmutableList.of(
          "ALT",
          "SHIFT",
          "ENTER",
          "SPACE",
          "HOME",
          "END",
          "UP",
          "DOWN",
          "LEFT",
          "RIGHT",
          "DELETE",
          "META",
          "BACKSPACE"
  );

  /**
   * The pattern is a non-capturing alternation of the listed words, for example
   * (?:ALT|SHIFT|…|BACKSPACE).
   */
  private static final Pattern wordsPattern = Pattern.compile(
          "(?:" + String.join("|", wordsInShortcuts) + ")"
  );

  private String _eventId;
  private String _key;
  /**
   * Unlike DEFAULT_KEY, the delimiter is not final.
   */
  public static String SHORTCUT_KEY_TOKEN_DELIMITER = "::";
  public static final String DEFAULT_KEY = "ENTER"; // Default shortcut key

  private Shortcut() {}

  public Shortcut(String eventId, String key) {
    _eventId = eventId;
    _key = key;
  }

  // Returns the Shortcut key for a dictionary lookup
  public static String getScopedKey(String panelName, String shortcutKey) {
    return panelName + SHORTCUT_KEY_TOKEN_DELIMITER + shortcutKey;
  }

  // Add the key to the shortcut map. This key is used to uniquely identify this shortcut for a Panel
  public void addShortcutToIdMap(Map<String, String> map, TopLevelPanelName panelName, boolean shortcutOpensMenu) {

    // For a panel named P, key ENTER and shortcutOpensMenu false, the map key is P::ENTER::false.
    // The same key with shortcutOpensMenu true gets a separate entry.
    String mapKey = getScopedKey(panelName.name(), _key) + SHORTCUT_KEY_TOKEN_DELIMITER + shortcutOpensMenu;
    // A duplicate key keeps only the latest event id. The old id is read only for the debug
    // message, when debug logging is on.
    if (map.containsKey(mapKey)) {
      if (PLLoggerCategory.UI.isDebugEnabled()) {
        String oldEventId = map.get(mapKey);
        PLLoggerCategory.UI.debug("Render context already contains shortcut: {} . Replacing old eventID: [{}] with [{}]",
          new Object[]{mapKey, oldEventId, _eventId});
      }
      map.replace(mapKey, _eventId);
    } else {
      map.put(mapKey, _eventId);
    }
  }

  public String getKey() {
    return _key;
  }

  /**
   * Each occurrence of a listed word is removed and other characters are kept. For example,
   * "ALT+SHIFT+S" becomes "++S".
   */
  public String getKeyWithoutShortcutWords() {
    Matcher matcher = wordsPattern.matcher(_key);
    return matcher.replaceAll("");
  }
}
