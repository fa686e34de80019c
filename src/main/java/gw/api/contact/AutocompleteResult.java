/*
 * An immutable suggestion holding the text to insert, the text to display and a terminal flag.
 */
package gw.api.contact;

import gw.lang.PublishInGosu;

@PublishInGosu
public class AutocompleteResult {
  private final String text;
  private final String displayText;
  private final boolean terminal;

  /**
   * The arguments are stored as given, in order: text, displayText, terminal.
   */
  public AutocompleteResult(String text, String displayText, boolean terminal) {
    this.displayText = displayText;
    this.terminal = terminal;
    this.text = text;
  }

  public String getDisplayText() {
    return displayText;
  }

  public boolean isTerminal() {
    return terminal;
  }

  public String getText() {
    return text;
  }
}
