/*
 * Offers autocomplete over a fixed set of contacts captured at construction: getSuggestions
 * returns display names that start with the typed text, capped at SUGGESTION_LIMIT and sorted. A
 * name-to-email map built in the same pass lets a caller turn a chosen display name back into that
 * contact's first email address.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactEmailAutocompleteHandler implements AutocompleteHandler {
   private Contact [] _contacts;
   private boolean _moreExist = false;
   /**
    * When two contacts share a display name, the contact added last decides the email returned.
    */
   private Map<String,String> _nameToEmailMap = new HashMap<String, String>();

   public ContactEmailAutocompleteHandler(Iterator<Contact> iterator) {
      ArrayList<Contact> list = new ArrayList<Contact>();
      while (iterator.hasNext()){
         Contact contact = iterator.next();
         _nameToEmailMap.put(contact.getDisplayName(), contact.getEmailAddress1());
         list.add(contact);
      }
      _contacts = list.toArray(new Contact[list.size()]);
   }

   /**
    * The array is cloned so that later changes to the caller's array don't alter the suggestions.
    */
   public ContactEmailAutocompleteHandler(Contact... contacts) {
      for(Contact contact : contacts) {
         _nameToEmailMap.put(contact.getDisplayName(), contact.getEmailAddress1());
      }
      _contacts = contacts.clone();
   }

   public String getEmailForName(String name){
      return _nameToEmailMap.get(name);
   }

   /**
    * Matching uses case-sensitive startsWith, so an empty textSoFar matches every contact. The
    * third argument marks an exact match.
    */
   public AutocompleteResult[] getSuggestions(final String textSoFar, Object... additionalArgs) {
      List<AutocompleteResult> resultList = new ArrayList<AutocompleteResult>();
      int count = 0;
      _moreExist = false;
      // Matches are collected in contact order and only sorted afterwards, so when the limit is
      // hit the kept names are the first ones found, not the first alphabetically.
      for (Contact contact : _contacts) {
         if(contact.getDisplayName().startsWith(textSoFar)) {
            resultList.add(new AutocompleteResult(contact.getDisplayName(), contact.getDisplayName(), contact.getDisplayName().equals(textSoFar)));
            count ++;
            if (count >= SUGGESTION_LIMIT) {
               // The flag is set as soon as the limit is reached, without checking whether any
               // further contact matches.
               _moreExist = true;
               break;
            }
         }
      }
      AutocompleteResult[] result = resultList.toArray(new AutocompleteResult[resultList.size()]);

      Arrays.sort(result, new Comparator<AutocompleteResult>() {
         public int compare(AutocompleteResult o1, AutocompleteResult o2) {
            return o1.getDisplayText().compareTo(o2.getDisplayText());
         }
      });

      return result;
   }

   /**
    * If your list of possible suggestions has more items than you return from {@link #getSuggestions(String, Object[])} because of
    * some limit (like your database query has a max-results and you hit it) return true here.
    */
   public boolean moreResultsExist() {
      return _moreExist;
   }

   public boolean waitForKeypress() {
      return false;
   }
}
