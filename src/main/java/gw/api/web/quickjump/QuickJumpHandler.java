/*
 * Produces quick-jump autocomplete suggestions by having the configured quick-jump config parse
 * the typed text into matching commands, then gathering each command's suggestions into one array.
 * getSuggestions also records whether more results exist, and moreResultsExist reports that flag,
 * so it is only meaningful after a getSuggestions call on the same instance. A command that throws
 * is skipped, and any suggestions it added before failing are kept.
 */
package gw.api.web.quickjump;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.api.contact.AbstractAutoCompleteHandler;
import gw.api.contact.AutocompleteHandler;
import gw.api.contact.AutocompleteResult;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Handles quick jump suggestions as the user types
 */
@NotThreadSafe
public class QuickJumpHandler extends AbstractAutoCompleteHandler
{
  /**
   * Reset at the start of every getSuggestions call; set when the cap is reached or when any
   * processed command asks to be checked again on the next keystroke.
   */
  private boolean _moreResults;

  @SuppressWarnings("PMD.UnusedFormalParameter")
  @Override
  public AutocompleteResult[] getSuggestions( String textSoFar, int caretPos, Object... additionalArgs )
  {
    // With no quick-jump config available, there are no commands to match, so an empty array is
    // returned and the more-results flag keeps its previous value.
    QuickjumpConfig config = PLDependencies.getQuickjumpConfig();
    if( config == null )
    {
      return new AutocompleteResult[0];
    }

    List<AutocompleteResult> suggestions = new ArrayList<AutocompleteResult>();
    QuickjumpCommand[] possibleCommands = config.parseAndFindMatchingCommands( textSoFar );
    int count = 0;
    _moreResults = false;
    // With a limit of 10, at most 9 suggestions are collected, because the loop stops as soon as
    // count reaches 9.
    for( int i = 0; i < possibleCommands.length && count < AutocompleteHandler.SUGGESTION_LIMIT - 1; i++ ) //Save last slot for results-incomplete notification
    {
      QuickjumpCommand possibleCommand = possibleCommands[i];
      try
      {
        List<AutocompleteResult> commandSuggestions = possibleCommand.generateSuggestions( textSoFar );
        if( commandSuggestions != null && commandSuggestions.size() > 0 )
        {
          for( AutocompleteResult suggestion : commandSuggestions )
          {
            suggestions.add( suggestion );
            count++;
            // The break only leaves the inner loop; the outer loop's count condition then ends the
            // scan over commands.
            if( count >= AutocompleteHandler.SUGGESTION_LIMIT - 1 )
            {
              _moreResults = true;
              break;
            }
          }
        }
        // Runs even when the command produced no suggestions, so a command can mark results as
        // incomplete without adding any.
        if( possibleCommand.checkAgainOnNextKeystroke( textSoFar ) )
        {
          _moreResults = true;
        }
      }
      catch( Throwable t )
      {
        //A failing command is skipped so the remaining commands still produce suggestions
        t.printStackTrace();
      }
    }

    return suggestions.toArray( new AutocompleteResult[suggestions.size()] );
  }

  @Override
  public boolean moreResultsExist()
  {
    return _moreResults;
  }

  /**
   * If a suggestion can generate a result without the user typing anything, like "location" returning "locations",
   * then return true.
   */
  @Override
  public boolean waitForKeypress()
  {
    return false;
  }
}
