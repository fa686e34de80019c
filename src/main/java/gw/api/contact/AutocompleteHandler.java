package gw.api.contact;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;

/**
 * AutocompleteHandler supplies autocomplete suggestions for a text field.
 *
 * For an example implementation see gw.api.contact.AddressAutocompleteHandler
 */

@PublishInGosu
public interface AutocompleteHandler {
  /**
   * Read once when the interface is initialized, so later changes to the AutocompleteLimit
   * parameter do not affect it. AddressAutocompleteHandler uses it as its suggestion cap, and a
   * value of -1 there means no cap.
   */
  public static final int SUGGESTION_LIMIT = PLConfigParameters.AutocompleteLimit.getValue();

  /**
   * Retrieves suggestions based on the given text that has been typed so far in the text box.
   * The caret position is the zero based index at which the cursor is in the text box.
   *
   * @param textSoFar The textSoFar represents the text that has been typed in the text box thus far
   * @param caretPosition The caretPosition represents where the caret is in the text box.
   * @param additionalArgs Additional arguments passed in when calling getSuggestions().
   * @return an array of AutocompleteResult objects
   */
  public AutocompleteResult[] getSuggestions(String textSoFar, int caretPosition, Object...additionalArgs);

  /**
   * Indicates if the handler has more apparent results than could be returned
   *
   * @return true if there are more results than could be returned from a direct call to getSuggestions
   */
  public boolean moreResultsExist();

  /**
   * If true, the autocomplete list is not shown until the user types input.
   *
   * @return true to wait for user input before showing the autocomplete list.
   */
  public boolean waitForKeypress();

  /**
   * setCaretPosition sets the location in the text box at which the caret position is.
   *
   * @param position the location to set the position
   */
  void setCaretPosition(int position);

  /**
   * Returns the last known position which the caret is at in the text box.
   *
   * @return the last known caret position
   */
  int getCaretPosition();
}
