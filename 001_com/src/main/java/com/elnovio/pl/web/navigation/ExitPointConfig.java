package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

/**
 * Configuration for an ExitPoint. Verification rejects logout combined with popup, and popup sizes
 * that are set only partly.
 */
public class ExitPointConfig extends LocationConfig {

  private String _url;            //The url
  private boolean _popup;         //Whether this is a popup. If false, the location will replace the current location
  private boolean _logout;        //Whether clicking on this ExitPoint will cause the user to logout
  /**
   * Zero or negative width and height mean no fixed size. The popup is then made resizable.
   */
  private int _width;             //The popup width
  private int _height;            //The popup height
  private String _target;         //The popup window target name


  public void setUrl( String url ) {
    _url = url;
  }

  public void setPopup( boolean popup ) {
    _popup = popup;
  }

  public void setLogout( boolean logout ) {
    _logout = logout;
  }

  public void setWidth( int width ) {
    _width = width;
  }

  public void setHeight( int height ) {
    _height = height;
  }

  public void setTarget( String target ) {
    _target = target;
  }

  public String getUrl() {
    return _url;
  }

  public boolean isPopup() {
    return _popup;
  }

  public boolean isLogout() {
    return _logout;
  }

  public int getWidth() {
    return _width;
  }

  public int getHeight() {
    return _height;
  }

  public String getTarget() {
    return _target;
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context ) {
    super.onVerifyWithTypesPopulated( context );

    // A logout exit point redirects the page itself, so it can never be a popup.
    if ( isLogout() && isPopup() ) {
      context.addError( this, "cannot have both \"logout\" and \"popup\" set to true", null );
    }
    // Width and height only make sense as popup window features.
    if ( !isPopup() && (getWidth() > 0 || getHeight() > 0) ) {
      context.addError( this, "cannot set a value for \"width\" or \"height\" unless \"popup\" is true", null );
    }
    // For example, width 400 with height 0 is rejected. Set both or neither.
    if ((getWidth() <= 0 && getHeight() > 0) || (getWidth() > 0 && getHeight() <= 0)) {
      context.addError( this, "must set a value for both \"width\" *and* \"height\", or for neither", null );
    }
  }

   protected void verifyFileName( PCFVerificationContextImpl context ) {
    // allow anything
  }

  public CharSequence getDestinationSuperClassName() {
    return "pcf.api.TargetableDestination";
  }
}
