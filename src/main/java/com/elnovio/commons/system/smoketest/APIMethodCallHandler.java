/*
 * Returns an authenticated web-service proxy from APILocator, built from the stored class, URL and
 * credentials, whenever a call is handled; the call's context and arguments are ignored. A null
 * URL fails only when a call is made, and ServiceException is rethrown unchecked.
 */
package com.elnovio.commons.system.smoketest;

import com.elnovio.util.webservices.APILocator;

import gw.lang.reflect.IMethodCallHandler;

import javax.xml.rpc.ServiceException;

public class APIMethodCallHandler implements IMethodCallHandler {
    private Class _clazz;
    private String _url;
    private String _name;
    private String _password;

    public APIMethodCallHandler(Class clazz, String url, String name, String password) {
        _clazz = clazz;
        _url = url;
        _name = name;
        _password = password;
    }

    @Override
    public Object handleCall(Object ctx, Object... args) {
        try {
            if (_url == null) {
                throw new IllegalStateException("URL needs to be set");
            }
            // This class keeps no proxy, so each call asks APILocator again.
            return APILocator.getAuthenticatedProxy(_clazz, _url, _name, _password);
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
    }
}
