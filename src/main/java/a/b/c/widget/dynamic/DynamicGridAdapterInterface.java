/*
 * Declares how a grid adapter allows, performs and sizes item reordering.
 */
package a.b.c.widget.dynamic;

public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);
    void reorderItems(int originalPosition, int newPosition);
    public int getColumnCount();
}
