/*
 * Performs one frame of the margin animation, moving the left margin by scaleX(5) per step and
 * reposting the same instance after the animator's delay each time it runs.
 */
package com.fsn.cauly.mraview;

class MarginAnimatorStep implements Runnable {

    final MarginAnimator animator;
    MarginAnimatorStep(MarginAnimator animator)
    {
        this.animator = animator;
    }

    @Override
    public void run() {
        // Reverse direction at either end of the margin range
        if(this.animator.layoutParams.leftMargin <= this.animator.content.scaleX(this.animator.leftMarginMin))
        {
            this.animator.movingRight = true;
        }
        else if(this.animator.layoutParams.leftMargin >= this.animator.content.scaleX(this.animator.leftMarginMin)+this.animator.content.scaleX(this.animator.leftMarginMax))
        {
            this.animator.movingRight = false;
        }

        if(this.animator.movingRight)
        {
            this.animator.layoutParams.leftMargin += this.animator.content.scaleX(5);
        }
        else
        {
            this.animator.layoutParams.leftMargin -= this.animator.content.scaleX(5);
        }
        // The params must be set again for the changed margin to take effect in layout.
        this.animator.view.setLayoutParams(this.animator.layoutParams);
        this.animator.content.handler.postDelayed(this, this.animator.delay);
    }
}
