// Stands in for androidx.multidex.MultiDex: the runtime here loads every class already, so install does nothing.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
