/*
 * A checked exception type that adds no fields or methods.
 */
package com.selvalin.sdk.union.account;

public class UserException extends Exception {
}
