package gw.plugin.credentials;

/**
 * A username with its password, as a credentials plugin hands them out.
 */
public class UsernamePasswordPairBase
{
  private String _username;
  private String _password;

  public UsernamePasswordPairBase( String username, String password )
  {
    _username = username;
    _password = password;
  }

  public String getUsername()
  {
    return _username;
  }

  public String getPassword()
  {
    return _password;
  }
}
