// Stand-in for Play services' ICertData interface.
package gmsinternal;

public interface ICertData {
}
