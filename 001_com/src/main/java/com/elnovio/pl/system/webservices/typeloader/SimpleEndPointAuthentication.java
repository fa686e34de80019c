/*
 * Endpoint authentication that keeps a required username and password as XML attributes. The
 * password is stored in the form produced by doConvert and converted back on read.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class SimpleEndPointAuthentication extends EndPointAuthentication {
  public static final XMLAttributeDeclaration<String> USERNAME = XMLNodeMetadataBuilder.attribute("username", String.class).required().build();
  public static final XMLAttributeDeclaration<String> PASSWORD = XMLNodeMetadataBuilder.attribute("password", String.class).required().build();

  public String getUserName() {
    return getAttributeValue(USERNAME);
  }

  public void setUserName(String username) {
    setAttributeValue(USERNAME, username);
  }

  public String getPassword() {
    String password = getAttributeValue(PASSWORD);
    if(password != null) {
      password = doConvert(password);
    }
    return password;
  }

  /**
   * A null password is stored as an empty string, because doConvert returns "" for null.
   */
  public void setPassword(String password) {
    setAttributeValue(PASSWORD, doConvert(password));
  }


  /**
   * Rotates ASCII letters 13 places and keeps their case, so applying it twice returns the input;
   * for example, 'a' gives 'n'.
   */
  public String doConvert(String in) {
    StringBuffer tempReturn = new StringBuffer();
    if (in != null) {
      for (int i = 0; i < in.length(); i++) {
        int abyte = in.charAt(i);
        // Bit 32 is cleared so lowercase letters compare as uppercase, and OR-ing it back restores
        // both the case and every non-letter character.
        int cap = abyte & 32;
        abyte &= ~cap;
        abyte = abyte >= 'A' && abyte <= 'Z' ? ((abyte - 'A' + 13) % 26 + 'A') : abyte;
        abyte |= cap;
        tempReturn.append((char) abyte);
      }
    }
    return tempReturn.toString();
  }

  @Override
  public void copyValuesFrom(EndPointAuthentication authentication) {
    if(authentication instanceof SimpleEndPointAuthentication) {
      setUserName(((SimpleEndPointAuthentication)authentication).getUserName());
      // getPassword returns the plain value and setPassword converts it again, so the stored form
      // matches the source's stored form.
      setPassword(((SimpleEndPointAuthentication)authentication).getPassword());
    }
  }
}
