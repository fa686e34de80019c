package gw.api.tools;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * A configuration file's name with the digest of its contents, as passed in to have the server's
 * configuration verified against it.
 */
@PublishInGosu
public class FilenameDigestPair implements GWRemotable, Serializable {

  private String _filename;
  private byte[] _digestBytes;

  public FilenameDigestPair() {
  }

  public FilenameDigestPair(String filename, byte[] digestBytes) {
    _filename = filename;
    _digestBytes = digestBytes;
  }

  public String getFilename() {
    return _filename;
  }

  public void setFilename(String filename) {
    _filename = filename;
  }

  public byte[] getDigestBytes() {
    return _digestBytes;
  }

  public void setDigestBytes(byte[] digestBytes) {
    _digestBytes = digestBytes;
  }
}
