/*
 * A two-value outcome: SUCCESS or FAIL.
 */
package e1;

public enum ResultCode {
    SUCCESS,
    FAIL
}
