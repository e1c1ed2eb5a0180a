package com.dalritra.myst2_google;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalritra.myst2_google.permission.C2D_MESSAGE";
    }
}
