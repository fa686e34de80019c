package com.elnovio.pl.web.autocomplete;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * An SPI interface for getting suggestions when text is entered in the PCF editor.
 * <p/>
 * Implementers must provide complete implementations of 'getSuggestions', 'moreResultsExist', and 'waitForKeypress'
 * for their suggestions to appear properly in the autocompletion drop down.
 * <p/>
 * Additionally, at compile time, an AutocompleteHandler must be set on a variable using the
 * 'setAutocompleteHandler()' function in local or global scope.  For instance, to set an autocompleter
 * on the 'code' attribute for a plugin, use the following template:
 * <p/>
 * <pre><code>
 * class LocationEntryVerifier implements PCFVerifier {
 *   function verify (verifyContext : PCFVerificationContext) : IVerificationResult {
 *     verifyContext.setAutocompleteHandler("code","com.mycompany.plugin.MyAutocompleteHandler")
 *   }
 * }
 * </code></pre>
 * <p/>
 * <strong>Note:</strong>  In practice, 'com.mycompany.plugin.MyAutocompleteHandler' needs
 * to be fully qualified.
 */
@PublishInGosu
public interface AutocompleteHandler {

  /**
   * The number of suggestions you get back from 'getSuggestions'. Set by the AutocompleteLimit config parameter
   */
  @Scriptable
  public final int SUGGESTION_LIMIT = PLConfigParameters.AutocompleteLimit.getValue().intValue();

  /**
   * May be +true+ or +false+. If true, the user will be able to scroll to additional values.  If false, user can only
   * see the set of SUGGESTION_LIMIT values that have been returned thus far
   */
  @Scriptable
  public boolean moreResultsExist();

  /**
   * Returns an array of suggestions for matching partial text. This array is positionally important, and should be
   * sorted according to the same criterion that was used to query the set.
   *
   * @param partialText   the text the user has entered thus far
   * @param functionArgs  the same arguments that are passed to the handled function i.e. the function arguments
   *                      excepting 'this'
   * @return an array of suggestions for the string
   */
  @Scriptable
  public AutocompleteResult[] getSuggestions(String partialText, Object... functionArgs);

  /**
   * May be +true+ or +false+. If true, indicates that the autocompleter should not activate on every keypress, only
   * after activate request (ctrl+space) AND another regular keypress. It will not interfere with regular autocompletion
   * behaviour such as populating cell contents on navigation.
   */
  @Scriptable
  public boolean waitForKeypress();

}
