/*
 * Holds the metadata for one Gx model: its file name, its name in lower and original case, root
 * type, checksum, referenced model names, include labels and included paths. The collections start
 * empty and grow through the add methods. The getters hand back the live collections, so changes a
 * caller makes are seen here.
 */
package gw.util.gx;

import gw.lang.reflect.IType;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GxModelMetaData {

  private IType modelRootType;
  private String fileName;
  private String modelName;
  private String originalModelName; //with case
  private List<String> modelReferences = new ArrayList<>();
  /**
   * Keyed by label; each value pairs the including path (first) with the label itself (second).
   */
  private Map<String, Pair<String, String>> includeLabels = new GxModelValidator.CaseInsensitiveHashMap<>();
  private Set<String> includePaths = new HashSet<>(); //case sensitive set
  private long modelChecksum;

  public GxModelMetaData(String fileName, String name) {
    this.fileName = fileName;
    // Uses the default locale, so "MyModel" gives "mymodel" here while getOriginalModelName keeps
    // "MyModel".
    this.modelName = name.toLowerCase(); //case insensitive
    this.originalModelName = name;
  }

  public void addIncludeLabel(String label, String referencingIncludePath) {
    // Adding a label again replaces the earlier pair.
    includeLabels.put(label, new Pair<String, String>(referencingIncludePath, label));
  }

  public String getFileName() {
    return fileName;
  }

  public Map<String, Pair<String, String>> getIncludeLabels() {
    return includeLabels;
  }

  public void setModelChecksum(long modelChecksum) {
    this.modelChecksum = modelChecksum;
  }

  public long getModelChecksum() {
    return modelChecksum;
  }

  public void setModelRootType(IType modelRootType) {
    this.modelRootType = modelRootType;
  }

  public IType getModelRootType() {
    return modelRootType;
  }

  public String getModelName() {
    return modelName;
  }

  public String getOriginalModelName() {
    return originalModelName;
  }

  public void addModelReference(String ref) {
    modelReferences.add(ref);
  }

  public List<String> getModelReferences() {
    return modelReferences;
  }

  /**
   * Duplicates are stored once, and "Foo" and "foo" count as different paths.
   */
  public void addIncludedPath(String path){ includePaths.add(path); }

  public boolean containsIncludedPath(String path){ return includePaths.contains(path); }
}
