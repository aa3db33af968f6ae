// Stand-in for the me.add1 HTTP helper library's request callback (me.add1.network.ApiCallback).
package me.add1.network;

import me.add1.exception.BaseException;

public interface ApiCallback {
    void onComplete(AbstractHttpRequest request, Object obj);

    void onFailure(AbstractHttpRequest request, BaseException error);
}
