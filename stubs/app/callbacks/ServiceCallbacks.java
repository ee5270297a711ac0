// Stand-in for Play services' IAccountAccessor-style service callbacks.
package app.callbacks;

public interface ServiceCallbacks {
}
