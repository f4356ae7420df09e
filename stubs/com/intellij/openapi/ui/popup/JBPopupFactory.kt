// Stand-in for the IDE platform's JBPopupFactory.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.ui.MessageType
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.event.HyperlinkListener

class JBPopupFactory private constructor() {
  @Suppress("UNCHECKED_CAST")
  fun createListPopup(step: ListPopupStep<*>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  fun createBalloonBuilder(content: JComponent): BalloonBuilder = BalloonBuilder((content as? JLabel)?.text ?: content.toString())

  /**
   * The listener is ignored here, unlike the platform's, which calls it on hyperlink clicks in the
   * balloon.
   */
  fun createHtmlTextBalloonBuilder(htmlContent: String, messageType: MessageType, listener: HyperlinkListener?): BalloonBuilder =
    BalloonBuilder("$messageType: $htmlContent")

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
