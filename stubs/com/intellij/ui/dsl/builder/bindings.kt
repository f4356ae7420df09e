// Stand-in for the IDE platform's UI DSL bindings of check boxes, text components and combo boxes to values.
package com.intellij.ui.dsl.builder

import javax.swing.JComboBox
import javax.swing.JToggleButton
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

fun <T : JToggleButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

fun <T : JToggleButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> =
  bind({ it.isSelected }, { c, v -> c.isSelected = v }, prop)

fun <T : JToggleButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> = bindSelected(prop.toMutableProperty())

fun <T : JToggleButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bindSelected(MutableProperty(getter, setter))

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> = bind({ it.text }, { c, v -> c.text = v }, prop)

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> =
  bind({ it.selectedItem as T? }, { c, v -> c.selectedItem = v }, MutableProperty(getter, setter))
