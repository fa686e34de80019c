/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.elnovio.pl.web.client;

public interface ClientFocusable
{
}
