// Stand-in for the face SDK's permission descriptions: the permissions a mode needs and the tip
// shown for each when it is missing.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.util.ArrayList;
import java.util.List;

public final class PermissionInfo {
    private PermissionInfo() {}

    public static final class PermissionTip {
        public final String permission;
        public final String tip;
        public final String noPermissionTip;

        public PermissionTip(String permission, String tip, String noPermissionTip) {
            this.permission = permission;
            this.tip = tip;
            this.noPermissionTip = noPermissionTip;
        }
    }

    public static final class PermissionList {
        public final List<PermissionTip> tips = new ArrayList<>();

        public String[] getPermissionArray() {
            String[] array = new String[tips.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = tips.get(i).permission;
            }
            return array;
        }

        /** The tip for a permission of this list, or null. */
        public PermissionTip getTip(String permission) {
            for (PermissionTip tip : tips) {
                if (tip.permission.equals(permission)) {
                    return tip;
                }
            }
            return null;
        }
    }
}
