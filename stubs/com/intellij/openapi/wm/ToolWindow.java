// Stand-in for the IDE platform's ToolWindow: a window of named tabs. Activated, it is shown in a frame when a display is there;
// getText gives what its tabs show.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Unlike the platform's ToolWindow, an interface whose windows dock inside the IDE frame, this
 * stub is a class that shows its tabs in a separate JFrame of its own, and only when the
 * environment is not headless.
 */
public class ToolWindow {
  private final String myId;
  private final ContentManager myContentManager = new ContentManager();
  private volatile Icon myIcon;
  private volatile boolean myAvailable = true;
  private volatile boolean myActive;
  private JFrame myFrame;

  /** The tabs' components give the project as their data (to the actions of the toolbars in them). */
  public ToolWindow(String id, Project project) {
    myId = id;
    myContentManager.setListener(() -> {
      for (Content content : myContentManager.getContents()) content.getComponent().putClientProperty(Project.class, project);
      SwingUtilities.invokeLater(this::showContents);
    });
  }

  public String getId() {
    return myId;
  }

  public ContentManager getContentManager() {
    return myContentManager;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isAvailable() {
    return myAvailable;
  }

  public void setAvailable(boolean available) {
    myAvailable = available;
    if (!available) myActive = false;
    SwingUtilities.invokeLater(this::showContents);
  }

  public boolean isActive() {
    return myActive;
  }

  public void activate(Runnable runnable) {
    myActive = true;
    SwingUtilities.invokeLater(() -> {
      showContents();
      if (runnable != null) runnable.run();
    });
  }

  /** The text of the tabs: each tab's name, then the text its labels, buttons, text components and tables show. */
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (Content content : myContentManager.getContents()) {
      text.append("== ").append(content.getDisplayName()).append('\n');
      appendText(content.getComponent(), text);
    }
    return text.toString();
  }

  private static void appendText(Component component, StringBuilder text) {
    String own = null;
    if (component instanceof JTextComponent textComponent) own = textComponent.getText();
    else if (component instanceof JLabel label) own = label.getText();
    else if (component instanceof AbstractButton button) own = button.getText();
    else if (component instanceof JTable table) {
      StringBuilder rows = new StringBuilder();
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int column = 0; column < table.getColumnCount(); column++) rows.append(column > 0 ? " | " : "").append(table.getValueAt(row, column));
        rows.append('\n');
      }
      own = rows.toString().trim();
    }
    if (own != null && !own.isBlank()) text.append(own.trim()).append('\n');
    if (component instanceof Container container && !(component instanceof JTable)) {
      for (Component child : container.getComponents()) appendText(child, text);
    }
  }

  private void showContents() {
    if (GraphicsEnvironment.isHeadless()) return;
    if (!myActive || !myAvailable) {
      if (myFrame != null) myFrame.dispose();
      myFrame = null;
      return;
    }
    if (myFrame == null) {
      myFrame = new JFrame(myId);
      myFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      myFrame.setSize(900, 600);
    }
    JTabbedPane tabs = new JTabbedPane();
    for (Content content : myContentManager.getContents()) {
      tabs.addTab(content.getDisplayName(), content.getComponent());
    }
    Content selected = myContentManager.getSelectedContent();
    if (selected != null) tabs.setSelectedComponent(selected.getComponent());
    tabs.addChangeListener(e -> {
      int index = tabs.getSelectedIndex();
      Content[] contents = myContentManager.getContents();
      if (index >= 0 && index < contents.length && !myContentManager.isSelected(contents[index])) {
        myContentManager.setSelectedContent(contents[index]);
      }
    });
    myFrame.setContentPane(tabs);
    myFrame.revalidate();
    myFrame.setVisible(true);
  }
}
