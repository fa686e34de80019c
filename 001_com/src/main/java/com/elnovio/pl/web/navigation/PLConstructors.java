/*
 * Provides one shared, ready-made constructor object per named platform location. Each nested
 * class passes a fixed location name to LocationConstructor and offers a typed getDestination that
 * packs its arguments, in parameter order, into an Object array for createDestination. Callers use
 * the public static fields rather than creating new instances, except for the two classes whose
 * location id comes from a constructor argument.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.domain.community.UserBase;

import gw.api.contact.AddressBookMatch;
import gw.api.print.ListViewPrintOptions;
import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Location constructors for platform locations.
 */
public class PLConstructors {
  protected static Collection<LocationConstructor> _allConstructors = new ArrayList<LocationConstructor>();
  
  /**
   * Each public static field is created once when the class loads and is then shared by every
   * caller, so these constructors keep no per-request state of their own.
   */
  public static ErrorConstructor DefaultErrorPage = new ErrorConstructor();
  
  public static MessageControlForSOOListConstructor MessageControlForSOOList = new MessageControlForSOOListConstructor();
  
  public static AddressBookSearchConstructor AddressBookSearch = new AddressBookSearchConstructor();
  
  public static AddressBookMatchWorksheetConstructor AddressBookMatchWorksheet = new AddressBookMatchWorksheetConstructor();
  
  public static ContactMatchWorksheetConstructor ContactMatchWorksheet = new ContactMatchWorksheetConstructor();
  
  public static WebMessageWorksheetConstructor WebMessageWorksheet = new WebMessageWorksheetConstructor();
  
  public static LoginConstructor Login = new LoginConstructor();
  
  public static PrintOptionPopupConstructor PrintOptionPopup = new PrintOptionPopupConstructor();
  
  public static UserContactDetailPopupConstructor UserContactDetailPopup = new UserContactDetailPopupConstructor();

  public static class ErrorConstructor extends LocationConstructor {  
    public ErrorConstructor() {  
      super("Error");  
    }  

    /**
     * Array positions follow the parameter order, so swapping arguments here would change which
     * value the location receives in each slot.
     */
    public Destination getDestination(String message, String exception, String stackTrace) {  
      return createDestination(new Object[] {message, exception, stackTrace});  
    }  

  }

  public static class MessageControlForSOOListConstructor extends LocationConstructor {  
    public MessageControlForSOOListConstructor() {  
      super("MessageControlForSOOList");  
    }  

    /**
     * The two int arguments are autoboxed to Integer when they are placed in the Object array.
     */
    public Destination getDestination(int DestinationId, String DestinationName, int SOOKeyValue, String SOOName) {  
      return createDestination(new Object[] {DestinationId, DestinationName, SOOKeyValue, SOOName});  
    }  

  }

  public static class AddressBookSearchConstructor extends LocationConstructor {  
    public AddressBookSearchConstructor() {  
      super("AddressBookSearch");  
    }  

    public Destination getDestination() {  
      // A location with no parameters still gets an array, just an empty one, rather than null.
      return createDestination(new Object[0]);  
    }  

  }

  public static class TeamTreeDataPageConstructor extends LocationConstructor {  
    /**
     * The location id comes from the caller instead of a fixed literal, so one class can serve
     * several pages, and no static instance is declared for it.
     */
    public TeamTreeDataPageConstructor(String teamDataPage) {  
      super(teamDataPage);  
    }  

    public Destination getDestination(String sourcePage, TeamModel teamData) {  
      return createDestination(new Object[] {sourcePage, teamData});  
    }  

  }

  public static class AddressBookMatchWorksheetConstructor extends LocationConstructor {  
    public AddressBookMatchWorksheetConstructor() {  
      super("AddressBookMatchWorksheet");  
    }  

    public Destination getDestination(AddressBookMatch abm) {  
      return createDestination(new Object[] {abm});  
    }  

  }

  public static class ContactMatchWorksheetConstructor extends LocationConstructor {  
    public ContactMatchWorksheetConstructor() {  
      super("ContactMatchWorksheet");  
    }  

    /**
     * The signature matches AddressBookMatchWorksheetConstructor, but the destination is built for
     * the ContactMatchWorksheet location instead.
     */
    public Destination getDestination(AddressBookMatch abm) {  
      return createDestination(new Object[] {abm});  
    }  

  }

  public static class WebMessageWorksheetConstructor extends LocationConstructor {  
    public WebMessageWorksheetConstructor() {  
      super("WebMessageWorksheet");  
    }  

    public Destination getDestination() {  
      return createDestination(new Object[0]);  
    }  

  }

  public static class FailurePageConstructor extends LocationConstructor {  
    public FailurePageConstructor(LocationKey locationKey) {  
      // The id is read from the key while the superclass constructor call is being set up, so a
      // null locationKey throws NullPointerException before any construction happens.
      super(locationKey.getLocationId());  
    }  

    public Destination getDestination() {  
      return createDestination(new Object[0]);  
    }  

  }

  public static class LoginConstructor extends LocationConstructor {  
    public LoginConstructor() {  
      super("Login");  
    }  

    /**
     * Both the target Destination and the entry-point exception are stored as location parameters,
     * in that order.
     */
    public Destination getDestination(Destination destination, Exception entryPointException) {  
      return createDestination(new Object[] {destination, entryPointException});  
    }  

  }

  public static class PrintOptionPopupConstructor extends LocationConstructor {  
    public PrintOptionPopupConstructor() {  
      super("PrintOptionPopup");  
    }  

    public Destination getDestination(ListViewPrintOptions options) {  
      return createDestination(new Object[] {options});  
    }  

  }

  public static class UserContactDetailPopupConstructor extends LocationConstructor {  
    public UserContactDetailPopupConstructor() {  
      super("UserContactDetailPopup");  
    }  

    public Destination getDestination(UserBase viewUser) {  
      return createDestination(new Object[] {viewUser});  
    }  

  }

  }
