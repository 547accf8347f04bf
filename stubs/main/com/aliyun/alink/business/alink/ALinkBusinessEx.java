// Stand-in for the Alink SDK's request entry: hands each request to the in-process cloud stand-in
// (AlinkCloud) and answers the listener on the main thread, as the SDK's listener is answered.
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class ALinkBusinessEx {

    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    /** Answered from the method and parameters the request holds now; later changes to it don't count. */
    public void request(final TransitoryRequest request, final IListener listener) {
        final AlinkCloud.Answer answer = AlinkCloud.answer(request.getMethod(), request.getParams());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer.error != null) {
                    listener.onFailed(request, answer.error);
                } else {
                    listener.onSuccess(request, new TransitoryResponse(answer.data));
                }
            }
        });
        answer.sendPushes();
    }
}
