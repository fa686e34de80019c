package com.elnovio.pl.json.codegen;

import java.io.File;
import java.io.IOException;

/**
 * File operations used by code generation, gathered behind one interface so that an implementation
 * other than CodegenFileSystemImpl can take the place of direct java.io.File access.
 */
public interface CodegenFileSystem
{
  /**
   * Check whether the file exists.
   *
   * @param file the file to check
   * @return true if the file exists
   */
  boolean exists(File file);

  /**
   * Read a file as a string.
   *
   * @param file the file to read
   * @return the file content as a string
   * @throws IOException problems with reading the file
   */
  String readFile(File file) throws IOException;

  /**
   * Write a file as a string.
   *
   * @param file     the file to write
   * @param contents the textual content to write
   * @throws IOException problems with writing the file
   */
  void writeFile(File file, String contents) throws IOException;

  /**
   * List all files in a directory.
   *
   * @param dir the directory to read
   * @return an array of File objects
   */
  File[] listFiles(File dir);

  /**
   * Delete a file or an empty directory.
   *
   * @param file the file to delete
   * @return true if the file was successfully deleted
   */
  boolean deleteFile(File file);

  /**
   * Check whether the directory is empty.
   *
   * @param dir the directory to check
   * @return true if the directory is empty
   */
  boolean isEmpty(File dir);
}
