/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package com.velberia.DawnCraft.xsj;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velberia.DawnCraft.xsj.permission.C2D_MESSAGE";
    }
}
