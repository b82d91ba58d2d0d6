/*
 * Stand-in for Twitter Kit's user model, which no registry serves.
 */
package com.twitter.sdk.android.core.models;

/** A Twitter/Digits user. */
public class User {
}
