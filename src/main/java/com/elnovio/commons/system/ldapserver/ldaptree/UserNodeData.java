package com.elnovio.commons.system.ldapserver.ldaptree;

/**
 * The user fields one LDAP user entry is built from, read in one pass over the users. The used
 * flag marks data that already has an entry, so a user reached twice gets one entry.
 */
public class UserNodeData {
  private final String _userName;
  private final boolean _locked;
  private final String _emailAddress1;
  private final String _faxPhone;
  private final String _firstName;
  private final String _lastName;
  private final String _homePhone;
  private final String _cellPhone;
  private final String _displayName;
  private boolean _used;

  public UserNodeData(String userName, boolean locked, String emailAddress1, String faxPhone, String firstName,
                      String lastName, String homePhone, String cellPhone, String displayName) {
    _userName = userName;
    _locked = locked;
    _emailAddress1 = emailAddress1;
    _faxPhone = faxPhone;
    _firstName = firstName;
    _lastName = lastName;
    _homePhone = homePhone;
    _cellPhone = cellPhone;
    _displayName = displayName;
  }

  public String getUserName() { return _userName; }
  public boolean isLocked() { return _locked; }
  public String getEmailAddress1() { return _emailAddress1; }
  public String getFaxPhone() { return _faxPhone; }
  public String getFirstName() { return _firstName; }
  public String getLastName() { return _lastName; }
  public String getHomePhone() { return _homePhone; }
  public String getCellPhone() { return _cellPhone; }
  public String getDisplayName() { return _displayName; }

  public boolean isUsed() { return _used; }
  public void setUsed() { _used = true; }
}
