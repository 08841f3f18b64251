// Stand-in for the com.blahti.drag library, written for this project: marks a view that a drag can start
// from. DragController.startDrag takes one and hands it to DragListener.onDragStart.
package com.blahti.drag;

public interface DragSource {
}
