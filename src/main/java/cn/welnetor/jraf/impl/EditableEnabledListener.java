/*
 * Copies the editable and enabled properties reported by a property-change source onto the held
 * combo box. A new value counts as true only if it equals Boolean.TRUE, so null or non-Boolean
 * values switch the property off. Other properties are ignored.
 */
package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

final class EditableEnabledListener implements PropertyChangeListener {

    final JComboBox owner;

    /** Creates a new instance of EditableEnabledListener */
    EditableEnabledListener(final JComboBox component) {
        owner = component;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        if ("editable".equals(propertyName)) {
            owner.setEditable(Boolean.TRUE.equals(event.getNewValue()));
        } else if ("enabled".equals(propertyName)) {
            owner.setEnabled(Boolean.TRUE.equals(event.getNewValue()));
        }
    }
}
