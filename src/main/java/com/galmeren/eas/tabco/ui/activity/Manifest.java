package com.galmeren.eas.tabco.ui.activity;

public final class Manifest {
    public static final class permission {
        /**
         * The full permission names use the com.galmeren.tabcoemail prefix, not this Java package.
         */
        public static final String ACCESS_PROVIDER="com.galmeren.tabcoemail.permission.ACCESS_PROVIDER";
        public static final String READ_ATTACHMENT="com.galmeren.tabcoemail.permission.READ_ATTACHMENT";
    }
}
