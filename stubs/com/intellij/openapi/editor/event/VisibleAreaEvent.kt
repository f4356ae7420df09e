// Stand-in for the IDE platform's VisibleAreaEvent: the part of an editor shown now.
package com.intellij.openapi.editor.event

import java.awt.Rectangle

class VisibleAreaEvent(val newRectangle: Rectangle)
