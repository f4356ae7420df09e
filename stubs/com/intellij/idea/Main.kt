// Host example standing in for the IDE: opens a folder as the project, reads the plug-in's META-INF/plugin.xml, creates the
// registered application services, runs the startup activities, prints what the JSON-schema check finds in the project folder's
// files (as the IDE highlights them in an editor), then performs the actions named on the command line (each in a traced span)
// and prints the notifications the plug-in shows.
//   usage: Main <project-folder> <action-id>...
package com.intellij.idea

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.util.events.CidrEventSpan
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import java.io.File
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    if (args.isEmpty()) {
      System.err.println("usage: Main <project-folder> <action-id>...")
      exitProcess(2)
    }
    val application = ApplicationManager.getApplication()
    application.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) = println("[${notification.type}] ${notification.title}: ${notification.content}")
    })
    val project = Project(File(args[0]).canonicalPath)
    for (service in application.plugins.flatMap { it.applicationServices.keys }) {
      application.getService(Class.forName(service))
    }
    for (activity in application.plugins.flatMap { it.postStartupActivities }) {
      (newInstance(activity) as StartupActivity).runActivity(project)
    }
    val schemas = JsonSchemaService(project)
    for (file in File(project.basePath!!).listFiles().orEmpty().sorted().mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }) {
      schemas.validate(file).forEach { println("[WARNING] ${file.name}: $it") }
    }
    for (actionId in args.drop(1)) {
      val actionClass = application.plugins.firstNotNullOfOrNull { it.actions[actionId] }
      if (actionClass == null) {
        System.err.println("No action '$actionId' in plugin.xml")
        exitProcess(1)
      }
      val span = CidrEventSpan("action", actionId, project.name)
      try {
        (newInstance(actionClass) as AnAction).actionPerformed(AnActionEvent(project))
      }
      finally {
        span.end()
      }
    }
  }

  private fun newInstance(className: String): Any =
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
