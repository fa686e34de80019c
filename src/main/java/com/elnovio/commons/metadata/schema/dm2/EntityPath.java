package com.elnovio.commons.metadata.schema.dm2;

/**
 * Utility class to resolve a dot-separated path of field names, starting at an entity, to the field at its end.
 */
public class EntityPath {

  private final FieldNodeBase _leafField;

  /**
   * Return the leaf of the path
   * 
   * @return the resolved leaf node (link or field) or null if path does not resolve to a valid entity
   */
  public static FieldNodeBase getPathLeafOrAssociativeArrayNode(EntityNodeBase ent, String fullPath) {
    // Passing true lets intermediate array fields be traversed to their target entity.
    EntityPath p = new EntityPath(ent, fullPath, true);
    return p.getLeaf();
  }
  
  /**
   * Return the leaf of the path. Path arrays are not followed.
   * 
   * @return the resolved leaf node (link or field) or null if path does not resolve to a valid entity
   */
  public static FieldNodeBase getLinkOnlyPathLeaf(EntityNodeBase ent, String fullPath) {
    EntityPath p = new EntityPath(ent, fullPath, false);
    return p.getLeaf();
  }

  private EntityPath(EntityNodeBase ent, String fullPath, boolean followArrays) {
    // The path is split on literal dots, so "a.b.c" navigates a and b and then looks up c on the
    // entity reached.
    String[] relPath = fullPath.split("\\.");
    // Every segment but the last moves ent along the path. Once ent is null, the remaining
    // segments are skipped and the leaf is null.
    for (int i = 0; i < relPath.length - 1; i++) {
      if (ent != null) {
        FieldNodeBase fieldNode = ent.getField(relPath[i]);
        if (fieldNode == null) {
          //fall back to an associative array field
          AssociativeArrayFieldNode arrayFieldNode = ent.getAssociativeArrayField(relPath[i]);
          if (arrayFieldNode != null) {
            ent = arrayFieldNode.getTargetEntity();
          } else {
            ent = null;
          }
        } 
        else {
          // Links are always followed, and arrays only when followArrays is set. Any other field
          // type in mid-path ends resolution with null.
          if (fieldNode instanceof LinkNodeBase) {
            ent = ((LinkNodeBase) fieldNode).getTargetEntity();
          } else if ((followArrays) && (fieldNode.isArray())) {
            ent = ((IArrayNode) fieldNode).getTargetEntity();
          } else {
            ent = null;
          }
        }
      }
    }

    FieldNodeBase leafField = null;
    if (ent != null) {
      leafField = ent.getField(relPath[relPath.length - 1]);
      // For an associative array leaf, the array's value field is returned rather than the array
      // node itself.
      if (leafField == null) {
        //fall back to an associative array field
        AssociativeArrayFieldNode associativeArrayField = ent.getAssociativeArrayField(relPath[relPath.length - 1]);
        if (associativeArrayField != null) {
          leafField = associativeArrayField.getValueField();
        }
      }
    }
    _leafField = leafField;
  }


  public FieldNodeBase getLeaf() {
    return _leafField;
  }

}
