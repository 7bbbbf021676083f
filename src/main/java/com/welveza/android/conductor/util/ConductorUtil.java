package com.welveza.android.conductor.util;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;

public final class ConductorUtil {
    private ConductorUtil() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Walks parent links until a controller has none. A controller with no parent is returned as
     * is.
     */
    @NonNull
    public static Controller getRootController(@NonNull Controller controller) {
        Controller root = controller;
        while (root.getParentController() != null) {
            root = root.getParentController();
        }
        return root;
    }

    /**
     * Checks whether the given controller is the top-most on its backstack
     * @param controller Controller to check
     * @return true if this is the top-most controller
     */
    public static boolean isTopController(Controller controller) {
        // The top-most controller is the last backstack entry. The match uses equals on the
        // controller.
        RouterTransaction t = controller.getRouter().getBackstack().get(controller.getRouter().getBackstackSize() - 1);
        return t.controller().equals(controller);
    }
}
