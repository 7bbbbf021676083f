package appversion;

/**
 * Posted by BaseActivity as it resumes (state 1) and pauses (state 2).
 */
public final class ActivityLifecycleEvent {

    public final int state;

    /**
     * @param state 1 when an activity resumes, 2 when it pauses.
     */
    public ActivityLifecycleEvent(int state) {
        this.state = state;
    }
}
