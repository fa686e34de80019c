package com.elnovio.pl.documentassistant.applet;

/**
 * Document assistant client application error.
 *
 * Unchecked, because it is thrown from the run() methods of PrivilegedAction
 * objects and from the applet life-cycle methods; the message is the localized
 * text that was also shown to the user.
 */
public class ClientException extends RuntimeException
{
    public ClientException(String message)
    {
        super(message);
    }

    public ClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
