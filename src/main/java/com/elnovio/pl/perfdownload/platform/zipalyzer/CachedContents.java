package com.elnovio.pl.perfdownload.platform.zipalyzer;

/**
 * Holds the content of a file once it has been read, so it can be reused.
 */
public final class CachedContents {
  /**
   * The flag is kept apart from the content, so storing null still marks the file as read.
   */
  private boolean _initialized;
  private String _content;

  public boolean isInitialized() {
    return _initialized;
  }

  public void setContent( String content ) {
    _initialized = true;
    _content = content;
  }

  public String getContent() {
    return _content;
  }
}
