/*
 * Defines the page-location constructors for this navigation package. Each nested class passes a
 * location id to LocationConstructor and offers a typed getDestination that packs its arguments,
 * in parameter order, into the Object array given to createDestination. Most classes hard-code
 * their id. TeamTreeDataPageConstructor and FailurePageConstructor take theirs from the caller,
 * and only the hard-coded ones get a shared static instance.
 */
package com.elnovio.pl.web.navigation;

import entity.User;

import gw.api.print.ListViewPrintOptions;
import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.Collection;

public class PLConstructors {

  protected static Collection<LocationConstructor> _allConstructors = new ArrayList<>();

  /**
   * Shared instances are built once, during class initialisation, and each keeps the location id
   * fixed in its no-argument constructor.
   */
  public static ErrorConstructor DefaultErrorPage = new ErrorConstructor();
  public static MessageControlForSOOListConstructor MessageControlForSOOList = new MessageControlForSOOListConstructor();
  public static WebMessageWorksheetConstructor WebMessageWorksheet = new WebMessageWorksheetConstructor();
  public static LoginConstructor Login = new LoginConstructor();
  public static LogoutConstructor Logout = new LogoutConstructor();
  public static PrintOptionPopupConstructor PrintOptionPopup = new PrintOptionPopupConstructor();
  public static UserContactDetailPopupConstructor UserContactDetailPopup = new UserContactDetailPopupConstructor();

  public static class ErrorConstructor extends LocationConstructor {
    public ErrorConstructor() {
      super("Error");
    }

    /**
     * The array slot is the only link between an argument and its position, so swapping message
     * and exception would still compile and silently change slots 0 and 1.
     */
    public Destination getDestination(String message, String exception, String stackTrace) {
      return createDestination(new Object[]{message, exception, stackTrace});
    }
  }

  public static class MessageControlForSOOListConstructor extends LocationConstructor {
    public MessageControlForSOOListConstructor() {
      super("MessageControlForSOOList");
    }

    public Destination getDestination(int DestinationId, String DestinationName, long SOOKeyValue, String SOOName) {
      // DestinationId and SOOKeyValue are autoboxed into Integer and Long when stored in the
      // Object array.
      return createDestination(new Object[]{DestinationId, DestinationName, SOOKeyValue, SOOName});
    }
  }


  /**
   * A Team Tree page is identified by the location id passed into this constructor;
   * its destination carries the source page and the backing {@link TeamModel}.
   */
  public static class TeamTreeDataPageConstructor extends LocationConstructor {
    /**
     * The caller supplies the location id, so one class can serve any number of team tree pages,
     * and no shared instance is declared for it.
     */
    public TeamTreeDataPageConstructor(String teamDataPage) {
      super(teamDataPage);
    }

    public Destination getDestination(String sourcePage, TeamModel teamData) {
      return createDestination(new Object[]{sourcePage, teamData});
    }
  }
  
  public static class WebMessageWorksheetConstructor extends LocationConstructor {
    public WebMessageWorksheetConstructor() {
      super("WebMessageWorksheet");
    }

    public Destination getDestination() {
      // An empty array yields a destination that carries no arguments.
      return createDestination(new Object[]{});
    }
  }

  public static class FailurePageConstructor extends LocationConstructor {
    public FailurePageConstructor(LocationKey locationKey) {
      // The id is read from the key at construction, so callers choose the page by passing a
      // LocationKey instead of a literal.
      super(locationKey.getLocationId());
    }
    
    public Destination getDestination() {
      return createDestination(new Object[]{});
    }
  }

  
  public static class LoginConstructor extends LocationConstructor {
    public LoginConstructor() {
      super("Login");
    }

    public Destination getDestination(Destination source, Exception exception) {
      // Slot 0 holds the destination to come back to and slot 1 the exception, which may be passed
      // even when no error occurred, as nothing here checks it.
      return createDestination(new Object[]{source, exception});
    }  
  }

  public static class LogoutConstructor extends LocationConstructor {
    public LogoutConstructor() {
      // This is the only shared instance whose id comes from LocationKeys rather than a string
      // literal.
      super(LocationKeys.LOGOUT_PAGE.getLocationId());
    }

    public Destination getDestination(String url) {
      return createDestination(new Object[]{url});
    }
  }

  public static class PrintOptionPopupConstructor extends LocationConstructor {
    public PrintOptionPopupConstructor() {
      super("PrintOptionPopup");
    }

    public Destination getDestination(ListViewPrintOptions options) {
      return createDestination(new Object[]{options});
    }
  }

  public static class UserContactDetailPopupConstructor extends LocationConstructor {
    public UserContactDetailPopupConstructor() {
      super("UserContactDetailPopup");
    }

    public Destination getDestination(User viewUser) {
      return createDestination(new Object[]{viewUser});
    }
  }

}
