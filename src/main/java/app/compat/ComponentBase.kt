/*
 * Sealed base extending d1_2, so its subclasses must share this module and package.
 */
package app.compat

import u8.d1_2

sealed class ComponentBase : d1_2()
