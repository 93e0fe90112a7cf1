// Stand-in for the icepick 3.x runtime (not served): custom field (de)serializer.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
