/*
 * Immutable holder for a set of updated config keys. Its equality against any ConfigUpdate depends
 * only on the key set.
 */
package com.elrolix.guard;

import com.google.firebase.remoteconfig.ConfigUpdate;

import java.util.Set;

public final class ConfigUpdateValue extends ConfigUpdate {
  public final Set<String> updatedKeys;

  public ConfigUpdateValue(Set<String> set) {
    // A null set is rejected at construction, so the getter, equals and hashCode can use the set
    // without checks.
    if (set == null) {
      throw new NullPointerException("Null updatedKeys");
    }
    this.updatedKeys = set;
  }

  @Override // com.google.firebase.remoteconfig.ConfigUpdate
  public Set<String> getUpdatedKeys() {
    return this.updatedKeys;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof ConfigUpdate) {
      return this.updatedKeys.equals(((ConfigUpdate) obj).getUpdatedKeys());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The set's hash is XORed with a fixed constant, so equal key sets produce equal hashes.
    return this.updatedKeys.hashCode() ^ 1000003;
  }

  @Override
  public String toString() {
    return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
  }
}
