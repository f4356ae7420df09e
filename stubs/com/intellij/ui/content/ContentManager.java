// Stand-in for the IDE platform's ContentManager: a tool window's tabs, one of them selected, told to a listener (the window showing them).
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManager {
  private final List<Content> myContents = new CopyOnWriteArrayList<>();
  private volatile Content mySelected;
  private volatile Runnable myListener = () -> {};

  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  public void addContent(Content content) {
    myContents.add(content);
    if (mySelected == null) mySelected = content;
    myListener.run();
  }

  /**
   * With dispose set, this stub disposes only components that are Disposable and leaves the
   * Content objects alone, unlike the platform's ContentManager, which disposes each removed
   * Content itself.
   */
  public void removeAllContents(boolean dispose) {
    for (Content content : myContents) {
      if (dispose && content.getComponent() instanceof Disposable disposable) Disposer.dispose(disposable);
    }
    myContents.clear();
    mySelected = null;
    myListener.run();
  }

  public int getContentCount() {
    return myContents.size();
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  public Content findContent(String displayName) {
    for (Content content : myContents) {
      if (content.getDisplayName().equals(displayName)) return content;
    }
    return null;
  }

  public void setSelectedContent(Content content) {
    mySelected = content;
    myListener.run();
  }

  public Content getSelectedContent() {
    return mySelected;
  }

  public boolean isSelected(Content content) {
    return mySelected == content;
  }

  /** Sets what is told of added, removed and selected contents. */
  public void setListener(Runnable listener) {
    myListener = listener;
  }
}
