/*
 * Stand-in for the ViewBinderHelper of SwipeRevealLayout (com.chauthai.swipereveallayout), which
 * no Maven repository serves: the members the app calls. An adapter binds each row's
 * SwipeRevealLayout with its item's id; the helper remembers which ids are open, so a recycled
 * layout shows its new item open or closed as that item was left. With setOpenOnlyOne(true),
 * opening one row closes every other.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();
    /** The layout each id is bound to now. */
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, final String id) {
        // A recycled layout leaves the id it showed before.
        Iterator<SwipeRevealLayout> bound = layouts.values().iterator();
        while (bound.hasNext()) {
            if (bound.next() == layout) {
                bound.remove();
            }
        }
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                if (!opened) {
                    openIds.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    openIds.clear();
                    for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
                        if (!entry.getKey().equals(id)) {
                            entry.getValue().close(true);
                        }
                    }
                }
                openIds.add(id);
            }
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
