// Stand-in for the IDE platform's WorkspaceModelTopics: the project message-bus topic of workspace-model changes.
package com.intellij.platform.backend.workspace

import com.intellij.util.messages.Topic

object WorkspaceModelTopics {
  @JvmField
  val CHANGED = Topic("workspace model changed", WorkspaceModelChangeListener::class.java)
}
