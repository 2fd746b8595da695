/*
 * Checked exception type that only forwards its message to Exception's constructor.
 */
package Extensions;

class InAppAsyncInProgressException extends Exception {

    public InAppAsyncInProgressException(String message) {
        super(message);
    }
}
