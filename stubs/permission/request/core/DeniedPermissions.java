/*
 * Stands in for the refusal report of an outside runtime-permission helper library (not served by
 * any registry): the permissions the user refused.
 */
package permission.request.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeniedPermissions {

    private final List<String> mPermissions;

    DeniedPermissions(List<String> permissions) {
        mPermissions = Collections.unmodifiableList(new ArrayList<String>(permissions));
    }
}
