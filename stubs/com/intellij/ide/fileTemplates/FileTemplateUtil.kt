// Stand-in for the IDE platform's FileTemplateUtil: merges and inspects Velocity file templates.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.apache.velocity.Template
import org.apache.velocity.VelocityContext
import org.apache.velocity.exception.ParseErrorException
import org.apache.velocity.runtime.RuntimeInstance
import org.apache.velocity.runtime.parser.ParseException
import org.apache.velocity.runtime.parser.node.ASTReference
import org.apache.velocity.runtime.parser.node.Node
import java.io.StringReader
import java.io.StringWriter
import java.util.Properties

object FileTemplateUtil {
  private val velocity by lazy { RuntimeInstance().apply { init() } }
  private val REFERENCE_NAME = Regex("\\$!?\\{?(\\w+)")

  /** [templateContent] with each `$NAME`/`${NAME}` replaced by the attribute of that name. */
  @JvmStatic
  fun mergeTemplate(attributes: Properties, templateContent: String, useSystemLineSeparators: Boolean, classLoader: ClassLoader?): String {
    val context = VelocityContext()
    attributes.stringPropertyNames().forEach { context.put(it, attributes.getProperty(it)) }
    val writer = StringWriter()
    try {
      velocity.evaluate(context, writer, "FileTemplateUtil", templateContent)
    }
    catch (e: ParseErrorException) {
      // a template that can't be evaluated is logged; what was merged is answered
      Logger.getInstance(FileTemplateUtil::class.java).info("Cannot evaluate template: $templateContent", e)
    }
    return if (useSystemLineSeparators) writer.toString().replace("\n", System.lineSeparator()) else writer.toString()
  }

  /** The names the template refers to that [properties] lacks, in the order they come. */
  @JvmStatic
  @Throws(ParseException::class)
  fun calculateAttributes(templateContent: String, properties: Properties, includeDummies: Boolean, project: Project): Array<String> {
    val names = LinkedHashSet<String>()
    fun collect(node: Node) {
      val name = (node as? ASTReference)?.let { REFERENCE_NAME.find(it.literal())?.groupValues?.get(1) }
      if (name != null && properties.getProperty(name) == null) names.add(name)
      for (i in 0 until node.jjtGetNumChildren()) collect(node.jjtGetChild(i))
    }
    collect(velocity.parse(StringReader(templateContent), Template().apply { name = "FileTemplateUtil" }))
    return names.toTypedArray()
  }
}
