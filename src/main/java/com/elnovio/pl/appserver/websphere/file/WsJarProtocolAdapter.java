/*
 * Lets the parent zip adapter serve WebSphere "wsjar" URLs by rewriting each one to a "jar" URL
 * with the same path before delegating directory and file lookups.
 */
package com.elnovio.pl.appserver.websphere.file;

import com.elnovio.commons.file.ZipProtocolAdapter;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.net.MalformedURLException;
import java.net.URL;

public class WsJarProtocolAdapter extends ZipProtocolAdapter {

  public String[] getSupportedProtocols() {
    return new String[]{"wsjar"};
  }

  @Override
  public IDirectory getIDirectory(URL url) {
    // Delegates using the rewritten URL, so the parent only ever receives the "jar" form.
    return super.getIDirectory(urlAsJar(url));
  }

  @Override
  public IFile getIFile(URL url) {
    return super.getIFile(urlAsJar(url));
  }

  // Rewrites a wsjar URL to the standard jar protocol, keeping its path
  private URL urlAsJar(URL url) {
    try {
      return new URL("jar", null, url.getPath());

    } catch (MalformedURLException t) {
      // Wrapped unchecked so the overridden lookups keep their signatures.
      throw new RuntimeException(t);
    }
  }
}
