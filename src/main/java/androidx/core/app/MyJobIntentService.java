package androidx.core.app;

/**
 * The app's base for its job-queued services: the served JobIntentService, whose enqueueWork and
 * onHandleWork the subclasses use as they are.
 */
public abstract class MyJobIntentService extends JobIntentService {
}
