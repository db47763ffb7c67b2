/*
 * Adapts a Callback to the Listener interface, forwarding each completed result to the delegate
 * and dropping the meta argument.
 */
package cn.m4399.operate;

public class DelegatingCallback<T> implements Listener<T> {
    private final Callback<T> delegate;

    public DelegatingCallback(Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCompleted(LoginResult<T> result, Meta<T> meta) {
        delegate.onResult(result);
    }
}
