// Stand-in for the IDE platform's JBEmptyBorder: an empty border (the host has no scaling).
package com.intellij.util.ui

import javax.swing.border.EmptyBorder

class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right)
