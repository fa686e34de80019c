/*
 * Writes one img tag for an image path and alt text, with an optional size.
 */
package com.elnovio.pl.web.util.report;

import java.io.IOException;
import java.io.Writer;

public class ImagePrinter implements Printable{
    private String _image;
    private String _altTag;
    private int _width = -1;
    /**
     * -1 means no size was given.
     */
    private int _height = -1;

    public ImagePrinter(String image, String altTag) {
        _image = image;
        _altTag = altTag;
    }

    @Override
    public void print(Writer writer) {
        try {
            writer.write("\n<img src=\"");
            // The source and alt text are written as given, without escaping.
            writer.write(_image);
            writer.write("\" alt=\"");
            writer.write(_altTag);
            writer.write("\"");
            // Both sizes are written whenever width is set; for example, withSize(100, 50) gives
            // width="100" height="50".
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
        }catch(IOException e){
            //ignored
        }
    }

    @Override
    public String getCSV() {
        // The CSV value is the image path, not the alt text.
        return _image;
    }

    public ImagePrinter withSize(int width, int height){
        _width = width;
        _height = height;
        return this;
    }
}
