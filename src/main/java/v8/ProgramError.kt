/*
 * Unchecked Error subtype carrying a message and an optional cause.
 */
package v8

public class ProgramError : Error {
    public constructor(message: String?) : super(message)

    public constructor(message: String?, cause: Throwable?) : super(message, cause)
}
