/*
 * Keeps the caret position for autocomplete handlers, starting at 0 unless a constructor supplies
 * it, so subclasses only need to provide suggestions and result flags.
 */
package gw.api.contact;

public abstract class AbstractAutoCompleteHandler implements AutocompleteHandler {
  private int _caretPos = 0;
  
  public AbstractAutoCompleteHandler() {
  }
  
  public AbstractAutoCompleteHandler(int initCaretPos) {
    _caretPos = initCaretPos;
  }
  
  @Override
  public void setCaretPosition(final int caretPosition) {
    _caretPos = caretPosition;
  }

  @Override
  public int getCaretPosition() {
    return _caretPos;
  }
}
