package com.elnovio.commons.smoketest;

import java.nio.ByteBuffer;

/**
 * Interface for all types of test page recorders
 */
public interface ISmokeTestPageRecorder
{

  /**
   * A null recorder that doesn't record anything.
   */
  ISmokeTestPageRecorder NULL_RECORDER = new ISmokeTestPageRecorder()
  {
    @Override
    public void recordCurrentPage( final Source source )
    {
      // do nothing
    }

    @Override
    public void recordFailurePage( final Source source )
    {
      // do nothing
    }

    @Override
    public Screenshot takeScreenshot( final Source source )
    {
      // This recorder silently ignores page recording but throws here. Code that may hold
      // NULL_RECORDER must not request screenshots, or must catch the exception.
      throw new UnsupportedOperationException( "Screenshots not supported" );
    }

    @Override
    public void close()
    {
      // nothing to close
    }
  };

  /**
   * Query interface for the entity that can return the HTML source that forms the page record.
   */
  public interface Source
  {

    /**
     * Returns the raw HTML bytes of the current page. The recorder uses them as the page record
     * and as screenshot input.
     */
    ByteBuffer getHtmlSource();

  }

  /**
   * Called by the entity that wants to record information about the current page.
   *
   * @param source the source of the page to record.
   */
  void recordCurrentPage( final Source source );

  /**
   * Called by the entity that wants to record information about the current page
   * when something goes wrong.
   *
   * @param source the source of the page to record.
   */
  void recordFailurePage( final Source source );

  /**
   * Take a screenshot of the currently loaded HTML source.
   */
  Screenshot takeScreenshot( final Source source );

  /**
   * Called by the entity that no longer needs the recorder.
   * <p/>
   * This is to allow the recorder to clean up any system resources.
   */
  void close();

  /**
   * Image bytes together with the file extension matching their format, so the caller can name the
   * output file.
   */
  public static interface Screenshot
  {

    ByteBuffer contents();

    String imageFileExtension();

  }

}
