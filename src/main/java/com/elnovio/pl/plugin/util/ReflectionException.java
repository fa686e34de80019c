package com.elnovio.pl.plugin.util;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * Generic exception that drops reflection-based (Introspection, beans, etc)
 * exceptions to an application-specific format.  
 * This class is intended for internal use by Elnovio software.
 */
public class ReflectionException extends Exception {

    public ReflectionException(String msg, IllegalAccessException iae) {
        super(msg, iae);
    }

    public ReflectionException(String msg, InvocationTargetException ite) {
        // The invoked method's own exception becomes the cause, and the InvocationTargetException
        // wrapper is dropped.
        super(msg, ite.getCause());
    }

    public ReflectionException(String msg, IntrospectionException ie) {
        super(msg, ie);
    }

    public ReflectionException(String msg, InstantiationException ie) {
        super(msg, ie);
    }

    public ReflectionException(String msg, ClassNotFoundException cnfe) {
        super(msg, cnfe);
    }

    public ReflectionException(String msg, NoSuchMethodException nsme) {
        super(msg, nsme);
    }
}
