/*
 * Caches the pixel width and height of web images by their source path. A path is resolved under
 * the webapp context root and the web controller's resources directory, and read with ImageIO the
 * first time it is asked for. The cache is a static ConcurrentHashMap shared by all callers until
 * clearCache empties it.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.util.ServletProperties;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ImageSizeCache
{
  private static final Map<String, WebImage.Size> IMAGE_SIZE_MAP = new ConcurrentHashMap<>();

  /**
   * Stands in for "no readable size", so failed reads are cached and not retried. getImageSize
   * turns it into null.
   */
  private static final WebImage.Size NO_SIZE = new WebImage.Size( null, null );

  public static WebImage.Size getImageSize(String source) {
    // The lookup and the put are separate steps, so two threads may both read the file. Both store
    // the same kind of result.
    WebImage.Size imageSize = IMAGE_SIZE_MAP.get(source );
    if (imageSize == null) {
      imageSize = computeImageSize(computeFilePathForImage( source ) );
      IMAGE_SIZE_MAP.put(source, imageSize);
    }
    // Identity check against the sentinel. Real results are always new Size objects.
    if (imageSize == NO_SIZE) {
      return null;
    } else {
      return imageSize;
    }
  }

  public static void clearCache() {
    IMAGE_SIZE_MAP.clear();
  }

  /**
   * For example, resources dir "res" and source "img/app/a.png" give
   * contextRoot/res/img/app/a.png.
   */
  private static File computeFilePathForImage(String source) {
    return new File(ServletProperties.getWebappContextRootDir(),
      PLDependencies.getWebController().getResourcesDir() +"/" + source);
  }

  private static WebImage.Size computeImageSize( File imageFile) {
    try {
      // ImageIO.read returns null when no reader fits the file. The null dereference is then
      // caught below like any read failure.
      BufferedImage bufferedImage = ImageIO.read(imageFile);
      return new WebImage.Size(bufferedImage.getWidth()+"px", bufferedImage.getHeight() +"px");
    } catch (Exception e) {
      // unreadable or missing image: cache as having no size
    }
    return NO_SIZE;
  }
}
