package gw.plugin.security;

import entity.User;

/**
 * One way a request supplies credentials, resolved to a User.
 */
public interface AuthenticationMethod {

    /**
     * @return the User associated with this method.
     */
    public User getUser();
}
