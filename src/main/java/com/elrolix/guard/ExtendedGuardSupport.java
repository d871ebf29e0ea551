/*
 * Abstract subclass of GuardSupport that adds no members of its own.
 */
package com.elrolix.guard;

public abstract class ExtendedGuardSupport extends GuardSupport {
}
