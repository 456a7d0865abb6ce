package base;

/**
 * Base of the app's shared state holders.
 */
public class BaseState {
}
