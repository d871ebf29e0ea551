/*
 * Abstract class without members, usable only as a superclass.
 */
package com.elrolix.guard;

public abstract class EmptyStub {}
