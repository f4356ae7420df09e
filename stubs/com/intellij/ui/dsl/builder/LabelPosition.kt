// Stand-in for the IDE platform's UI DSL LabelPosition: where a cell's label stands.
package com.intellij.ui.dsl.builder

enum class LabelPosition { LEFT, TOP }
