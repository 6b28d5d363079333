/*
 * Builds a list-marker element from a property set. For the BULLET item type it makes a bullet
 * element at the configured level. Otherwise it makes a numbered element labelled with the
 * configured item number.
 */
package app.factory;

import control.ConfigControl;

import elements.BulletElement;
import elements.NumberedElement;

import props.PropertySet;

import renderer.RenderContext;
import renderer.VideoStreamRenderer;

public final class ItemFactory
        implements VideoStreamRenderer {

    @Override
    public final Object create(RenderContext context, PropertySet props) {
        Object element;
        if (ConfigControl.ItemType.BULLET == ConfigControl.ITEM_TYPE.get(props)) {
            element = new BulletElement(context.theme, ConfigControl.BULLET_LEVEL.get(props).intValue());
            return element;
        }
        // If number is null, both String.valueOf and append produce "null", so the label reads
        // "null". The empty append below adds nothing.
        String number = ConfigControl.ITEM_NUMBER.get(props);
        StringBuilder stringBuilder = new StringBuilder(0 + String.valueOf(number).length());
        stringBuilder.append(number);
        stringBuilder.append("");
        element = new NumberedElement(context.theme, stringBuilder.toString());
        return element;
    }
}
