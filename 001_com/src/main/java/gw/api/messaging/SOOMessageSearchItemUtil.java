package gw.api.messaging;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PLConstructors;

import gw.api.admin.EventMessage;

import java.io.Serializable;

/**
 * Provides the implementation details needed to search for messaging information
 * by safe-ordered object.
 */
public class SOOMessageSearchItemUtil {
  /**
   * Return the searchResult object if a valid SOO name was found, null otherwise
   */
  public static Object runSearchQuery(String safeOrderObjectName, Double destId, String destinationName)
  {
    // Search for the SOO object with this name
    KeyableBean soo = null;
    // The name must not be null. A name that is blank after trimming skips the lookup and yields
    // null.
    safeOrderObjectName = safeOrderObjectName.trim();
    if ( safeOrderObjectName.length() > 0 ) {
      soo = PLDependencies.getMessagingHelper().findSOOByName( safeOrderObjectName );
    }

    if ( soo == null )
    {
      return null;  // no SOO found
    }

    // Get the messages for this SOO and destination
    EventMessage[] eventMessages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId.intValue(), soo.getId().getValue());

    // Even with no messages, a result is returned when the top page is
    // MessageControlForDestinationList, compared case-insensitively.
    if ( (eventMessages.length == 0) &&
         !PLDependencies.getNavigator().getTopLocation().getId().equalsIgnoreCase("MessageControlForDestinationList")) {
      return null;  // no Messages found
    }

    // The result holds the safe-ordered object, the destination id truncated from the Double (3.0
    // gives 3), and the destination name. navigateToSearchResult reads them in this order.
    return new Object[]{ soo, new Integer(destId.intValue()), destinationName };
  }

  public void navigateToSearchResult(Object searchResult)
  {
    // Expects the array built by runSearchQuery; any other shape fails on the casts.
    Object[] array = (Object[]) searchResult;
    KeyableBean safeOrderObject = (KeyableBean) array[0];
    Integer destinationId = (Integer) array[1];
    String destinationName = (String) array[2];

    Integer sooKeyValue = new Integer(safeOrderObject.getId().getValue());
    String sooName = PLDependencies.getMessagingHelper().getSafeOrderObjectName(safeOrderObject);

    PLConstructors.MessageControlForSOOList.getDestination(
            destinationId, destinationName, sooKeyValue, sooName).go();
  }

  public static String getSOOName( KeyableBean safeOrderObject )
  {
    return PLDependencies.getMessagingHelper().getSafeOrderObjectName(safeOrderObject);
  }

  public Location navigateToSearchPage( String searchText )
  {
    // Clears the page messages and stays on the current top location; searchText is not used.
    PLDependencies.getNavigator().getTopLocation().getWebMessageContext().clearMessages();
    return PLDependencies.getNavigator().getTopLocation();
  }

  protected void modifySearchPageCriteria( Serializable searchCriteria, String searchText )
  {
  }

  public String getValidationError(String searchText)
  {
    // The search text is inserted into the localized error message.
    return PLDisplayKeys.Java_Messaging_SOOMessageSearch_Error.localize(new String[]{searchText});
  }

  /**
  Return true if safe-ordered objects can be searched for by name
   */
  public static boolean isSearchAvailable() {
    return PLDependencies.getMessagingHelper().canFindSOOByName();
  }
}
