// Stand-in for the IDE platform's UI DSL Cell: a component of a row with its label, alignment, bindings, validations and callbacks.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent

class Cell<out T : JComponent> internal constructor(val component: T, internal val view: JComponent = component) {
  internal var label: String? = null
  internal var labelPosition = LabelPosition.LEFT
  internal var align: Align? = null
  internal var resizable = false
  internal var comment: String? = null
  internal val onApply = mutableListOf<() -> Unit>()
  internal val onReset = mutableListOf<() -> Unit>()
  internal val applyValidations = mutableListOf<() -> ValidationInfo?>()
  internal val inputValidations = mutableListOf<() -> ValidationInfo?>()

  /**
   * The gap is ignored and the cell comes back unchanged, while the platform's Cell adds that gap
   * after the cell.
   */
  fun gap(rightGap: RightGap): Cell<T> = this

  fun align(align: Align): Cell<T> = apply { this.align = align }

  fun resizableColumn(): Cell<T> = apply { resizable = true }

  /**
   * Focus is requested at once, which does nothing before the panel is shown, unlike the
   * platform's Cell, which makes the component the panel's preferred focus.
   */
  fun focused(): Cell<T> = apply { component.requestFocusInWindow() }

  fun enabled(isEnabled: Boolean): Cell<T> = apply { component.isEnabled = isEnabled }

  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T> = apply {
    this.label = label
    labelPosition = position
  }

  fun comment(comment: String?): Cell<T> = apply { this.comment = comment }

  /** Calls the listener with the component when the user changes it. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    // Only buttons and combo boxes get a listener here, so text fields never report changes,
    // unlike the platform's Cell, which also reports text edits.
    when (val c = component) {
      is AbstractButton -> c.addActionListener { listener(component) }
      is JComboBox<*> -> c.addActionListener { listener(component) }
    }
  }

  fun onApply(callback: () -> Unit): Cell<T> = apply { onApply.add(callback) }

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> = apply {
    componentSet(component, prop.get())
    onReset.add { componentSet(component, prop.get()) }
    onApply.add(0) { prop.set(componentGet(component)) }
  }

  fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
    applyValidations.add { ValidationInfoBuilder(component).callback(component) }
  }

  fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
    inputValidations.add { ValidationInfoBuilder(component).callback(component) }
  }
}
