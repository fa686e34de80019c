/*
 * Renders one image as an HTML img element with src and alt taken from the constructor, and gives
 * the image path as its CSV value. Size is optional: withSize sets both dimensions, and print adds
 * them only when a width other than -1 was set.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * A printable element that consists of an image.
 */
public class ImagePrinter implements Printable {
  private String _image;
  private String _altTag;
  private int _width = -1;
  private int _height = -1;

  public ImagePrinter(String image, String altTag) {
    _image = image;
    _altTag = altTag;
  }

  @Override
  public void print(Writer writer) {
    try {
      writer.write("\n<img src=\"");
      writer.write(_image);
      writer.write("\" alt=\"");
      writer.write(_altTag);
      writer.write("\"");
      // -1 marks an unset size, and the height attribute is written under the width check alone.
      if (_width != -1) {
        writer.write(" width=");
        writer.write("\"");
        writer.write(Integer.toString(_width));
        writer.write("\" ");
        writer.write("height=");
        writer.write("\"");
        writer.write(Integer.toString(_height));
        writer.write("\"");
      }


      writer.write(">\n");
    }
    catch (IOException e) {
    }
  }

  @Override
  public String getCSV() {
    return _image;
  }

  public ImagePrinter withSize(int width, int height) {
    _width = width;
    _height = height;
    return this;
  }
}
