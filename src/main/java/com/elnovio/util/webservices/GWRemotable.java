package com.elnovio.util.webservices;

/**
 * The web service marker under its older name; see {@link gw.pl.util.webservices.GWRemotable}.
 */
public interface GWRemotable extends gw.pl.util.webservices.GWRemotable {
}
