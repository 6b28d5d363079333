/*
 * Picks an element by the type fixed at construction. Type 0 gives a basic element, type 1 a level
 * element at the configured level, and any other value a themed element with 1.
 */
package app.factory;

import control.ConfigControl;

import elements.BasicElement;
import elements.LevelElement;
import elements.ThemedElement;

import props.PropertySet;

import renderer.RenderContext;
import renderer.VideoStreamRenderer;

public final class TypedFactory implements VideoStreamRenderer {

    public final int type;

    public TypedFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object create(RenderContext context, PropertySet props) {
        switch (type) {
            default:
                return new ThemedElement(context.theme, 1);
            case 1:
                // This is the only branch that reads the property set; the others ignore props.
                return new LevelElement(context.theme, ConfigControl.LEVEL.get(props).intValue());
            case 0:
                return new BasicElement(context.theme);
        }
    }
}
