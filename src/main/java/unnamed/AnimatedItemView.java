package unnamed;

import android.content.Context;

/**
 * Holds the context that list rows load their slide-in animations from (see ChatListView.bindView),
 * and is the owner passed to ClearAnimationListener.
 */
public class AnimatedItemView {

    public final Context context;

    public AnimatedItemView(Context context) {
        this.context = context;
    }
}
