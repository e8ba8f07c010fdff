/*
 * Results of AdminSessionBook.authorize; only AUTHORIZED lets an admin click go through to
 * dispatch.
 */
package com.quavaren.admin;

public enum AdminSessionStatus {
    AUTHORIZED, NO_SESSION, TOKEN_MISMATCH, EXPIRED
}
