/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package cn.com.telratec.FightingLand;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="XG_packageName_XG.permission.C2D_MESSAGE";
    }
}
