// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by where the mouse clicks or drags.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event);
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event);
    }

    /** The handle's centre follows the mouse; 4 px of each end are the handle's half width. */
    private void setValueFromMouse(MouseButtonEvent event) {
        setValue((event.x() - (getX() + 4)) / (double) (getWidth() - 8));
    }

    /** Applies a changed value, then always refreshes the message. */
    private void setValue(double next) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (old != value) applyValue();
        updateMessage();
    }
}
