// Stand-in for XPopup's popup animator (com.lxj:xpopup, not served by a registry): fades the popup in.
package com.lxj.xpopup.animator;

import android.view.View;

public class PopupAnimator {

    protected final View targetView;

    public PopupAnimator(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Runs when the popup is shown.
     */
    public void animateShow() {
        targetView.setAlpha(0f);
        targetView.animate().alpha(1f).setDuration(200).start();
    }
}
