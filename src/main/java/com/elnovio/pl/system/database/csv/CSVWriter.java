/*
 * Builds a tree of CSV tables in memory and writes each table to its own file. addRow stores one
 * row per key, in insertion order. Each row holds the parent path, the key, the describables, the
 * comparables, and a child writer for each child name. print writes a header line and then one
 * line per key. A cell holding a child writer prints that child's file first and then writes the
 * child's file name in the cell, so printing the root writes the whole tree. Headers must be set
 * before the first addRow.
 */
package com.elnovio.pl.system.database.csv;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import gw.pl.util.GwOutputProcessor;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a csv file (with headers consisting of Describeables and Comparables, and nested child writers)
 */
public class CSVWriter {
  private String _fileName;
  private String _keyName;
  private TDirectory _directory;
  /**
   * Written in the header with "d|" and "c|" prefixes; addRow checks each row's values against
   * these lengths.
   */
  private String[] _describables;
  private String[] _comparables;
  private CSVWriter _parent;
  /**
   * Set by the first addRow; after that, both header setters throw.
   */
  private boolean _isDoneWithSetup = false;
  /**
   * Keeps keys in first-insertion order. A repeated key appends more cells to the existing row
   * instead of replacing it.
   */
  private MultiMap _rows;

  public CSVWriter(String keyName, TDirectory directory) {
    this(keyName, keyName, null, directory);
  }

  public CSVWriter(String keyName, String fileName, TDirectory directory) {
    this(keyName, fileName, null, directory);
  }

  CSVWriter(String keyName, CSVWriter parent, TDirectory directory) {
    this(keyName, keyName, parent, directory);
  }

  CSVWriter(String keyName, String fileName, CSVWriter parent, TDirectory directory) {
    _directory = directory;
    _fileName = fileName;
    _keyName = keyName;
    _parent = parent;
    _describables = new String[0];
    _comparables = new String[0];
    _rows = MultiValueMap.decorate(new LinkedHashMap());
  }

  public void print() throws TIoException {
    if (_directory != null) {
      // The file name is the fragment plus "s.csv", for example "policy" becomes "policys.csv";
      // with no directory nothing is written.
      _directory.file(_fileName + "s.csv").write(new GwOutputProcessor() {
        @Override
        public void write(Writer writer) throws IOException {
          printInternal(writer);
        }
      });
    }
  }

  public String getFileNameFragment() {
    return _fileName;
  }

  public void setDescriptiveHeaders(String... headerNames) {
    verifySetupIncomplete();
    _describables = headerNames;
  }

  public void setComparableHeaders(String... headerNames) {
    verifySetupIncomplete();
    _comparables = headerNames;
  }

  public void addRow(String[] parentPath, String key, String[] describables, Comparable[] comparables, String[] children) {
    _isDoneWithSetup = true;

    if (describables.length == _describables.length && comparables.length == _comparables.length) {
      // parentPath length must equal this writer's depth: none for a root, one entry for a child
      // of a root, and so on.
      if ((parentPath != null && parentPath.length != getParentPathLength()) ||
          (parentPath == null && getParentPathLength() != 0)) {
        throw new IllegalArgumentException("Parent key needs to be an input if this is a child writer");
      }

      if (parentPath != null) {
        for (String pathFragment : parentPath) {
          _rows.put(key, pathFragment);
        }
      }
      _rows.put(key, key);

      for (String datum : describables) {
        _rows.put(key, datum);
      }

      for (Comparable comparableHeader : comparables) {
        _rows.put(key, comparableHeader);
      }

      for (String csvWriter : children) {
        // The child's file name joins this file name, the row key and the child name, for example
        // "policy-P1_driver".
        CSVWriter child = new CSVWriter(csvWriter, _fileName + "-" + key + "_" + csvWriter, this, _directory);
        _rows.put(key, child);
      }
    } else {
      throw new IllegalArgumentException("Describables and Comparables need to be the same length as their headers");
    }
  }

  public String getKey() {
    return _keyName;
  }

  public CSVWriter getChild(String rowKey, String childName) {
    // Returns the first child writer in that row whose key equals childName, or null if the row or
    // the child is absent.
    List row = (List) _rows.get(rowKey);
    if (row == null) {
      return null;
    }

    for (Object cell : row) {
      if (cell instanceof CSVWriter) {
        CSVWriter csvWriter = (CSVWriter) cell;
        if (StringUtils.equals(csvWriter._keyName, childName)) {
          return csvWriter;
        }
      }
    }

    return null;
  }

  /**
   * 0 for a root, plus one for each ancestor.
   */
  public int getParentPathLength() {
    if (_parent == null) {
      return 0;
    }

    return _parent.getParentPathLength() + 1;
  }

  void printInternal(Writer writer) throws IOException {
    writeHeader(writer);
    writeBody(writer);
  }

  private void writeHeader(Writer writer) throws IOException {
    writeParentKey(writer);
    for (String descriptiveHeaders : _describables) {
      writer.append(",d|");
      writer.append(descriptiveHeaders);
    }

    for (String comparableHeaders : _comparables) {
      writer.append(",c|");
      writer.append(comparableHeaders);
    }

    writer.append("\n");
  }

  /**
   * Writes the ancestor keys from the root down before this key, for example "policy,driver".
   */
  private void writeParentKey(Writer writer) throws IOException {
    if (_parent != null) {
      _parent.writeParentKey(writer);
      writer.append(",");
    }
    writer.append(_keyName);
  }

  private void writeBody(Writer writer) throws IOException {
    for (Object o : _rows.keySet()) {
      String key = (String) o;
      List row = (List) _rows.get(key);
      writeRow(writer, row);
    }
  }
  private void writeRow(Writer writer, List row) throws IOException {
    for (int i = 0; i < row.size(); i++) {
      if (i != 0) {
        writer.append(",");
      }

      Object obj = row.get(i);

      // A null cell leaves an empty field, because its comma was already written.
      if (obj == null) {
        continue;
      }

      if (obj instanceof CSVWriter) {
        CSVWriter csvWriter = (CSVWriter) obj;
        // The child's file is written before its name goes into this cell, so printing recurses
        // down the tree.
        csvWriter.print();
        writer.append(StringUtil.escapeForCSV(csvWriter._fileName + "s.csv", false));
      } else {
        writer.append(StringUtil.escapeForCSV(obj.toString(), false));
      }
    }
    writer.append("\n");
  }

  private void verifySetupIncomplete() {
    if (_isDoneWithSetup) {
      throw new IllegalArgumentException("Cannot set headers afer setup is done.");
    }
  }
}
