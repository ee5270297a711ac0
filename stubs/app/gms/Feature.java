// Stand-in for Play services' Feature: a named API feature a client may lack.
package app.gms;

public final class Feature {
}
