/*
 * Empty abstract class with no fields, methods or constructors declared.
 */
package com.elrolix.guard;

public abstract class EmptyGuardKTwo {
}
