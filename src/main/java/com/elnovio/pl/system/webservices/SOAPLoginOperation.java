/*
 * Logs in with a username and password through the login manager, as a runnable; after run, the
 * resulting service token can be read back.
 */
package com.elnovio.pl.system.webservices;

import gw.plugin.security.UserNamePasswordAuthenticationSource;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.util.GWRunnable;

class SOAPLoginOperation
    implements GWRunnable {

    private String _username;
    private String _password;
    private ServiceToken _token;

    public SOAPLoginOperation(String username, String password) {
        _username = username;
        _password = password;
    }

    @Override
    public void run() throws Exception {
        final UserNamePasswordAuthenticationSource sourceData
            = new UserNamePasswordAuthenticationSource(_username, _password);

        // An authentication failure propagates out of run, so _token keeps its earlier value.
        _token = PLDependencies.getLoginManager().authenticate(sourceData);
    }

    /**
     * Null until run has completed successfully.
     */
    public ServiceToken getServiceToken() {
        return _token;
    }
}
