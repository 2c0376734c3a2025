package cn.welnetor.jraf.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;

/**
 * A {@link MutableComboBoxModel} with enabled and editable pseudo
 * properties which fire property change events.
 */
public final class PropertyComboBoxModel
        extends DefaultComboBoxModel
        implements MutableComboBoxModel, EnableableComboBoxModel {

    /**
     * The name of the property which indicates whether the {@code JComboBox}
     * in the value list was enabled/disabled.
     */
    public static final String PROPERTY_ENABLED = "enabled";

    /**
     * The name of the property which indicates whether the {@code JComboBox}
     * in the value list was editable.
     */
    public static final String PROPERTY_EDITABLE = "editable";

    private boolean enabled = true, editable;

    /**
     * Constructs an {@code PropertyComboBoxModel} without initial values so
     * that it behaves similiar to the standard {@code DefaultComboBoxModel}.
     */
    public PropertyComboBoxModel() {
    }

    /**
     * Constructs an {@code PropertyComboBoxModel} with initial values so
     * that it behaves similiar to the standard {@code DefaultComboBoxModel}.
     *
     * @param values Array of comboBoxValues.
     */
    public PropertyComboBoxModel(final Object[] values) {
        super(values);
    }

    /**
     * Constructs an {@code PropertyComboBoxModel} with initial values so
     * that it behaves similiar to the standard {@code DefaultComboBoxModel}.
     *
     * @param values Vector of comboBoxValues.
     */
    public PropertyComboBoxModel(final Vector values) {
        super(values);
    }

    /**
     * Returns whether the {@code JComboBox} in the value list was
     * enabled/disabled.
     *
     * @return Whether the {@code JComboBox} in the value list was
     *         enabled/disabled.
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the {@code JComboBox} in the value list was
     * enabled/disabled and fires a property change event.
     *
     * @param  enabled Whether the {@code JComboBox} in the value list was
     *         enabled/disabled.
     */
    public synchronized void setEnabled(final boolean enabled) {
        final boolean old = isEnabled();
        if (enabled == old)
            return;
        this.enabled = enabled;
        firePropertyChange(PROPERTY_ENABLED, old, enabled);
    }

    /**
     * Returns whether the {@code JComboBox} in the value list was editable.
     *
     * @return Whether the {@code JComboBox} in the value list was editable.
     */
    public synchronized boolean isEditable() {
        return editable;
    }

    /**
     * Sets whether the {@code JComboBox} in the value list was editable and
     * fires a property change event.
     *
     * @param  editable Whether the {@code JComboBox} in the value list was
     *         editable.
     */
    public synchronized void setEditable(final boolean editable) {
        final boolean old = isEditable();
        if (editable == old)
            return;
        this.editable = editable;
        firePropertyChange(PROPERTY_EDITABLE, old, editable);
    }

    protected void firePropertyChange(final String propertyName,
                                      final boolean oldValue,
                                      final boolean newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(
                    propertyName,
                    Boolean.valueOf(oldValue),
                    Boolean.valueOf(newValue));
        }
    }

    // Property Change Event Support:

    protected PropertyChangeSupport
            propertyChangeSupport;

    /**
     * Registers a {@link PropertyChangeListener} on this object.
     *
     * @param listener The PropertyChangeListener to register on this object.
     */
    public synchronized void addPropertyChangeListener(
            final PropertyChangeListener listener) {
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Unregisters a {@link PropertyChangeListener} from this object.
     *
     * @param listener The PropertyChangeListener to unregister from this
     *        object.
     */
    public synchronized void removePropertyChangeListener(
            final PropertyChangeListener listener) {
        if (propertyChangeSupport != null)
            propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Registers a {@link PropertyChangeListener} for a particular property
     * of this object. A {@code null} listener is ignored; the
     * {@code PropertyChangeSupport} is created on first registration.
     *
     * @param propertyName the name of the property.
     * @param listener The {@link PropertyChangeListener} to register.
     */
    public synchronized void addPropertyChangeListener(
            final String propertyName,
            final PropertyChangeListener listener) {
        if (listener == null)
            return;
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a {@link PropertyChangeListener} for a particular property of
     * this object.
     *
     * @param propertyName the name of the property.
     * @param listener the {@link PropertyChangeListener} to remove.
     */
    public synchronized void removePropertyChangeListener(
            final String propertyName,
            final PropertyChangeListener listener) {
        if (listener == null)
            return;
        if (propertyChangeSupport == null)
            return;
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
