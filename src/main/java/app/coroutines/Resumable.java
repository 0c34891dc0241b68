package app.coroutines;

/**
 * The continuation a suspending call resumes once its value is ready.
 */
public interface Resumable {
}
