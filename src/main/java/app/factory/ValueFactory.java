/*
 * Picks an element by the type fixed at construction. Type 0 gives a plain element; any other
 * value gives a value element built from the configured value and the context's handler.
 */
package app.factory;

import control.ConfigControl;

import elements.PlainElement;
import elements.ValueElement;

import props.PropertySet;

import renderer.RenderContext;
import renderer.VideoStreamRenderer;

public final class ValueFactory implements VideoStreamRenderer {

    public final int type;

    public ValueFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object create(RenderContext context, PropertySet props) {
        switch (type) {
            default:
                return new ValueElement(context.theme, ConfigControl.VALUE.get(props), context.handler);
            case 0:
                return new PlainElement(context.theme);
        }

    }
}
