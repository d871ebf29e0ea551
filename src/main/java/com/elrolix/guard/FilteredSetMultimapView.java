/*
 * Set-typed view of a Guava SetMultimap filtered by a predicate, built on Guava's q base class.
 * Its entry set is the underlying multimap's entries passed through Sets.filter with the predicate
 * from c(), and the get, removeAll, replaceValues and entries overrides only narrow the return
 * type to Set.
 */
package com.elrolix.guard;

import com.google.common.base.Predicate;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.q;

import java.util.Set;

public final class FilteredSetMultimapView extends q implements SetMultimapFilter {
    public FilteredSetMultimapView(SetMultimap multimap, Predicate predicate) {
        super(multimap, predicate);
    }

    @Override
    public Set createEntries() {
        // Sets.filter returns a live view, so later changes to the underlying entries show
        // through.
        return Sets.filter(a().entries(), c());
    }

    @Override
    public SetMultimap a() {
        // The constructor only accepts a SetMultimap, which is what this cast of field b relies
        // on.
        return (SetMultimap) this.b;
    }

    @Override
    public Set get(Object o) {
        return (Set) super.get(o);
    }

    @Override
    public Set removeAll(Object o) {
        return (Set) super.removeAll(o);
    }

    @Override
    public Set replaceValues(Object o, Iterable iterable) {
        return (Set) super.replaceValues(o, iterable);
    }

    @Override
    public Set entries() {
        return (Set) super.entries();
    }
}
