// Stand-in for Play services' ClientSettings: what a client is built with.
package app.client;

public final class ClientSettings {
}
