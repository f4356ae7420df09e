// Stand-in for the IDE platform's AnActionEvent: the project an action is performed in, the data of its context and its presentation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val project: Project?, val dataContext: DataContext = DataContext.EMPTY_CONTEXT,
                    val presentation: Presentation = Presentation()) {
  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)
}
