/*
 * A PlainDocument with an editable flag and property-change listeners; setEditable fires an
 * "editable" event only when the value really changes. The listener support is created on the
 * first add, so until then firing does nothing and removals are no-ops. Text goes in and out
 * through DocumentComboSync. The flag, text and listener methods synchronize on the document
 * itself, while firing does not.
 */
package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.text.PlainDocument;

/** 带有<code>propertychange</code>通知的<code>PlainDocument</code>。
 * <p>文档的可编辑状态改变时会触发<code>propertychange</code>事件。</p>
 */
public class PropertyDocument extends PlainDocument implements EditableDocument {

 /** 是可编辑的属性。一个可编辑的关联的文件作为一个组件的 Document
   *对象可以修改组件的状态。
   */
  public static final String EDITABLE_PROPERTY = "editable";

  /** 当前文档的可编辑的状态*/
  private boolean editable = true;

  /** 用于管理包括到这个文档的属性监听者*/
  protected PropertyChangeSupport changeSupport;

  /** 初始化一个空文档 */
  public PropertyDocument() {}

  /** 指定内容构建一个PropertyDocument */
  public PropertyDocument(Content c) {

    // Keeps the given content; the editable flag still starts as true.
    super(c);
  }

  /** 构建一个指定text内容的PropertyDocument */
  public PropertyDocument(String text) {

    // Fills the document through the same helper that setText uses.
    DocumentComboSync.setDocumentText(this, text);
  }

  /** 如果文档是可编辑的状态，返回<code>true</code>,否则返回<code>false</code>
   * 这个方法是同步的。
   */
  public synchronized boolean isEditable() {

    return editable;
  }

  /** 设置用户是否能编辑这个文档的内容。文档状态改变后，会产生一个
   * <code>propertychange</code>事件。
   * <p>这个方法是同步的。</p>
   */
  public synchronized void setEditable(boolean b) {
    // Repeating the current value fires nothing; e.g. true then false fires one event with old
    // true and new false.
    boolean old = isEditable();
    if (old == b) return;
    editable = b;
    // Fired while holding the document's lock, so listeners run inside that lock.
    fireBooleanPropertyChange(EDITABLE_PROPERTY, old, b);
  }

  /** 返回文档中的文本。 <p>这个方法是同步的。</p>*/
  public synchronized String getText() {
    return DocumentComboSync.getDocumentText(this);
  }

  /** 用指定的文本设置文档的内容。<p>这个方法是同步的。</p>*/
  public synchronized void setText(String text) {
    DocumentComboSync.setDocumentText(this, text);
  }

  /** 返回文档中的文本。*/
  public String toString() {
    // Returns the whole text and takes the same lock as getText.
    return getText();
  }

  /** 触发一个<code>boolean</code>值属性的<code>propertychange</code>事件。
   * @param propertyName 属性的名称
   * @param oldValue 它的旧值
   * @param newValue 它的新值
   */
  public void fireBooleanPropertyChange(String propertyName,
                                        boolean oldValue, boolean newValue) {
    // Checks for the support object itself, so it does nothing until a listener has been added.
    if (changeSupport != null)
      changeSupport.firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  /** 增加<code>propertychange</code>事件监听者。
   * <p>如果多次添加相同的监听者，它将在每一个变化中
   * 被通知多次。</p> <p>这个方法是同步的。</p>
   * @param listener 一个有效的对象
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener
      listener) {
    // Created on first use, with this document as the source of every event.
    if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
    // PropertyChangeSupport ignores a null listener.
    changeSupport.addPropertyChangeListener(listener);
  }

  /** 删除一个属性事件的监听者。
   * <p>如果监听者不存在或者为<code>null</code>，这个方法将没有任何事情做。
   *<p>如果一个相同的监听者已经被注册了两次，这个方法只删除它的第一个实例。
   *<p>这个方法是同步的。</p>
   * @param listener 先前注册的监听者或者<code>null</code>
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener
      listener) {
    if (changeSupport != null)
      changeSupport.removePropertyChangeListener(listener);
  }

  /** 将一个属性监听者添加到这个文档的一个特殊的属性。<p>这些监听者将
   *只收到那些监听到的属性值发生改变的事件。 <p>如果监听者是
   * <code>null</code>， 将没有任何异常并且该方法不起作用。</p>
   * @param propertyName 对这个属性监听
   * @param listener 需要添加的监听者
   */
  public synchronized void addPropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    // Returns before the support object is created, so a null listener never allocates it.
    if (listener == null) return;
    if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  /** 从这个文档的特定的属性里移除属性监听者。
   * <p>如果监听者为<code>null</code>，将没有任何异常并且该方法不起作用。</p>
   * <p>如果监听者不是先前为相应的属性添加的，这个方法将不起任何作用。</p>
   * <p>如果监听者的实例和属性名称的组合用于多次注册，则只有第一次被
   * 删除了。</p>
   * <p>这个方法是同步的。</p>
   */
  public synchronized void removePropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    if (listener == null) return;
    // Without a support object nothing is registered, so there is nothing to remove.
    if (changeSupport == null)return;
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }
}
