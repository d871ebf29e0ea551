/*
 * Combines two locale lists into one. The result keeps the primary locales first, then the
 * subsequent ones, with the first occurrence of each locale.
 */
package com.elrolix.guard;

import androidx.core.os.LocaleListCompat;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public abstract class LocaleListMerger {

    public static LocaleListCompat merge(LocaleListCompat primaryLocales, LocaleListCompat subsequentLocales) {
        Set localeSet = new LinkedHashSet();
        int i = 0;

        Locale locale;
        // One index runs over both lists. For example, sizes 2 and 3 give i 0–1 from primary and i
        // 2–4 mapped to subsequent 0–2. The LinkedHashSet drops repeats while keeping order, and
        // null entries are skipped.
        for (int totalLocales = primaryLocales.size() + subsequentLocales.size(); i < totalLocales; ++i) {
            if (i < primaryLocales.size()) {
                locale = primaryLocales.get(i);
            } else {
                locale = subsequentLocales.get(i - primaryLocales.size());
            }

            if (locale != null) {
                localeSet.add(locale);
            }
        }

        return LocaleListCompat.create((Locale[]) localeSet.toArray(new Locale[localeSet.size()]));
    }

    public static LocaleListCompat mergeIfNonEmpty(LocaleListCompat primaryLocales, LocaleListCompat subsequentLocales) {
        // A null or empty primary list yields an empty list, even when the subsequent list has
        // locales.
        return primaryLocales != null && !primaryLocales.isEmpty() ? merge(primaryLocales, subsequentLocales) : LocaleListCompat.getEmptyLocaleList();
    }
}
