/*
 * Loads every PCF file found by the inherited loadFiles into one shared PCFNodeMap and keeps that
 * map current across calls. The first loadNodes call builds the map and a FileTimestamps record.
 * Later calls reparse only the files the timestamps report as new or updated, drop vanished files
 * from both the timestamps and the map, and rebuild the map's indexes. The map is passed to the
 * parser as its creation callback, so nodes register in it as they are built. Parse failures are
 * added to the current PCFVerificationContextImpl rather than thrown.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.commons.util.FileTimestamps;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.xml.FileNameAndLineNumber;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParseException;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXParseException;

public class NewPCFFileLoader extends PebblesFileLoader implements PCFFileLoader
{
  private PCFNodeMap _callback;
  private FileTimestamps _timestamps;

  public static NewPCFFileLoader create() {
    NewPCFFileLoader loader = new NewPCFFileLoader();
    loader.verifyDirsExist();
    return loader;
  }

  protected NewPCFFileLoader() {}

  @Override
  public PCFNodeMap loadNodes() {
    // A null map means first use or a clear() call, and either one forces a full load with fresh
    // timestamps.
    if (_callback == null) {
      initialLoadFiles();
    } else {
      reloadFiles();
    }
    return _callback;
  }

  private void initialLoadFiles() {
    _callback = new PCFNodeMap();
    _timestamps = new FileTimestamps();
    XMLNodeFactory nodeFactory = PCFFileParser.getXmlNodeFactory();
    List<File> allFiles = loadFiles("pcf", "pcf");
    HashSet<File> oldFiles = new HashSet<File>(_timestamps.getAllFiles());
    for (File f : allFiles) {
      oldFiles.remove(f);
      _timestamps.addFile(f);
      try {
        PCFFileParser.parseFile(f, nodeFactory, _callback, false);
      } catch (SAXParseException e) {
        PCFVerificationContextImpl.getCurrent().addError(new FileNameAndLineNumber(f, e.getLineNumber()), "malformed XML: " + e.getMessage(), e);
      }
      catch (XMLParseException e) {
        PCFVerificationContextImpl.getCurrent().addError(new FileNameAndLineNumber(f, 0), "malformed XML: " + e.getMessage(), e);
      }
    }
    for (File oldFile : oldFiles) {
      _timestamps.removeFile(oldFile);
    }
  }

  private void reloadFiles() {
    List<File> allFiles = loadFiles("pcf", "pcf");
    // Starts from every tracked file and strikes off each one still found on disk; whatever
    // remains was deleted since the last load.
    Set<File> removedFiles = new HashSet<File>(_timestamps.getAllFiles());
    for (File f : allFiles) {
      removedFiles.remove(f);
      loadNode(f);
    }
    for (File removedFile : removedFiles) {
      _timestamps.removeFile(removedFile);
      _callback.fileRemoved(removedFile);
    }
    // Runs after the removals, so the indexes reflect both the reparsed files and the removed
    // ones.
    _callback.rebuildIndexes();
  }
  
  @Override
  public void clear(){
    _callback = null;
  }

  /**
   * Parses the file again if it is new or has changed, otherwise returns the node already held by the _callback
   * object. Returns null if the file cannot be parsed.
   */
  @Override
  public PCFNode loadNode(File f) {
    final XMLNodeFactory nodeFactory = PCFFileParser.getXmlNodeFactory();
    PCFNode pcfNode;
    // Needs loadNodes to have run first, since _timestamps and _callback are only set there.
    if (_timestamps.isNewOrUpdated(f)) {
      try {
        pcfNode = PCFFileParser.parseFile(f, nodeFactory, _callback, false);
      } catch (SAXParseException e) {
        PCFVerificationContextImpl.getCurrent().addError(new FileNameAndLineNumber(f, e.getLineNumber()), "malformed XML: " + e.getMessage(), e);
        pcfNode = null;
      }
      catch (XMLParseException e) {
        PCFVerificationContextImpl.getCurrent().addError(new FileNameAndLineNumber(f, 0), "malformed XML: " + e.getMessage(), e);
        pcfNode = null;
      }
    } else {
      pcfNode = _callback.getNodeForFile(f);
    }
    // Indicate that the file has been tracked
    _timestamps.addFile(f);
    return pcfNode;
  }
}
