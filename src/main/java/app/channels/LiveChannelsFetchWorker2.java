/*
 * Coroutine body, bound to a MyWorker2, that requests the unfiltered live channel list for an app
 * version. Each invoke makes a fresh instance through create, carrying the worker and the version
 * along with the new continuation, and runs its invokeSuspend without suspending.
 */
package app.channels;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import live.matam.channels.MyWorker2;

public final class LiveChannelsFetchWorker2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String appVersion;
    public final MyWorker2 worker;

    public LiveChannelsFetchWorker2(MyWorker2 myWorker2, String appVersion, Continuation completion) {
        super(2, completion);
        this.worker = myWorker2;
        this.appVersion = appVersion;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new LiveChannelsFetchWorker2(this.worker, this.appVersion, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LiveChannelsFetchWorker2) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure handed in on resumption is rethrown first; otherwise the value returned by
        // MyWorker2.fetchJson is passed back unchanged.
        ResultKt.throwOnFailure(obj);
        return MyWorker2.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&lw=1&d=ap&v=" + this.appVersion);
    }
}
