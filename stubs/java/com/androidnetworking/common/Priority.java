/*
 * Stand-in for Fast Android Networking's request priority (see AndroidNetworking): the one value
 * the app asks for.
 */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
