/*
 * Exposes an integer index together with a character-sequence value for an item.
 */
package app.label;

public interface LabeledValue {

	public int getIndex();

	public CharSequence value();

}
