package com.elnovio.pl.web.controller.request;

import com.elnovio.pl.web.controller.ResponseWebFile;

import gw.api.web.WebFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An array-of-bytes-backed
 * {@link gw.api.web.WebFile}
 * used to simulate an uploaded file in the web
 * layer for testing. This class is also an 
 * implementation of
 * {@link ResponseWebFile} that holds
 * content to send to a client in the servlet
 * response layer.
 */
public class WebFileMock implements WebFile, ResponseWebFile {

  private String _name;
  private String _mimeType;
  /**
   * Stays null until set; only the response side reads it.
   */
  private String _contentDisposition;
  private long   _size;
  private byte[] _fileData;

  public WebFileMock (String name, String mimeType, byte[] data) {
    _name = name;
    _mimeType = mimeType;
    _fileData = data;
    // Here the size always equals the array length.
    _size = data.length;
  }

  public WebFileMock (String name, String mimeType, long size, InputStream dataStream) throws IOException {
    _name = name;
    _mimeType = mimeType;
    // The declared size is stored as passed and is not compared with the number of bytes actually
    // read.
    _size = size;
    _fileData = readEntireFile (dataStream);
  }

  /**
   * Each call returns a new stream positioned at the first byte.
   */
  public InputStream getInputStream () throws IOException {
    return new ByteArrayInputStream (_fileData);
  }

   private byte[] readEntireFile (InputStream dataStream) throws IOException {
    ByteArrayOutputStream fileData = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    while ((count = dataStream.read(buffer)) != -1) {
      fileData.write(buffer, 0, count);
    }
    return fileData.toByteArray();
  }

  public String getName () {
    return _name;
  }

  public String getMIMEType () {
    return _mimeType;
  }

  public long getSize () {
    return _size;
  }

  public String getContentDisposition () {
    return _contentDisposition;
  }

  public void setContentDisposition (String contentDisposition) {
    _contentDisposition = contentDisposition;
  }
}
