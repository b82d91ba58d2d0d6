/*
 * Stand-in for two pieces of Fabric/Twitter Kit that the app reaches under the one name
 * unnamed.ClassKeys:
 *  - initialize(Context, kit) = Fabric.with(context, kit), called by AiStepsApplication. It
 *    remembers the kit and loads the Twitter session kept from an earlier start
 *    (TwitterSessionStore): there is no Twitter server to talk to.
 *  - forClass(Class) = a key naming a service interface, used by unnamed.ProviderHolder.
 */
package unnamed;

import android.content.Context;

public final class ClassKeys {

	private static TwitterKitConfig kit;

	public static synchronized void initialize(Context context, TwitterKitConfig twitterKit) {
		kit = twitterKit;
		TwitterSessionStore.getInstance().load(context);
	}

	public static ClassKeys forClass(Class<?> type) {
		return new ClassKeys(type);
	}

	final Class<?> type;

	private ClassKeys(Class<?> type) {
		this.type = type;
	}
}
