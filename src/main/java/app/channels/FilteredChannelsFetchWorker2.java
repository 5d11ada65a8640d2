/*
 * Kotlin coroutine body, bound to a MyWorker2, that fetches the channel list narrowed to filterIds
 * for an app version. create copies the worker, filter and version into a new instance tied to the
 * given continuation, and invoke runs that copy's invokeSuspend straight away. The result of
 * MyWorker2.fetchJson is returned as is.
 */
package app.channels;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import live.matam.channels.MyWorker2;

public final class FilteredChannelsFetchWorker2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String appVersion;
    public final String filterIds;
    public final MyWorker2 worker;

    public FilteredChannelsFetchWorker2(MyWorker2 myWorker2, String filterIds, String appVersion, Continuation completion) {
        super(2, completion);
        this.worker = myWorker2;
        this.filterIds = filterIds;
        this.appVersion = appVersion;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new FilteredChannelsFetchWorker2(this.worker, this.filterIds, this.appVersion, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FilteredChannelsFetchWorker2) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resumption result is rethrown before the request; filterIds and appVersion go
        // into the query exactly as passed.
        ResultKt.throwOnFailure(obj);
        return MyWorker2.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&bi=1&filter_ids=" + this.filterIds + "&d=ap&v=" + this.appVersion);
    }
}
