/*
 * Empty abstract class; nothing is declared inside it at all.
 */
package com.elrolix.guard;

public abstract class EmptyGuardS {
}
