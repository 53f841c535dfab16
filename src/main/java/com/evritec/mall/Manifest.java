package com.evritec.mall;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name; it must equal the one declared in the app manifest.
         */
        public static final String JPUSH_MESSAGE="com.evritec.mall.permission.JPUSH_MESSAGE";
    }
}
