/*
 * Offers autocomplete suggestions by display-name prefix over contacts captured at construction,
 * and maps a chosen display name back to that contact's primary email.
 */
package gw.api.contact;

import entity.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactEmailAutocompleteHandler extends AbstractAutoCompleteHandler {
  private Contact[] _contacts;
  private boolean _moreExist = false;
  /**
   * Keyed by display name, so when two contacts share a name the later one's email wins.
   */
  private Map<String, String> _nameToEmailMap = new HashMap<String, String>();

  public ContactEmailAutocompleteHandler(Iterator<Contact> contacts) {
    ArrayList<Contact> list = new ArrayList<Contact>();
    while (contacts.hasNext()) {
      Contact c = contacts.next();
      _nameToEmailMap.put(c.getDisplayName(), c.getEmailAddress1());
      list.add(c);
    }
    _contacts = list.toArray(new Contact[list.size()]);
  }

  public ContactEmailAutocompleteHandler(Contact... contacts) {
    for (Contact c : contacts) {
      _nameToEmailMap.put(c.getDisplayName(), c.getEmailAddress1());
    }
    // Clones the varargs array so later changes to the caller's array do not alter the
    // suggestions.
    _contacts = contacts.clone();
  }

  public String getEmailForName(String name) {
    return _nameToEmailMap.get(name);
  }

  public AutocompleteResult[] getSuggestions(String textSoFar, int caretPos, Object... additionalArgs) {
    List<AutocompleteResult> resultList = new ArrayList<AutocompleteResult>();
    int count = 0;
    _moreExist = false;
    // Matching is case-sensitive and follows input order; once SUGGESTION_LIMIT matches are found
    // the rest are skipped and _moreExist is set, and only the kept matches are then sorted by
    // display text.
    for (Contact c : _contacts) {
      if (c.getDisplayName().startsWith(textSoFar)) {
        // The third argument is true only when the display name equals the typed text exactly.
        resultList.add(new AutocompleteResult(c.getDisplayName(), c.getDisplayName(),
                                              c.getDisplayName().equals( textSoFar )));
        count++;
        if (count >= SUGGESTION_LIMIT) {
          _moreExist = true;
          break;
        }
      }
    }
    AutocompleteResult[] result = resultList.toArray(new AutocompleteResult[resultList.size()]);
    Arrays.sort(result,new Comparator<AutocompleteResult>() {
      public int compare(AutocompleteResult o1, AutocompleteResult o2) {
          return o1.getDisplayText().compareTo(o2.getDisplayText());
      }
    });
    return result;
  }

  public boolean moreResultsExist() {
    return _moreExist;
  }

  public boolean waitForKeypress() {
    return false;
  }
}
