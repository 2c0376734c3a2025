package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * A {@link PropertyVetoException} built from an existing {@link
 * PropertyChangeEvent}. The property name of the event is used as the
 * message, which can be accessed with {@link #getMessage}.
 *
 * @see    PropertyChangeEvent
 */
public final class PropertyChangeVetoException extends PropertyVetoException {
  /**
   * Constructs a new instance of a {@code PropertyChangeVetoException}.
   *
   * @param event The vetoed {@code PropertyChangeEvent}; its property name
   *        becomes the message of this exception.
   */
  public PropertyChangeVetoException(final PropertyChangeEvent event) {
    super(event.getPropertyName(), event);
  }
}
