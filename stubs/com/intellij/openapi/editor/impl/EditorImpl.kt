// Stand-in for the IDE platform's editor implementation: a Swing text area over a Document in a scroll pane, with the gutter beside
// it and a header above; highlighters paint their background over whole lines or their exact range. Its caret moves and focus gains
// are told to EditorFactory's multicaster.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import java.awt.Font
import java.awt.Graphics
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.event.DocumentEvent as SwingDocumentEvent
import javax.swing.event.DocumentListener as SwingDocumentListener

class EditorImpl(private val document: Document, private val project: Project?, isViewer: Boolean) : UserDataHolderBase(), EditorEx {
  private val highlighters = mutableListOf<RangeHighlighter>()
  private val colorsScheme = EditorColorsScheme()
  private var disposed = false
  private var syncing = false
  private var highlighter: EditorHighlighter? = null
  private var permanentHeader: JComponent? = null
  private val header = JPanel(BorderLayout())

  private val textArea = object : JTextArea(document.text) {
    override fun paintComponent(g: Graphics) {
      g.color = background
      g.fillRect(0, 0, width, height)
      // Only background colours are painted, ordered by layer, while the platform's editor also
      // paints the foreground colour; highlighter offsets stay as created here instead of moving
      // with edits as platform highlighters do.
      for (h in highlighters.sortedBy { it.layer }) {
        val color = h.textAttributes?.backgroundColor ?: continue
        g.color = color
        val startLine = this@EditorImpl.document.getLineNumber(h.startOffset)
        val endLine = this@EditorImpl.document.getLineNumber(h.endOffset)
        if (h.targetArea == HighlighterTargetArea.LINES_IN_RANGE || startLine != endLine) {
          g.fillRect(0, visualLineToY(startLine), width, visualLineToY(endLine) + lineHeight - visualLineToY(startLine))
        }
        else {
          val x1 = modelToView2D(h.startOffset).bounds.x
          val x2 = modelToView2D(h.endOffset).bounds.x
          g.fillRect(x1, visualLineToY(startLine), x2 - x1, lineHeight)
        }
      }
      isOpaque = false
      super.paintComponent(g)
      isOpaque = true
    }
  }
  private val gutter = EditorGutterComponentEx(this)
  private val scrollPane = JScrollPane(textArea)
  private val panel = JPanel(BorderLayout())

  private val caretModel = object : CaretModel {
    override val offset: Int get() = textArea.caretPosition

    override fun moveToOffset(offset: Int) {
      textArea.caretPosition = offset.coerceIn(0, textArea.document.length)
    }
  }

  private val scrollingModel = object : ScrollingModel {
    // The scroll type is ignored and the caret's rectangle is only made visible, while the
    // platform's editor can also centre the caret.
    override fun scrollToCaret(scrollType: ScrollType) {
      textArea.modelToView2D(textArea.caretPosition)?.bounds?.let { textArea.scrollRectToVisible(it) }
    }

    override fun addVisibleAreaListener(listener: VisibleAreaListener) {
      scrollPane.viewport.addChangeListener { listener.visibleAreaChanged(VisibleAreaEvent(scrollPane.viewport.viewRect)) }
    }
  }

  private val markupModel = object : MarkupModel {
    override val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

    override fun addRangeHighlighter(startOffset: Int, endOffset: Int, layer: Int, textAttributes: TextAttributes?,
                                     targetArea: HighlighterTargetArea): RangeHighlighter =
      RangeHighlighter(startOffset, endOffset, layer, textAttributes, targetArea).also { highlighters.add(it); repaintAll() }

    override fun removeHighlighter(highlighter: RangeHighlighter) {
      highlighters.remove(highlighter)
      repaintAll()
    }
  }

  private val settings = EditorSettings()

  init {
    // caret moves and focus gains are told to EditorFactory's multicaster
    textArea.addCaretListener { EditorFactory.getInstance().eventMulticaster.caretPositionChanged(CaretEvent(this)) }
    textArea.addFocusListener(object : java.awt.event.FocusAdapter() {
      override fun focusGained(e: java.awt.event.FocusEvent) = EditorFactory.getInstance().eventMulticaster.focusGained(this@EditorImpl)
    })
    // The font is fixed here, while the platform's editor takes its font from the colours scheme.
    textArea.font = Font(Font.MONOSPACED, Font.PLAIN, 13)
    textArea.isEditable = !isViewer
    colorsScheme.setColor(com.intellij.openapi.editor.colors.EditorColors.GUTTER_BACKGROUND,
                          EditorColorsManager.getInstance().getGlobalScheme().getColor(com.intellij.openapi.editor.colors.EditorColors.GUTTER_BACKGROUND))
    scrollPane.setRowHeaderView(gutter)
    panel.add(header, BorderLayout.NORTH)
    panel.add(scrollPane, BorderLayout.CENTER)
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        if (syncing) return
        syncing = true
        try {
          textArea.text = document.text
        }
        finally {
          syncing = false
        }
      }
    })
    textArea.document.addDocumentListener(object : SwingDocumentListener {
      override fun insertUpdate(e: SwingDocumentEvent) = changed()
      override fun removeUpdate(e: SwingDocumentEvent) = changed()
      override fun changedUpdate(e: SwingDocumentEvent) = changed()

      private fun changed() {
        if (syncing) return
        syncing = true
        try {
          document.setText(textArea.text)
        }
        finally {
          syncing = false
        }
      }
    })
  }

  private fun repaintAll() {
    textArea.repaint()
    gutter.repaint()
  }

  /**
   * Only sets the disposed flag, and every listener added here stays attached, while releasing a
   * platform editor disposes it.
   */
  fun release() {
    disposed = true
  }

  override fun getDocument(): Document = document

  override fun getProject(): Project? = project

  override fun getComponent(): JComponent = panel

  override fun getContentComponent(): JComponent = textArea

  override fun getCaretModel(): CaretModel = caretModel

  override fun getSettings(): EditorSettings = settings

  override fun getScrollingModel(): ScrollingModel = scrollingModel

  override fun getMarkupModel(): MarkupModel = markupModel

  override fun getColorsScheme(): EditorColorsScheme = colorsScheme

  override fun getLineHeight(): Int = textArea.getFontMetrics(textArea.font).height

  override fun visualLineToY(visualLine: Int): Int = visualLine * lineHeight + textArea.insets.top

  override fun addEditorMouseMotionListener(listener: EditorMouseMotionListener) {
    textArea.addMouseMotionListener(object : MouseMotionAdapter() {
      override fun mouseMoved(e: MouseEvent) = listener.mouseMoved(EditorMouseEvent(this@EditorImpl, e))
    })
  }

  override fun isDisposed(): Boolean = disposed

  override fun getGutterComponentEx(): EditorGutterComponentEx = gutter

  /**
   * Null until setHighlighter is called, unlike the platform's EditorEx, whose highlighter is
   * never null; the stored highlighter colours no text here.
   */
  override fun getHighlighter(): EditorHighlighter? = highlighter

  override fun setHighlighter(highlighter: EditorHighlighter?) {
    this.highlighter = highlighter
  }

  override fun getPermanentHeaderComponent(): JComponent? = permanentHeader

  override fun setPermanentHeaderComponent(component: JComponent?) {
    permanentHeader = component
  }

  override fun setHeaderComponent(component: JComponent?) {
    header.removeAll()
    if (component != null) header.add(component, BorderLayout.CENTER)
    header.revalidate()
  }

  override fun addFocusListener(listener: FocusChangeListener) {
    textArea.addFocusListener(object : FocusAdapter() {
      override fun focusGained(e: FocusEvent) = listener.focusGained(this@EditorImpl)
      override fun focusLost(e: FocusEvent) = listener.focusLost(this@EditorImpl)
    })
  }
}
