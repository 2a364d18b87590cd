/*
 * Runnable that, when run, passes 1, the stored max and 5 to a call reached through the stored
 * view.
 */
package app.animation;

public final class ProgressRunnable implements Runnable {
    public final androidx.constraintlayout.helper.widget.a_2 view;
    public final float max;

    public ProgressRunnable(androidx.constraintlayout.helper.widget.a_2 view, float max) {
        this.view = view;
        this.max = max;
    }

    @Override
    public final void run() {
        view.d.I.D(1F, max, 5);
    }
}
