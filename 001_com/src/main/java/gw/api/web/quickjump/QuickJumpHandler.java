package gw.api.web.quickjump;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickJump autocomplete handler, which will search through the list of
 * QuickjumpCommands and get the matching suggestions.
 */
public class QuickJumpHandler implements AutocompleteHandler {

  /**
   * Per-instance state written by getSuggestions and read by moreResultsExist, so one handler
   * answers for its most recent call only.
   */
  private boolean _moreResults;
  
  /**
   * Return suggestions for the given strings, and record whether more results
   * than those returned exist.
   */
  @Override
  public AutocompleteResult[] getSuggestions(String textSoFar, Object... additionalArgs) {
    QuickjumpConfig config = PLDependencies.getQuickjumpConfig();
    if (config == null) {
      return new AutocompleteResult[0];
    }

    ArrayList<AutocompleteResult> suggestions = new ArrayList<AutocompleteResult>();

    /**
     * Retrieve the arrays of matching commands given our incomplete entry.
     */
    QuickjumpCommand[] possibleCommands = config.parseAndFindMatchingCommands(textSoFar);
    int count = 0;
    // Reset on every call that reaches the search, so an earlier call's flag does not carry over.
    _moreResults = false;

    /**
     * Iterate through the possible commands and collect the suggestions each of them
     * generates for the incomplete string given. The amount of suggestions
     * is capped by the SUGGESTION_LIMIT constant in AutocompleteHandler.
     */
    for (int i = 0; i < possibleCommands.length && count < SUGGESTION_LIMIT - 1; i++) {
      QuickjumpCommand possibleCommand = possibleCommands[i];
      try {
        List<AutocompleteResult> commandSuggestions = possibleCommand.generateSuggestions(textSoFar);
        if (commandSuggestions != null && commandSuggestions.size() > 0) {
          for (AutocompleteResult suggestion : commandSuggestions) {
            suggestions.add(suggestion);
            count++;
            if (count >= SUGGESTION_LIMIT - 1)
            {
              _moreResults = true;
              // Leaves only this command's list; the outer loop condition then ends the search as
              // well.
              break;
            }
          }
        }
        /**
         * Command might accept argument(s) as detailed in subsequent keystrokes.
         */
        if (possibleCommand.checkAgainOnNextKeystroke(textSoFar)) {
          // Reports more results even when nothing was cut, so the dropdown is asked again on the
          // next keystroke.
          _moreResults = true;
        }
      }
      catch (Throwable t) {
        /**
         * Print this error, but do not re-throw it.
         */
        t.printStackTrace();
      }
    }

    return suggestions.toArray(new AutocompleteResult[0]);
  }

  /**
   * Whether more results exist than those returned by the last call to getSuggestions().
   */
  @Override
  public boolean moreResultsExist() {
    return _moreResults;
  }

  /**
   * Whether the search bar should wait until the user stops typing (pauses) before
   * calling getSuggestions.
   */
  @Override
  public boolean waitForKeypress() {
    return false;
  }
}
