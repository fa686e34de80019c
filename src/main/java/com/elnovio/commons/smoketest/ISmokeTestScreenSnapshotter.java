package com.elnovio.commons.smoketest;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Implements conversion of an HTML page into an image file using a variety of conversion utilities (which may be
 * available on different OS's).  Be sure to call close() when you're done with this object, so it can clean up
 * and release resources.
 */
public interface ISmokeTestScreenSnapshotter {

  /**
   * Produces no image and an empty extension. Check the Optional before using the extension.
   */
  ISmokeTestScreenSnapshotter NULL_SNAPSHOTTER = new ISmokeTestScreenSnapshotter() {

    @Override
    public Optional<ByteBuffer> htmlToScreenshot(final ByteBuffer html) {
      // nothing :]
      return Optional.empty();
    }

    @Override
    public String getImageFileExtension() {
      return "";
    }

    @Override
    public void close() {
      // nothing to close.
    }
  };

  Optional<ByteBuffer> htmlToScreenshot( ByteBuffer html );

  String getImageFileExtension();

  void close();

  public static interface Factory {

    /**
     * The result may be empty, and callers must handle that case.
     */
    Optional<ISmokeTestScreenSnapshotter> createSnapshotter(
        boolean display,
        int windowWidthPixels,
        int windowHeightPixels );

  }
}
