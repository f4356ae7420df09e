// Stand-in for the IDE platform's FileTemplateManager: the properties every file template of a project can use.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Properties

class FileTemplateManager private constructor(private val project: Project) {
  /** PROJECT_NAME, USER and the date and time of now (DATE, TIME, YEAR, MONTH, DAY, HOUR, MINUTE). */
  fun getDefaultProperties(): Properties {
    val now = LocalDateTime.now()
    return Properties().apply {
      setProperty("PROJECT_NAME", project.name)
      setProperty("USER", System.getProperty("user.name"))
      // ISO DATE and 24-hour TIME; the IDE uses the locale's formats.
      setProperty("DATE", now.format(DateTimeFormatter.ISO_LOCAL_DATE))
      setProperty("TIME", now.format(DateTimeFormatter.ofPattern("HH:mm")))
      setProperty("YEAR", now.year.toString())
      setProperty("MONTH", "%02d".format(now.monthValue))
      setProperty("DAY", "%02d".format(now.dayOfMonth))
      setProperty("HOUR", "%02d".format(now.hour))
      setProperty("MINUTE", "%02d".format(now.minute))
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
