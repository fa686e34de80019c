/*
 * Defines one LocationConstructor subclass per page or popup location. Each fixes the location id
 * in its constructor and offers a typed getDestination that packs its arguments into an Object
 * array for createDestination. Callers with a fixed id use the shared static instances declared at
 * the top. TeamTreeDataPageConstructor and FailurePageConstructor have no static instance, since
 * their id is supplied when they are built. Array order follows parameter order, so each value's
 * position in the array is what createDestination receives.
 */
package com.elnovio.pl.web.navigation;

import entity.User;

import gw.api.print.ListViewPrintOptions;
import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.Collection;

public class PLConstructors {

  protected static Collection<LocationConstructor> _allConstructors = new ArrayList<LocationConstructor>();

  /**
   * Shared instances created once at class load; the subclasses add no fields of their own, so one
   * object serves every caller of that location.
   */
  public static final ErrorConstructor DefaultErrorPage = new ErrorConstructor();
  
  public static final MessageControlForSOOListConstructor MessageControlForSOOList = new MessageControlForSOOListConstructor();
  public static final WebMessageWorksheetConstructor WebMessageWorksheet = new WebMessageWorksheetConstructor();

  public static final LoginConstructor Login = new LoginConstructor();
  public static final LogoutConstructor Logout = new LogoutConstructor();

  public static final PrintOptionPopupConstructor PrintOptionPopup = new PrintOptionPopupConstructor ();
  public static final UserContactDetailPopupConstructor UserContactDetailPopup = new UserContactDetailPopupConstructor ();

  public static class ErrorConstructor extends LocationConstructor {

    public ErrorConstructor () {
      super( "Error" );
    }
    
    /**
     * Packs message, exception text and stack trace in that order; swapping them would swap the
     * values the Error location receives.
     */
    public Destination getDestination(java.lang.String message, java.lang.String exception, java.lang.String stackTrace) {
      return createDestination( new Object[]{message, exception, stackTrace} );
    }
    
  }
  
  public static class MessageControlForSOOListConstructor extends LocationConstructor {

    public MessageControlForSOOListConstructor () {
      super( "MessageControlForSOOList" );
    }
    
    /**
     * The int and long arguments are autoboxed to Integer and Long inside the Object array.
     */
    public Destination getDestination(int DestinationId, java.lang.String DestinationName, long SOOKeyValue, java.lang.String SOOName) {
      return createDestination( new Object[]{DestinationId, DestinationName, SOOKeyValue, SOOName} );
    }

  }

  public static class TeamTreeDataPageConstructor extends LocationConstructor {

    /**
     * The location id comes from the caller, so one class can build destinations for any team data
     * page name.
     */
    public TeamTreeDataPageConstructor (String teamDataPage) {
      super (teamDataPage);
    }

    public Destination getDestination(java.lang.String sourcePage, TeamModel teamData) {
      return createDestination( new Object[]{sourcePage, teamData} );
    }

  }

  public static class WebMessageWorksheetConstructor extends LocationConstructor {

    public WebMessageWorksheetConstructor () {
      super( "WebMessageWorksheet" );
    }
    
    public Destination getDestination() {
      // Passes an empty array because this getDestination takes no arguments.
      return createDestination( new Object[]{} );
    }

  }
  
  public static class FailurePageConstructor extends LocationConstructor
  {

    public FailurePageConstructor ( LocationKey locationKey)
    {
      // The id is read from the key before the superclass constructor runs, so a null locationKey
      // throws NullPointerException here.
      super( locationKey.getLocationId() );
    }
    
    public Destination getDestination()
    {
      return createDestination( new Object[]{} );
    }

  }

  public static class LoginConstructor extends LocationConstructor {

    public LoginConstructor () {
      super( "Login" );
    }
    
    /**
     * Packs the pending destination and the entry-point exception, in that order.
     */
    public Destination getDestination(Destination destination, java.lang.Exception entryPointException) {
      return createDestination( new Object[]{destination, entryPointException} );
    }

  }
  
  public static class LogoutConstructor extends LocationConstructor {

    public LogoutConstructor () {
      // Takes its id from LocationKeys.LOGOUT_PAGE rather than from a literal as the other fixed
      // constructors do.
      super( LocationKeys.LOGOUT_PAGE.getLocationId() );
    }
    
    public Destination getDestination(java.lang.String targetUrl) {
      return createDestination( new Object[]{targetUrl} );
    }

  }
  
  // Helper constructors
  public static class PrintOptionPopupConstructor extends LocationConstructor
  {
    public PrintOptionPopupConstructor()
    {
      super("PrintOptionPopup");
    }

    public Destination getDestination(ListViewPrintOptions options)
    {
      return createDestination(new Object[]{options});
    }
  }

  public static class UserContactDetailPopupConstructor extends LocationConstructor
  {
    public UserContactDetailPopupConstructor()
    {
      super("UserContactDetailPopup");
    }

    public Destination getDestination(User viewUser)
    {
      return createDestination(new Object[]{viewUser});
    }
  }

}
