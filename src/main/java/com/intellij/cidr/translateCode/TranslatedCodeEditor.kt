/*
 * Shows a source file and its translated code side by side in one split editor, colouring matching
 * blocks in both panes and linking them through a custom-painted divider. The constructor wires
 * both editors, the splitter, mouse, scroll and colour-scheme listeners. updateTranslationResult
 * swaps in a new result and then rebuilds the header, block highlights and divider painter in that
 * order. State that the listeners and actions share sits in atomic references: the translator, the
 * current TranslatedResultUiInfo, and the modification stamp of the source text that was
 * translated. Comparing that stamp with the left document tells hover highlighting and the refresh
 * action whether the result is stale.
 */
package com.intellij.cidr.translateCode

import com.intellij.diff.tools.util.DiffSplitter
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSystemInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterFreePainterAreaState
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorHeaderComponent
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.ui.JBSplitter
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.util.preferredWidth
import com.intellij.util.DocumentUtil
import com.intellij.util.Function
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.update.UiNotifyConnector

import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.KeyStroke

import kotlin.math.abs

/**
 * The left pane holds the source and the right pane holds the translation; both are shown at once
 * through the SHOW_EDITOR_AND_PREVIEW layout.
 */
class TranslatedCodeEditor(
  val project: Project,
  leftTextEditor: TextEditor,
  rightTextEditor: TextEditor,
  translatedFile: TranslatedFile,
) : TextEditorWithPreview(leftTextEditor, rightTextEditor), TextEditor {

  /**
   * Both casts require the wrapped editors to be EditorEx instances; any other Editor makes
   * construction throw ClassCastException.
   */
  val leftEditor: EditorEx = leftTextEditor.getEditor() as EditorEx
  val rightEditor: EditorEx = rightTextEditor.getEditor() as EditorEx

  /**
   * Replaced by updateTranslationResult and read by FloatingRefreshAction.update, which runs on a
   * background thread, so it is held in an AtomicReference.
   */
  internal val myTranslator: AtomicReference<CidrTranslator> = AtomicReference(translatedFile.translator)
  /**
   * Replaced as a whole rather than mutated, so code that calls get() once per event works on a
   * single consistent result, block list and hover state.
   */
  internal val myTranslationInfo: AtomicReference<TranslatedResultUiInfo> = AtomicReference(TranslatedResultUiInfo(
    translatedFile.translationResult, leftEditor, rightEditor))
  /**
   * Modification stamp of the left document at the moment the current result was produced; any
   * mismatch with the live document means the blocks' line numbers may no longer match the text.
   */
  private val mySrcModStamp: AtomicLong = AtomicLong(translatedFile.srcFileModStamp)

  /**
   * Assigned later in init, after highlighting and header setup; createSplitter hands out this
   * same instance.
   */
  internal val mySplitter: DiffSplitter

  fun getTranslator(): CidrTranslator { return myTranslator.get() }
  fun getTranslatorType(): String { return myTranslator.get().type }

  init {
    // Releasing both editors is tied to this component's disposal, so closing the composite editor
    // frees them.
    Disposer.register(this) { EditorFactory.getInstance().releaseEditor(leftEditor) }
    Disposer.register(this) { EditorFactory.getInstance().releaseEditor(rightEditor) }

    // Lets code that holds only one of the two Editor objects reach this composite editor through
    // translatedCodeEditorKey.
    leftEditor.putUserData(translatedCodeEditorKey, this)
    rightEditor.putUserData(translatedCodeEditorKey, this)

    rightEditor.gutterComponentEx.rightFreePaintersAreaState = EditorGutterFreePainterAreaState.SHOW
    // The divider background is set from the same getGutterColor value, so the right gutter and
    // the divider share one colour.
    rightEditor.colorsScheme.setColor(EditorColors.GUTTER_BACKGROUND, getGutterColor(rightEditor))
    // The connection is bound to this disposable; the work is posted with invokeLater, so block
    // colours and the gutter colour are recomputed from the new scheme after the change event
    // returns.
    project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, EditorColorsListener {
      ApplicationManager.getApplication().invokeLater {
        highlightBlocks()
        rightEditor.colorsScheme.setColor(EditorColors.GUTTER_BACKGROUND, getGutterColor(rightEditor))
      }
    })
    highlightBlocks()

    setLayout(TextEditorWithPreview.Layout.SHOW_EDITOR_AND_PREVIEW)
    // Registers a closure, given this editor and the translated file, against show/hide
    // notifications of the left editor component.
    UiNotifyConnector.installOn(leftEditor.component, TranslatedCodeEditorClosure4(this, translatedFile))
    setupHeaderComponent()

    mySplitter = TranslatedCodeEditorClosure5()
    // The painter captures the translation info current at this moment, which is why
    // updateTranslationResult installs a fresh painter after every result swap.
    mySplitter.setPainter(TranslationDividerPainter(leftEditor, rightEditor, myTranslationInfo.get()))
    rightEditor.gutterComponentEx.addMouseListener(TranslatedCodeEditorClosure6(this))
    // The divider drawing depends on the scroll positions of both editors, so scrolling either
    // pane repaints it.
    val myScrollListener = VisibleAreaListener {
      mySplitter.repaint()
    }
    leftEditor.scrollingModel.addVisibleAreaListener(myScrollListener)
    rightEditor.scrollingModel.addVisibleAreaListener(myScrollListener)

    // Each pane gets its own listener; isSrcEditor picks whether the hovered line is looked up as
    // a source line or a translated line.
    val leftHoveredBlockHighlighter = HoveredBlockHighlighter(isSrcEditor = true)
    leftEditor.addEditorMouseMotionListener(leftHoveredBlockHighlighter)
    val rightHoveredBlockHighlighter = HoveredBlockHighlighter(isSrcEditor = false)
    rightEditor.addEditorMouseMotionListener(rightHoveredBlockHighlighter)

    // The cast is needed because mySplitter is typed as DiffSplitter, and the divider is only
    // reachable on the concrete splitter class.
    val divider = (mySplitter as TranslatedCodeEditorClosure5).divider
    divider.background = getGutterColor(rightEditor)
    divider.cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)
    // The divider motion listener receives the left-pane hover highlighter, so hovering over the
    // divider can drive the same block highlighting.
    divider.addMouseMotionListener(TranslatedCodeEditorClosure7(this, leftHoveredBlockHighlighter, divider))
    divider.addMouseListener(TranslatedCodeEditorClosure8(this))

    // Passing this as the parent disposable removes the document listener when the editor is
    // disposed.
    leftEditor.document.addDocumentListener(TranslatedCodeEditorClosure9(this), this)
  }

  internal fun scrollRightEditorToLeftOffset(leftOffset: Int) {
    val leftDoc = leftEditor.document
    if (!(leftOffset in 0 until leftDoc.textLength)) {
      return
    }
    val srcLine = leftEditor.document.getLineNumber(leftOffset)
    val block = findClosestBlockForSrcLine(srcLine)
    val rightLine = block?.translatedRanges?.firstOrNull()?.first
    if (rightLine == null || rightLine !in 0 until rightEditor.document.lineCount) {
      return
    }
    val offset = rightEditor.document.getLineStartOffset(rightLine)
    rightEditor.caretModel.moveToOffset(offset)
    rightEditor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }

  private fun findClosestBlockForSrcLine(srcLine0: Int): CidrTranslatedCodeBlock? {
    var minDistance = Int.MAX_VALUE
    var result: CidrTranslatedCodeBlock? = null

    for (block in myTranslationInfo.get().translationResult.blocks) {
      if (block.srcRange.contains(srcLine0)) {
        return block
      }

      val dist1 = abs(srcLine0 - block.srcRange.first)
      val dist2 = abs(srcLine0 - block.srcRange.last)

      if (dist1 < minDistance) {
        result = block
        minDistance = dist1
      }

      if (dist2 < minDistance) {
        result = block
        minDistance = dist2
      }
    }

    return result
  }

  /**
   * The order matters. Hover highlighters live in the old info object, so they are cleared before
   * it is replaced. The painter holds the old info and is rebuilt after the swap. The final scroll
   * realigns the right pane with the left caret under the new block layout.
   */
  @RequiresEdt
  fun updateTranslationResult(translator: CidrTranslator,
                              srcFileModStamp: Long,
                              newResult: CidrTranslationResult) {
    myTranslator.set(translator)
    myTranslationInfo.get().clearCurrentBlockHighlighters()

    // The right editor's syntax highlighter is recreated only when the output file type changes;
    // otherwise the existing one is kept.
    if (myTranslationInfo.get().translationResult.fileType != newResult.fileType) {
      rightEditor.highlighter = EditorHighlighterFactory.getInstance()
        .createEditorHighlighter(newResult.fileType, editor.colorsScheme, project)
    }

    myTranslationInfo.set(TranslatedResultUiInfo(newResult, leftEditor, rightEditor))
    mySrcModStamp.set(srcFileModStamp)

    setupHeaderComponent()
    highlightBlocks()

    mySplitter.setPainter(TranslationDividerPainter(leftEditor, rightEditor, myTranslationInfo.get()))
    mySplitter.repaintDivider()

    scrollRightEditorToLeftOffset(leftEditor.caretModel.offset)
  }

  /**
   * Replaces all persistent block backgrounds in both editors. The previous highlighters are
   * removed through the lists stored under highlightersKey. Nothing new is added when either
   * document reports no lines.
   */
  private fun highlightBlocks() {
    removeHighlighters(leftEditor)
    removeHighlighters(rightEditor)

    val leftMarkup = leftEditor.markupModel
    val rightMarkup = rightEditor.markupModel
    val leftDoc = leftEditor.document
    val rightDoc = rightEditor.document
    val leftRange = 0..leftDoc.lineCount - 1
    val rightRange = 0..rightDoc.lineCount - 1

    if (leftRange.isEmpty() || rightRange.isEmpty()) {
      return
    }

    val leftHighlighters = mutableListOf<RangeHighlighter>()
    val rightHighlighters = mutableListOf<RangeHighlighter>()
    val translationInfo = myTranslationInfo.get()

    for ((blockId, block) in translationInfo.blocksWithId()) {
      // Blocks for which colorForBlock yields no background colour get no persistent highlight.
      val bgColor = translationInfo.colorForBlock(blockId).first ?: continue
      val attributes = TextAttributes().apply {
        backgroundColor = bgColor
      }

      if (block.srcEndLine > block.srcStartLine) {
        val leftStartOffset = leftDoc.getLineStartOffset(block.srcStartLine.coerceIn(leftRange))
        val leftEndOffset = leftDoc.getLineEndOffset((block.srcEndLine - 1).coerceIn(leftRange))
        val leftHighlighter = leftMarkup.addRangeHighlighter(leftStartOffset,
                                                             leftEndOffset,
                                                             HighlighterLayer.ADDITIONAL_SYNTAX,
                                                             attributes,
                                                             HighlighterTargetArea.LINES_IN_RANGE)
        leftHighlighters.add(leftHighlighter)
      }

      for (transRange in block.translatedRanges) {
        val transStart = transRange.first
        val transEnd = transRange.last

        if (transEnd <= transStart) {
          continue
        }

        val rightStartOffset = rightDoc.getLineStartOffset(transStart.coerceIn(rightRange))
        val rightEndOffset = rightDoc.getLineEndOffset((transEnd - 1).coerceIn(rightRange))
        val rightHighlighter = rightMarkup.addRangeHighlighter(rightStartOffset,
                                                               rightEndOffset,
                                                               HighlighterLayer.ADDITIONAL_SYNTAX,
                                                               attributes,
                                                               HighlighterTargetArea.LINES_IN_RANGE)
        rightHighlighters.add(rightHighlighter)
      }
    }

    // Keeping exactly these highlighters lets the next highlightBlocks or removeHighlighters call
    // delete them without touching other markup in the editor.
    leftEditor.putUserData(highlightersKey, leftHighlighters)
    rightEditor.putUserData(highlightersKey, rightHighlighters)
  }

  /**
   * Does nothing to the markup when no list is stored, then clears the key in either case.
   */
  internal fun removeHighlighters(editor: Editor) {
    val oldHighlighters = editor.getUserData(highlightersKey)
    oldHighlighters?.forEach { editor.markupModel.removeHighlighter(it) }
    editor.putUserData(highlightersKey, null)
  }

  /**
   * TextEditorWithPreview asks for its splitter here; returning the field makes the superclass use
   * the splitter whose painter and divider were configured in init.
   */
  override fun createSplitter(): JBSplitter {
    return mySplitter as JBSplitter
  }

  /**
   * The floating refresh button is offered only when the result has no command; with a command,
   * refreshing goes through the button in CmdHeader.
   */
  override fun createViewActionGroup(): ActionGroup {
    val cmd = myTranslationInfo.get().translationResult.command
    return if (cmd == null)
      DefaultActionGroup(FloatingRefreshAction())
    else
      DefaultActionGroup()
  }

  /**
   * Shown only when the left document's stamp differs from the one the result was built from, i.e.
   * the source was edited since translation. Running it retranslates the left editor with the
   * current translator.
   */
  private inner class FloatingRefreshAction : AnAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.icon = AllIcons.Actions.Refresh
      e.presentation.isEnabledAndVisible = mySrcModStamp.get() != leftEditor.document.modificationStamp
      e.presentation.setText(Supplier {
        CidrTranslateCodeBundle.message("action.CidrRefreshTranslatedCode.specific.text", myTranslator.get().name)
      })
    }

    override fun actionPerformed(e: AnActionEvent) {
      runTranslator(myTranslator.get(), leftEditor)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  /**
   * With no command, both header slots are cleared. An existing CmdHeader is updated in place
   * because building a new one would register further focus listeners on both editors and another
   * listener on the gutter.
   */
  private fun setupHeaderComponent() {
    val result = myTranslationInfo.get().translationResult
    val cmd = result.command

    if (cmd == null) {
      rightEditor.setPermanentHeaderComponent(null)
      rightEditor.setHeaderComponent(null)
    }
    else {
      val existingHeader = rightEditor.permanentHeaderComponent as? CmdHeader
      if (existingHeader != null) {
        existingHeader.update(cmd, result.options)
      }
      else {
        val header = CmdHeader(cmd, result.options)
        rightEditor.setPermanentHeaderComponent(header)
        rightEditor.setHeaderComponent(header)
      }
    }
  }

  /**
   * Adds a stronger highlight, one layer above the block backgrounds, to the block under the mouse
   * in both panes. Hovering is ignored while the source is out of date, because block line numbers
   * then describe the old text. Work happens only when the hovered block id changes: the previous
   * hover highlighters are cleared, the id is stored and the divider is repainted. Moving off
   * every block therefore just clears the highlight.
   */
  inner class HoveredBlockHighlighter(private val isSrcEditor: Boolean) : EditorMouseMotionListener {
    override fun mouseMoved(e: EditorMouseEvent) {
      if (mySrcModStamp.get() != leftEditor.document.modificationStamp) {
        return
      }

      val editor = e.getEditor()
      val doc = editor.document
      val line0 = EditorUtil.yPositionToLogicalLine(editor, e.mouseEvent.y)
      val translationInfo = myTranslationInfo.get()
      if (!DocumentUtil.isValidLine(line0, doc)) {
        return
      }

      val blockId = if (isSrcEditor) translationInfo.blockIdForSrcLine0(line0)
      else translationInfo.blockIdForTransLine0(line0)
      if (blockId != translationInfo.highlightedBlockId) {
        translationInfo.clearCurrentBlockHighlighters()
        translationInfo.highlightedBlockId = blockId
        mySplitter.repaintDivider()

        val block = translationInfo.blockById(blockId)
        val (bgColor, borderColor) = translationInfo.colorForCurrentBlock(blockId)
        if (block == null) {
          return
        }
        val leftMarkup = leftEditor.markupModel
        val rightMarkup = rightEditor.markupModel
        // With no background colour the highlighters carry no text attributes, but the right ones
        // still get the gutter renderer below.
        val attributes = if (bgColor != null)
          TextAttributes().apply { backgroundColor = bgColor }
        else
          null

        val leftDoc = leftEditor.document
        val rightDoc = rightEditor.document
        val leftStartOffset = leftDoc.getLineStartOffset(block.srcStartLine)
        val leftEndOffset = leftDoc.getLineEndOffset(block.srcEndLine - 1)
        val leftHighlighter = leftMarkup.addRangeHighlighter(leftStartOffset, leftEndOffset,
                                                             HighlighterLayer.ADDITIONAL_SYNTAX + 1,
                                                             attributes, HighlighterTargetArea.LINES_IN_RANGE)
        translationInfo.currentBlockSrcHighlighters.add(leftHighlighter)

        for (transRange in block.translatedRanges) {
          val transStart = transRange.first
          val transEnd = transRange.last
          // Recomputed for each range; an empty right document skips all ranges, and indices are
          // clamped as in highlightBlocks.
          val rightRange = 0..rightDoc.lineCount - 1
          if (transEnd <= transStart || rightRange.isEmpty()) {
            continue
          }
          val rightStartOffset = rightDoc.getLineStartOffset(transStart.coerceIn(rightRange))
          val rightEndOffset = rightDoc.getLineEndOffset((transEnd - 1).coerceIn(rightRange))
          val rightHighlighter = rightMarkup.addRangeHighlighter(rightStartOffset, rightEndOffset,
                                                                 HighlighterLayer.ADDITIONAL_SYNTAX + 1,
                                                                 attributes, HighlighterTargetArea.LINES_IN_RANGE)
          // The renderer is given this range's bounds, the block, both colours and the left
          // document, and draws the hovered block's marker in the right gutter.
          rightHighlighter.lineMarkerRenderer = TranslatedCodeEditorHoveredBlockHighlighterMouseMovedClosure(
            this@TranslatedCodeEditor, transStart, transEnd, translationInfo, bgColor, borderColor, leftDoc, block)
          translationInfo.currentBlockTransHighlighters.add(rightHighlighter)
        }
      }
    }
  }

  /**
   * Header above the right editor showing the executable name, an editable argument line, the
   * shared refresh button and an options toolbar. Arguments are joined and parsed with
   * ParametersListUtil, so quoted arguments survive the round trip between the list and the text
   * field.
   */
  inner class CmdHeader(cmd: CidrTranslationCommand, options: List<ToggleAction>) : EditorHeaderComponent(), UiDataProvider {
    private var cmd: CidrTranslationCommand
    private var options: List<ToggleAction>
    private val executableLabel: JLabel
    private val argumentsEditor: RawCommandLineEditor
    private val argsJoiner: Function<List<String>, String> = Function { ParametersListUtil.join(it) }
    private val argsParser: Function<String, List<String>> = Function { ParametersListUtil.parse(it, false) }

    /**
     * Read by the Escape handler. It starts as the left editor so Escape has a target even before
     * either editor gains focus.
     */
    internal val lastFocusedEditor: AtomicReference<Editor> = AtomicReference(leftEditor)

    private var actionsPanel: JPanel
    private val refresh: ActionButton
    private val refreshHeaderAction: TranslatedCodeEditorCmdHeaderRefreshHeaderActionClosure

    init {
      this.cmd = cmd
      this.options = options

      refreshHeaderAction = TranslatedCodeEditorCmdHeaderRefreshHeaderActionClosure(this@TranslatedCodeEditor)
      val gutterEx = rightEditor.gutterComponentEx
      // A left inset equal to the gutter width lines the header content up with the right editor's
      // text area; a listener on the gutter also receives this header.
      border = BorderFactory.createEmptyBorder(0, gutterEx.preferredWidth, 0, 0)
      rightEditor.gutterComponentEx.addComponentListener(TranslatedCodeEditorCmdHeaderClosure(this, this@TranslatedCodeEditor))

      executableLabel = JLabel(this.cmd.executableUiName)
      executableLabel.setFont(EditorUtil.getEditorFont(JBUI.Fonts.label().size))
      executableLabel.border = JBEmptyBorder(0, 0, 0, 10)
      add(executableLabel, BorderLayout.BEFORE_LINE_BEGINS)
      argumentsEditor = RawCommandLineEditor(argsParser, argsJoiner)
      argumentsEditor.textField.setFont(EditorUtil.getEditorFont(JBUI.Fonts.label().size))
      argumentsEditor.text = argsJoiner.`fun`(this.cmd.parameters)
      add(argumentsEditor, BorderLayout.CENTER)

      val template = Presentation().apply {
        icon = AllIcons.Actions.Refresh
        setText(Supplier {
          CidrTranslateCodeBundle.message("action.CidrRefreshTranslatedCode.specific.text", myTranslator.get().name)
        })
      }
      // The template supplies the icon and a text that names the current translator when it is
      // shown.
      refresh = ActionButton(refreshHeaderAction, template, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)

      actionsPanel = createActionsPanel()
      add(actionsPanel, BorderLayout.AFTER_LINE_ENDS)

      // Ctrl+Enter (Cmd+Enter on macOS) reruns the translation
      argumentsEditor.editorField.registerKeyboardAction(
        { e -> refresh.click() },
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, if (ClientSystemInfo.isMac()) InputEvent.META_DOWN_MASK else InputEvent.CTRL_DOWN_MASK),
        WHEN_FOCUSED)
      // One focus listener, given this header, is attached to both editors.
      val focusTracker = TranslatedCodeEditorCmdHeaderFocusTrackerClosure(this)
      leftEditor.addFocusListener(focusTracker)
      rightEditor.addFocusListener(focusTracker)
      // Escape returns focus to the last focused editor
      argumentsEditor.editorField.registerKeyboardAction(
        { e ->
          val editor = lastFocusedEditor.get()
          // The remembered editor may have been disposed since it last had focus, so it is checked
          // first.
          if (editor != null && !editor.isDisposed()) {
            IdeFocusManager.getInstance(editor.getProject()).requestFocus(editor.getContentComponent(), true)
          }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        WHEN_FOCUSED)

      // Under the new UI the header and both layers of the argument field use the search-field
      // background, falling back to the default background.
      if (ExperimentalUI.isNewUI()) {
        background = JBColor.namedColor("Editor.SearchField.background", JBColor.background())
        argumentsEditor.background = JBColor.namedColor("Editor.SearchField.background", JBColor.background())
        argumentsEditor.editorField.background = JBColor.namedColor("Editor.SearchField.background", JBColor.background())
      }
    }

    /**
     * The cached command, options, label and argument text are all replaced. The action panel is
     * rebuilt because its toolbar is built from the options list, while the same refresh button is
     * moved into the new panel.
     */
    fun update(newCmd: CidrTranslationCommand, newOptions: List<ToggleAction>) {
      this.cmd = newCmd
      this.options = newOptions
      executableLabel.text = this.cmd.executableUiName
      argumentsEditor.text = argsJoiner.`fun`(this.cmd.parameters)
      remove(actionsPanel)
      actionsPanel = createActionsPanel()
      add(actionsPanel, BorderLayout.AFTER_LINE_ENDS)
    }

    private fun createActionsPanel(): JPanel {
      // The given options and the raw-code toggle share one group.
      val action = TranslationOptionsGroup(options + listOf(CidrToggleRawTranslatedCodeAction()))
      val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", DefaultActionGroup(action), true)
      // With this header as target, toolbar actions get their data from uiDataSnapshot and so see
      // the right editor.
      toolbar.targetComponent = this

      val actionsPanel = JPanel()
      actionsPanel.add(refresh)
      actionsPanel.add(toolbar.component)
      return actionsPanel
    }

    /**
     * Keeps the executable path and display name from the current command but takes the arguments
     * from whatever the user has typed. Example: the text -a "b c" parses to the two arguments -a
     * and b c.
     */
    fun getCustomCommand(): CidrTranslationCommand {
      val path = cmd.executablePath
      val exeUiName = cmd.executableUiName
      val args = argsParser.`fun`(argumentsEditor.text)
      return CidrTranslationCommand(path, exeUiName, args)
    }

    /**
     * Supplies the right editor to actions invoked from this header, even while that editor is not
     * focused.
     */
    override fun uiDataSnapshot(sink: DataSink) {
      sink[CommonDataKeys.EDITOR_EVEN_IF_INACTIVE] = rightEditor
    }
  }

  companion object {
    const val gutterLeftRectWidth = 10
  }
}
