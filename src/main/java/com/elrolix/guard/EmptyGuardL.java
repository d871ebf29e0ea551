/*
 * Empty abstract class; it holds no state and defines nothing.
 */
package com.elrolix.guard;

public abstract class EmptyGuardL {
}
