package com.elnovio.pl.system.database.datamodel;

/**
 * A consistent children triangle of a table (the top): the left table references the top table
 * and also references the right table, which in turn references the top table. A left row and the
 * right row it references must reference the same top row. Built by
 * {@link DBPrimaryKey#getConsistentChildrenTriangles()}, one per column of the left table that
 * references the right table.
 */
public class ConsistentChildrenTriangle {
  private final AbstractDBTable _topTable;
  private final AbstractDBTable _leftTable;
  private final DBForeignKey _leftFKToTop;
  private final SourceColumn _leftReferencingSourceColumnToRight;
  private final AbstractDBTable _rightTable;
  private final DBForeignKey _rightFKToTop;

  public ConsistentChildrenTriangle(AbstractDBTable topTable,
                                    AbstractDBTable leftTable,
                                    DBForeignKey leftFKToTop,
                                    SourceColumn leftReferencingSourceColumnToRight,
                                    AbstractDBTable rightTable,
                                    DBForeignKey rightFKToTop) {
    _topTable = topTable;
    _leftTable = leftTable;
    _leftFKToTop = leftFKToTop;
    _leftReferencingSourceColumnToRight = leftReferencingSourceColumnToRight;
    _rightTable = rightTable;
    _rightFKToTop = rightFKToTop;
  }

  public AbstractDBTable getTopTable() {
    return _topTable;
  }

  public AbstractDBTable getLeftTable() {
    return _leftTable;
  }

  public DBForeignKey getLeftFKToTop() {
    return _leftFKToTop;
  }

  public SourceColumn getLeftReferencingSourceColumnToRight() {
    return _leftReferencingSourceColumnToRight;
  }

  public AbstractDBTable getRightTable() {
    return _rightTable;
  }

  public DBForeignKey getRightFKToTop() {
    return _rightFKToTop;
  }

  /**
   * True when the left table is loadable and both its column to the top table and its column to
   * the right table are loaded.
   */
  public boolean isLeftTableAndColumnsLoadable() {
    return isLoadable(_leftTable)
        && _leftFKToTop.getReferencingColumn().isLoadable()
        && _leftReferencingSourceColumnToRight.isLoadable();
  }

  /**
   * True when the right table is loadable and its column to the top table is loaded.
   */
  public boolean isRightTableAndColumnsLoadable() {
    return isLoadable(_rightTable)
        && _rightFKToTop.getReferencingColumn().isLoadable();
  }

  private static boolean isLoadable(AbstractDBTable table) {
    return table instanceof DBTable && ((DBTable) table).isLoadable();
  }
}
