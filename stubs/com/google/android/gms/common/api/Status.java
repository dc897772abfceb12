// Stands in for Play services' Status: a status code and its message.
package com.google.android.gms.common.api;

public final class Status {
    final int code;
    final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
