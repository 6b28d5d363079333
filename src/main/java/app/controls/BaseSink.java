/*
 * Abstract base for Factory implementations that adds no members.
 */
package app.controls;

public abstract class BaseSink implements Factory {
}
