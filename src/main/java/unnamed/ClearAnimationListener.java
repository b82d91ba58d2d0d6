/*
 * Animation listener that clears the animation from the view it was given once the animation ends.
 * Start and repeat events do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

public final class ClearAnimationListener implements Animation.AnimationListener
{
	final AnimatedItemView parent;
	private final View 			nvView;

	public ClearAnimationListener( final AnimatedItemView parent,  final View nvView)
	{
		this.parent = parent;
		this.nvView = nvView;
	}

	@Override
	public final void onAnimationStart( Animation animation )
	{

	}

	@Override
	public final void onAnimationEnd( Animation animation )
	{
		// A null view is allowed, and the end event then does nothing.
		if ( nvView != null )
		{
			nvView.clearAnimation();
		}
	}

	@Override
	public final void onAnimationRepeat( Animation animation )
	{

	}
}
