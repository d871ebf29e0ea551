/*
 * Holds two InstanceSchema singletons created when the class loads: a lite one built directly and
 * a full one loaded by reflection.
 */
package com.elrolix.guard;

public abstract class Schemas {
  public static final InstanceSchema fullSchema = loadFullSchema();
  public static final InstanceSchema liteSchema = new androidx.datastore.preferences.protobuf.NewInstanceSchemaLite();

  public static InstanceSchema getFullSchema() {
    return fullSchema;
  }

  public static InstanceSchema getLiteSchema() {
    return liteSchema;
  }

  public static InstanceSchema loadFullSchema() {
    try {
      return (InstanceSchema) Class.forName("androidx.datastore.preferences.protobuf.NewInstanceSchemaFull").getDeclaredConstructor().newInstance();
    } catch (Exception e2) {
      return null;
    }
  }
}
