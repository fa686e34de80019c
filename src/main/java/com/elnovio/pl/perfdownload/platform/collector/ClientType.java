/*
 * Enumerates three client kinds, APP, REPORTING and VEGA, with no extra data.
 */
package com.elnovio.pl.perfdownload.platform.collector;

public enum ClientType {
  APP,
  REPORTING,
  VEGA
}
