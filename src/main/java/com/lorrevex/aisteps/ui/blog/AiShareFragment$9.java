package com.lorrevex.aisteps.ui.blog;

/**
 * Turns the activity's progress spinner off once a response or an error has arrived.
 */
final class AiShareFragment$9 extends AiShareFragment$8
{

    AiShareFragment$9(AiShareFragment fragment)
    {
        super(fragment, false);
    }
}
