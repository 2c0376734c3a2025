/*
 * Sets the owning panel's state to true whenever a screen-changed event arrives, without reading
 * the event's contents.
 */
package cn.welnetor.jraf.impl;

final class ChangeForwarder implements ScreenListener {

    final InstallPanel owner;

    /** Creates a new instance of ChangeForwarder */
    ChangeForwarder(final InstallPanel panel) {
        owner = panel;
    }

    @Override
    public void onScreenChanged(final DataEvent event) {
        owner.getState().setValue(Boolean.TRUE);
    }
}
