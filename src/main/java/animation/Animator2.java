/*
 * Base type for animations that keeps an optional list of lifecycle listeners, created on first
 * add and reset to null when emptied. Subclasses supply the started state, delay, duration and
 * interpolator; the lifecycle methods do nothing unless overridden. Cloning gives the copy its own
 * list that holds the same listener objects.
 */
package animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class Animator2 implements Cloneable {

    /**
     * The set of listeners to be sent events through the life of an animation.
     */
    public ArrayList<AnimatorListener> listeners = null;

    //表明是否启动
    public abstract boolean isStarted();

    public abstract long getStartDelay();

    public abstract void setStartDelay(long startDelay);

    public abstract Animator2 setDuration(long duration);

    public abstract long getDuration();

    public abstract void setInterpolator(Interpolator value);

    /**
     * setTarget, start, cancel, pause, resume and end are empty here, so a subclass overrides only
     * the ones it supports.
     */
    public void setTarget(Object target){};

    public void start() {}

    public void cancel() {}


    public void pause() {

    }

    public void resume() {

    }

    public void end() {

    }

    /**
     * 接口，定义动画生命周期事件的反馈方法。
     */
    public interface AnimatorListener {

        void onAnimationStart(Animator2 animator);

        void onAnimationEnd(Animator2 animator);

        void onAnimationCancel(Animator2 animator);

        void onAnimationRepeat(Animator2 animator);
    }


    /**
     * The list is built on the first add; nothing stops duplicates, so a listener added twice is
     * stored twice.
     */
    public void addListener(AnimatorListener listener){
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public Animator2 clone() {
        try {
            // super.clone is shallow and would share one ArrayList, so a fresh list is filled
            // below and changes to either animator's list leave the other's alone.
            final Animator2 anim = (Animator2) super.clone();
            if (listeners != null) {
                final ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Animator2 implements Cloneable, so super.clone does not throw; the catch only
            // satisfies the checked exception.
            throw new AssertionError();
        }
    }

    /**
     * Returns the live list, or null when no listener is registered, so callers must null-check
     * and any change they make affects this animator.
     */
    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }


    /**
     * Same as isStarted unless a subclass overrides it.
     */
    public boolean isRunning(){
        return isStarted();
    }
    public void clearListeners(){
        if(listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public  void removeListener(AnimatorListener listener){
        if(listeners == null ){
            return;
        }
        listeners.remove(listener);
        // Resetting to null when empty keeps "no listeners" as null, matching clearListeners;
        // remove drops only the first matching entry.
        if(listeners.size() == 0){
            listeners = null;
        }
    }
}
