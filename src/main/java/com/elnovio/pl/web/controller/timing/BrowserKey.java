/*
 * Identifies a browser by type and version text, and serves as both the map key and the sort key
 * for per-browser timing statistics.
 */
package com.elnovio.pl.web.controller.timing;

public class BrowserKey implements Comparable<BrowserKey> {
   WebRequestRecorder.BrowserType browserType;
   String browserVersion;

   public BrowserKey(WebRequestRecorder.BrowserType browserType, String browserVersion) {
     this.browserType = browserType;
     this.browserVersion = browserVersion;
   }

   @Override
   public String toString() {
     return browserType + " " + browserVersion;
   }

   @Override
   public boolean equals(Object o) {
     if (this == o) return true;
     if (!(o instanceof BrowserKey)) return false;

     BrowserKey that = (BrowserKey) o;

     if (browserType != that.browserType) return false;
     // The version must not be null, or equals and hashCode throw.
     return browserVersion.equals(that.browserVersion);
   }

   @Override
   public int hashCode() {
     int result = browserType.hashCode();
     result = 31 * result + browserVersion.hashCode();
     return result;
   }

   /**
    * Orders first by type in enum declaration order (IE, Firefox, Chrome, Other), then by version
    * as plain text, so "10.0" sorts before "9.0".
    */
   public int compareTo(BrowserKey o) {
     return browserType.equals(o.browserType) ? browserVersion.compareTo(o.browserVersion) : browserType.compareTo(o.browserType);
   }
 }
