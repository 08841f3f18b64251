// Stand-in for the com.blahti.drag library, written for this project: told by DragController when a drag
// starts and when it has ended (after the drop has written the view's new position).
package com.blahti.drag;

public interface DragListener {

    void onDragStart(DragSource source, Object info, int dragAction);

    void onDragEnd();
}
