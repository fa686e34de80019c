/*
 * Supports searching for a safe-ordered object by name within one message destination.
 * runSearchQuery returns a three-element array, which navigateToSearchResult reads back by
 * position to open the object's message list. The isSearchAvailable overloads ask the messaging
 * helper whether name lookup is possible.
 */
package gw.api.messaging;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.PLConstructors;

import entity.KeyableBean;

import gw.api.admin.EventMessage;
import gw.api.locale.DisplayKey;

import java.io.Serializable;

import pcf.api.Location;

/**
 * Helper class for the 'Search for a Safe-Ordered Object' link in the 'Messaging' list views
 */
public class SOOMessageSearchItemUtil {
  public static Object runSearchQuery(String safeOrderObjectName, int destId, String destName) {
    KeyableBean soo = null;
    safeOrderObjectName = safeOrderObjectName.trim();
    // A blank name after trimming skips the lookup, so soo stays null and the method returns null.
    if (safeOrderObjectName.length() > 0)
      soo = PLDependencies.getMessagingHelper().findPrimaryObjectByName(destId, safeOrderObjectName);
    if (soo == null)
      return null;

    EventMessage[] eventMessages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId, soo.getID().getValue());
    // An object with no messages is still returned when the current top page is
    // MessageControlForDestinationList (compared ignoring case); elsewhere it yields null.
    if (eventMessages.length == 0 &&
        !PLDependencies.getNavigator().getTopLocation().getId().equalsIgnoreCase("MessageControlForDestinationList"))
      return null;

    // Layout is object, destination id and destination name. navigateToSearchResult casts these
    // positions, so the order must not change.
    return new Object[]{soo, destId, destName};
  }

  public void navigateToSearchResult(Object searchResult) {
    Object[] array = (Object[])searchResult;
    KeyableBean safeOrderObject = (KeyableBean)array[0];
    // Valid because the int destId was autoboxed to Integer when the array was built.
    Integer destinationId = (Integer)array[1];
    String destinationName = (String)array[2];
    long sooKeyValue = safeOrderObject.getID().getValue();
    String sooName = PLDependencies.getMessagingHelper().getSafeOrderObjectName(safeOrderObject);

    PLConstructors.MessageControlForSOOList.getDestination(destinationId, destinationName, sooKeyValue, sooName).go();
  }

  public static String getSOOName(KeyableBean safeOrderObject) {
    return PLDependencies.getMessagingHelper().getSafeOrderObjectName(safeOrderObject);
  }

  public Location navigateToSearchPage(String searchText) {
    // Clears the page's pending messages before returning the current page.
    PLDependencies.getNavigator().getTopLocation().getWebMessageContext().clearMessages();
    return PLDependencies.getNavigator().getTopLocation();
  }

  protected void modifySearchPageCriteria(Serializable searchCriteria, String searchText) {
  }

  public String getValidationError(String searchText) {
    return  DisplayKey.get("Java.Messaging.SOOMessageSearch.Error", searchText);
  }


  /**
   * This overload checks the default primary object type; the one below checks the given
   * destination.
   */
  public static boolean isSearchAvailable() {
    return PLDependencies.getMessagingHelper().canFindPrimaryObjectByName(PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType());
  }

  public static boolean isSearchAvailable(int destId) {
    return PLDependencies.getMessagingHelper().canFindPrimaryObjectByName(destId);
  }
}
