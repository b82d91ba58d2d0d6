/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig: the app's consumer
 * key and secret. Nothing sends them anywhere (there is no Twitter server in this build).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
