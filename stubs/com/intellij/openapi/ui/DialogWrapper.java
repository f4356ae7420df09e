// Stand-in for the IDE platform's DialogWrapper: a dialog around the center panel with OK and Cancel. OK runs the panel's validations
// on apply and, when they pass, doOKAction. The dialog is shown when a display is there; without one the user answers on standard
// input: a line for each field (check box: true or false), then OK is pressed; the end of the input cancels.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  private final Project myProject;
  private final IdeModalityType myModalityType;
  private String myTitle = "";
  private String myOKButtonText = "OK";
  private JComponent myCenterPanel;
  private JDialog myDialog;
  private final JLabel myErrorLabel = new JLabel();
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType modalityType) {
    myProject = project;
    myModalityType = modalityType;
  }

  protected abstract JComponent createCenterPanel();

  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  /**
   * The platform keeps validating while the dialog is open; this stub validates only when OK is
   * pressed.
   */
  protected void initValidation() {
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    // Not passed on to a dialog already shown, unlike the platform.
    myTitle = title;
  }

  protected void setOKButtonText(String text) {
    myOKButtonText = text;
  }

  public JComponent getContentPane() {
    return myCenterPanel;
  }

  public int getExitCode() {
    return myExitCode;
  }

  /** The messages of the center panel's validations on apply. */
  protected List<ValidationInfo> doValidateAll() {
    return myCenterPanel instanceof DialogPanel panel ? panel.validateAll() : List.of();
  }

  /** Presses OK: validates, then performs doOKAction if nothing is wrong. */
  public void clickDefaultButton() {
    List<ValidationInfo> errors = doValidateAll();
    if (!errors.isEmpty()) {
      myErrorLabel.setText(errors.get(0).getMessage());
      return;
    }
    doOKAction();
  }

  protected void doOKAction() {
    // Only closes: the platform also applies a DialogPanel center panel's bindings before closing.
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.dispose();
    myDialog = null;
  }

  public void show() {
    if (GraphicsEnvironment.isHeadless()) {
      answerOnInput();
      return;
    }
    myDialog = new JDialog();
    myDialog.setTitle(myTitle);
    myDialog.setModal(myModalityType != IdeModalityType.MODELESS);
    JButton ok = new JButton(myOKButtonText);
    ok.addActionListener(e -> clickDefaultButton());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> doCancelAction());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(myErrorLabel);
    buttons.add(ok);
    buttons.add(cancel);
    myDialog.getContentPane().add(myCenterPanel, BorderLayout.CENTER);
    myDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    myDialog.pack();
    myDialog.setVisible(true);
  }

  private static InputStream ourInputSource;
  private static BufferedReader ourInput;

  /** The line the user types on standard input; null at its end. */
  static synchronized String readAnswer() {
    if (ourInputSource != System.in) {
      ourInputSource = System.in;
      ourInput = new BufferedReader(new InputStreamReader(System.in));
    }
    try {
      return ourInput.readLine();
    }
    catch (IOException e) {
      return null;
    }
  }

  /** Asks for the fields until they pass the validations and OK is done, or the input ends (Cancel). */
  private void answerOnInput() {
    while (true) {
      if (!answerFields(myCenterPanel, new String[]{""})) {
        doCancelAction();
        return;
      }
      clickDefaultButton();
      if (myExitCode == OK_EXIT_CODE) return;
      System.out.println("[" + myTitle + "] " + myErrorLabel.getText());
    }
  }

  /** Prints each field with the label before it and its value, and sets what the user types; false at the end of the input. */
  private boolean answerFields(Component component, String[] label) {
    String answer;
    if (component instanceof JLabel jLabel) {
      label[0] = jLabel.getText();
    }
    else if (component instanceof JCheckBox checkBox) {
      System.out.println("[" + myTitle + "] " + checkBox.getText() + " [" + checkBox.isSelected() + "]");
      if ((answer = readAnswer()) == null) return false;
      checkBox.setSelected(Boolean.parseBoolean(answer.trim()));
    }
    else if (component instanceof JComboBox<?> comboBox && comboBox.isEditable()) {
      return answerFields(comboBox.getEditor().getEditorComponent(), label);
    }
    else if (component instanceof JTextComponent text && text.isEditable()) {
      System.out.println("[" + myTitle + "] " + label[0] + " [" + text.getText() + "]");
      if ((answer = readAnswer()) == null) return false;
      text.setText(answer);
    }
    else if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        if (!answerFields(child, label)) return false;
      }
    }
    return true;
  }
}
