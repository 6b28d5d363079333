/*
 * Picks an element by the type fixed at construction. Type 0 gives a themed element with 0, type 1
 * a mode element with 0, and any other value a mode element with 1.
 */
package app.factory;

import elements.ModeElement;
import elements.ThemedElement;

import props.PropertySet;

import renderer.RenderContext;
import renderer.VideoStreamRenderer;

public final class SimpleFactory implements VideoStreamRenderer {

    public final int type;

    public SimpleFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object create(RenderContext context, PropertySet props) {
        // Although default is listed first, it only matches values other than 0 and 1.
        switch (type) {
            default:
                return new ModeElement(1);
            case 1:
                return new ModeElement(0);
            case 0:
                return new ThemedElement(context.theme, 0);
        }
    }
}
