// Stand-in for the afinal library (outside code): the callback of a FinalHttp request, called on
// the main looper.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
