/*
 * Declares an abstract class that implements Scope and adds no members.
 */
package androidx.lifecycle

import scope.Scope

abstract class f_2 : Scope
